/*
 * Checks schedule mode end to end. Picking an on time in the dialog saves it and sets an alarm,
 * and an alarm fired at the on or off time switches Wi-Fi. An alarm at any other time changes
 * nothing, and once both times have passed, the next alarm is tomorrow's.
 */
package com.zennora.onoffwifi;

import static com.zennora.onoffwifi.AndroidPart.alarms;
import static com.zennora.onoffwifi.AndroidPart.app;
import static com.zennora.onoffwifi.AndroidPart.idle;
import static com.zennora.onoffwifi.AndroidPart.openHome;
import static com.zennora.onoffwifi.AndroidPart.runStartedService;
import static com.zennora.onoffwifi.AndroidPart.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aba.giang.lib.SettingHelper;
import aba.giang.service.MakeReminderHelper;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Now plus the given minutes, cut to the whole minute as a time picker gives it: 10:17:42.500
     * plus 2 gives 10:19:00.000.
     */
    private static long inMinutes(int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms().fireAlarm(alarm);
        // fireAlarm sends the alarm's intent; idle lets the receiver run before the test checks
        // Wi-Fi.
        idle();
    }

    @Test
    public void pickedOnTimeIsSavedAndItsAlarmTurnsWifiOn() {
        // The off time is set five minutes ahead so that it falls after the on time picked below,
        // which then stays the next alarm.
        SettingHelper.getInstance().setScheduleOff(inMinutes(5));
        HomeActivity home = openHome();
        runStartedService();
        CheckBox schedule = home.findViewById(R.id.schedule);
        schedule.setChecked(true);
        idle();
        assertTrue(home.findViewById(R.id.schedule_on_text).isEnabled());
        assertFalse(((CheckBox) home.findViewById(R.id.available)).isChecked());
        assertFalse(((CheckBox) home.findViewById(R.id.screen_on_off)).isChecked());

        home.findViewById(R.id.schedule_on_text).performClick();
        idle();
        HomeActivity.TimePickerFragment picker = (HomeActivity.TimePickerFragment)
                home.getSupportFragmentManager().findFragmentByTag("timePicker");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        // The dialog opens on the stored on time, 07:00 by default.
        assertEquals(7, shadowOf(dialog).getHourOfDay());
        assertEquals(0, shadowOf(dialog).getMinute());

        long on = inMinutes(2);
        Calendar pick = Calendar.getInstance();
        pick.setTimeInMillis(on);
        // updateTime sets the picker as a user would, and the positive button confirms the choice.
        dialog.updateTime(pick.get(Calendar.HOUR_OF_DAY), pick.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(TimeUtil.formatReminder(on), ((TextView) home.findViewById(R.id.schedule_on_text)).getText().toString());
        SettingHelper.getInstance().init(app());
        assertTrue(SettingHelper.getInstance().isEnableSchedule());
        assertEquals(TimeUtil.formatReminder(on), TimeUtil.formatReminder(SettingHelper.getInstance().getScheduleOn()));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The next alarm is the on time, two minutes away, not the off time five minutes away.
        assertEquals(on, alarm.getTriggerAtMs());

        wifi().setWifiEnabled(false);
        fire(alarm);
        assertTrue(wifi().isWifiEnabled());
        // The clock has not moved, so after firing, the earliest coming time is still on, and the
        // alarm is set for it again.
        assertEquals(on, alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void offTimeAlarmTurnsWifiOffAndOtherTimesChangeNothing() {
        SettingHelper.getInstance().setEnableSchedule(true);
        SettingHelper.getInstance().setScheduleOn(inMinutes(10));
        long off = inMinutes(3);
        SettingHelper.getInstance().setScheduleOff(off);

        // A minute past the off time matches neither stored time, so firing leaves Wi-Fi as it was
        // and sets no further alarm.
        MakeReminderHelper.getInstance().schedule(app(), off + 60_000);
        fire(alarms().peekNextScheduledAlarm());
        assertTrue(wifi().isWifiEnabled());
        assertNull("no next alarm", alarms().peekNextScheduledAlarm());

        MakeReminderHelper.getInstance().schedule(app(), off);
        fire(alarms().peekNextScheduledAlarm());
        assertFalse(wifi().isWifiEnabled());
        // With the clock still unmoved, off at three minutes remains the nearest time, ahead of on
        // at ten.
        assertEquals(off, alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void afterTheLastTimeOfTheDayTheNextAlarmIsTomorrow() {
        long midnight = TimeUtil.timeInDay(0, 0);
        SettingHelper.getInstance().setScheduleOn(midnight);
        // Both times are today's midnight, already passed when the test runs.
        SettingHelper.getInstance().setScheduleOff(midnight);

        MakeReminderHelper.getInstance().schedule(app());

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // The expected alarm is one day after today's midnight.
        assertEquals(today.getTimeInMillis() + 24 * TimeUtil.HOUR, alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }
}
