/*
 * Main screen that starts and stops AutoWifiService and edits three mutually exclusive modes:
 * schedule, screen on/off and available. It saves each change through SettingHelper and reports it
 * to BroadCastLib. onGetView binds the views and gets the ActivityManager. onSetUpView loads
 * interstitials, restarts the service if settings say it is enabled, and restores the checkboxes
 * and time labels. Whether the service runs is never stored here; it is read from the system's
 * running-service list each time. Times chosen in TimePickerFragment come back through a listener
 * that saves the time of day and notifies BroadCastLib.
 */
package com.zennora.onoffwifi;

import aba.giang.lib.BroadCastLib;
import aba.giang.lib.SettingHelper;
import aba.giang.service.AutoWifiService;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import hit.util.DebugLog;
import hit.util.ViewUtil;
import hit.widgets.AdHelper;

import java.util.Calendar;

public class HomeActivity extends BaseActivity {
    private TextView enable;

    private TextView schedule_on_text;
    private TextView schedule_off_text;
    private CheckBox schedule;
    private CheckBox screen_on_off;
    private CheckBox available;

    private InterstitialAd interstitialBack;
    private InterstitialAd interstitialStart;
    /**
     * Set once the back interstitial has been shown, so the next back press exits instead of
     * showing it again.
     */
    private boolean isShowedAd = false;

    /**
     * Keeps the three modes mutually exclusive. Checking one saves true, tells BroadCastLib and
     * unchecks the other two. Each of those unchecks runs this listener again with false, which
     * saves and broadcasts their off state. Unchecking only saves and broadcasts. The schedule box
     * also enables or disables both schedule time labels.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.schedule:
                    SettingHelper.getInstance().setEnableSchedule(isChecked);
                    ViewUtil.setEnabled(schedule_on_text, isChecked);
                    ViewUtil.setEnabled(schedule_off_text, isChecked);

                    BroadCastLib.getInstance().toogleSchedule(getApplicationContext());

                    if (isChecked) {
                        screen_on_off.setChecked(false);
                        available.setChecked(false);
                    }
                    break;

                case R.id.screen_on_off:
                    SettingHelper.getInstance().setEnableScreenOnOff(isChecked);
                    BroadCastLib.getInstance().toogleScreen(getApplicationContext());

                    if (isChecked) {
                        schedule.setChecked(false);
                        available.setChecked(false);
                    }
                    break;
                case R.id.available:
                    SettingHelper.getInstance().setEnableAvailable(isChecked);
                    BroadCastLib.getInstance().toogleAvailable(getApplicationContext());
                    if (isChecked) {
                        screen_on_off.setChecked(false);
                        schedule.setChecked(false);
                    }
                    break;
            }
        }
    };

    @Override
    public void onGetView() {
        super.onGetView();
        enable = (TextView) findView(R.id.enable);
        schedule_on_text = (TextView) findView(R.id.schedule_on_text);
        schedule_off_text = (TextView) findView(R.id.schedule_off_text);
        schedule = (CheckBox) findView(R.id.schedule);
        screen_on_off = (CheckBox) findView(R.id.screen_on_off);
        available = (CheckBox) findView(R.id.available);

        schedule_off_text.setOnClickListener(onClick);
        schedule_on_text.setOnClickListener(onClick);
        enable.setOnClickListener(onClick);
        screen_on_off.setOnCheckedChangeListener(onCheckChange);
        schedule.setOnCheckedChangeListener(onCheckChange);
        available.setOnCheckedChangeListener(onCheckChange);
        manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    }

    /**
     * Set in onGetView. isRunning reads it, so isRunning, run, release and checkStatus only work
     * after onGetView.
     */
    public ActivityManager manager;

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        super.onSetUpView(savedInstanceState);

        // Assigns the inherited exit animation fields; onBackPressed replaces them with another
        // pair.
        exit_anim_in = R.anim.in_from_right;
        exit_anim_out = R.anim.in_from_left;

        // The end interstitial is only loaded and kept for onBackPressed. AdHelper loads the start
        // one and shows it.
        interstitialBack = AdHelper.getInstance().loadAdFull(this,
                getString(R.string.key_admod_interstitial_end));
        interstitialStart = AdHelper.getInstance().loadAdFullAndShow(this,
                getString(R.string.key_admod_interstitial_start));

        // Restarts the service when settings say it should be on but it is missing from the
        // running list.
        if (SettingHelper.getInstance().isEnable()) {
            if (!isRunning()) {
                run();
            }
        }

        checkStatus();

        long scheduleOff = SettingHelper.getInstance().getScheduleOff();
        long scheduleOn = SettingHelper.getInstance().getScheduleOn();

        String strSheduleOff;
        // Long.MIN_VALUE marks a time that was never set, shown as --:--.
        if (scheduleOff == Long.MIN_VALUE) {
            strSheduleOff = "--:--";
        } else {
            strSheduleOff = TimeUtil.formatReminder(scheduleOff);
        }
        String strSheduleOn = scheduleOn == Long.MIN_VALUE ?
                "--:--" : TimeUtil.formatReminder(scheduleOn);

        boolean isSchedule = SettingHelper.getInstance().isEnableSchedule();
        boolean isScreen = SettingHelper.getInstance().isEnableScreenOnOff();
        boolean isAvailable = SettingHelper.getInstance().isEnableAvailable();

        schedule_off_text.setText(strSheduleOff);
        schedule_on_text.setText(strSheduleOn);

        // The check listeners are already attached. Each setChecked that changes a box's state
        // runs onCheckChange, which writes the value back to SettingHelper and calls BroadCastLib.
        schedule.setChecked(isSchedule);
        screen_on_off.setChecked(isScreen);
        available.setChecked(isAvailable);

        ViewUtil.setEnabled(schedule_on_text, isSchedule);
        ViewUtil.setEnabled(schedule_off_text, isSchedule);
    }

    @Override
    public void onBackPressed() {
        exit_anim_in = R.anim.in_from_top;
        exit_anim_out = R.anim.out_to_bottom;

        // The first back press shows the end interstitial if it has finished loading, and the
        // screen stays open. A later press, or any press while no ad is loaded, leaves normally.
        if (!isShowedAd && interstitialBack != null && interstitialBack.isLoaded()) {
            interstitialBack.show();
            isShowedAd = true;
        } else {
            super.onBackPressed();
        }
    }

    private void checkStatus() {
        checkStatus(isRunning());
    }

    /**
     * Shows a red disable button while the service runs, and the main-style enable button
     * otherwise.
     */
    private void checkStatus(boolean isRunning) {
        enable.setText(getString(isRunning ? R.string.lbl_disable : R.string.lbl_enable));
        enable.setBackgroundResource(isRunning ? R.drawable.button_red : R.drawable.button_main_rectagle);
    }

    /**
     * Scans the whole running-service list, capped at Integer.MAX_VALUE, and matches
     * AutoWifiService by class name.
     */
    public boolean isRunning() {
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AutoWifiService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_home;
    }

    /**
     * Flips the service against its current running state. It saves the enable flag first and
     * shows a toast naming the app. The button gets the expected state passed in rather than
     * rechecked. startService and stopService act asynchronously, so the running list may not show
     * the change yet.
     */
    private void togglePower() {
        if (!isRunning()) {
            SettingHelper.getInstance().setEnable(true);
            Toast.makeText(this, getString(R.string.lbl_on, getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
            run();
            checkStatus(true);
        } else {
            SettingHelper.getInstance().setEnable(false);
            Toast.makeText(this, getString(R.string.lbl_off, getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
            release();
            checkStatus(false);
        }
    }

    /**
     * Starts only when the service is not already listed; release mirrors this when stopping.
     */
    public void run() {
        if (!isRunning()) {
            Intent i = new Intent(this, AutoWifiService.class);
            startService(i);
        }
    }

    public void release() {
        if (isRunning()) {
            stopService(new Intent(this, AutoWifiService.class));
        }
    }

    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.enable:
                    togglePower();
                    break;
                case R.id.schedule_on_text:
                    showSchedulleOn();
                    break;
                case R.id.schedule_off_text:
                    showSchedulleOff();
                    break;
            }
        }
    };

    /**
     * Checking the schedule box first turns schedule mode on, which unchecks the other two modes
     * through onCheckChange. An unset on-time is replaced by 23:00 on the epoch date in the local
     * zone, which is 82,800,000 ms in UTC. The replacement happens before the picker opens, so the
     * picker starts from that value.
     */
    private void showSchedulleOn() {
        schedule.setChecked(true);
        if (SettingHelper.getInstance().getScheduleOn() == Long.MIN_VALUE) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0L);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            long time = cal.getTimeInMillis();
            SettingHelper.getInstance().setScheduleOn(time);
            schedule_on_text.setText(TimeUtil.formatReminder(time));
        }

        TimePickerFragment.newShowInstance(getSupportFragmentManager(), new DateTimePickerListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Anchoring on epoch 0 keeps only the time of day; for example, 07:30 in a UTC
                // zone gives 27,000,000 ms. The value is then saved, the label made fully opaque
                // and BroadCastLib told of the new on-time.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(0L);
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                long time = cal.getTimeInMillis();
                schedule_on_text.setText(TimeUtil.formatReminder(time));
                SettingHelper.getInstance().setScheduleOn(time);

                ViewUtil.setAlpha(schedule_on_text, 1);
                BroadCastLib.getInstance().updateScheduleOn(getApplicationContext());
            }
        }, SettingHelper.getInstance().getScheduleOn());
    }

    /**
     * Same flow as showSchedulleOn, but for the off-time. It does not check the schedule box, so
     * the saved time changes while the current mode stays as it is.
     */
    private void showSchedulleOff() {
        if (SettingHelper.getInstance().getScheduleOff() == Long.MIN_VALUE) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0L);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            long time = cal.getTimeInMillis();
            SettingHelper.getInstance().setScheduleOff(time);
            schedule_off_text.setText(TimeUtil.formatReminder(time));
        }
        TimePickerFragment.newShowInstance(getSupportFragmentManager(), new DateTimePickerListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Builds the off-time on the epoch date exactly as the on-time listener does, then
                // saves it, makes the label opaque and tells BroadCastLib.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(0L);
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                long time = cal.getTimeInMillis();
                schedule_off_text.setText(TimeUtil.formatReminder(time));
                SettingHelper.getInstance().setScheduleOff(time);

                ViewUtil.setAlpha(schedule_off_text, 1);
                BroadCastLib.getInstance().updateScheduleOff(getApplicationContext());
            }
        }, SettingHelper.getInstance().getScheduleOff());
    }

    /**
     * Callback through which TimePickerFragment hands the chosen hour and minute back to this
     * activity.
     */
    private interface DateTimePickerListener {
        void onTimeSet(TimePicker datePicker, int hour, int minute);
    }

    /**
     * Dialog fragment that shows a TimePickerDialog, seeded from an optional DATA time, and passes
     * the chosen hour and minute to a listener. The listener lives only in a field, not in the
     * arguments. A fragment re-created by the system therefore has no listener, and the null check
     * in onTimeSet turns a pick into nothing.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        private DateTimePickerListener dateTimePickerListener;

        private boolean isPressing = false;

        /**
         * Stores the given epoch time under DATA and shows the dialog at once with the tag
         * timePicker.
         */
        public static TimePickerFragment newShowInstance(FragmentManager manager,
                                                         DateTimePickerListener dateTimePickerListener, long time) {
            TimePickerFragment result = new TimePickerFragment();
            Bundle args = new Bundle();
            args.putLong(ConstainKey.DATA, time);
            result.setArguments(args);
            result.dateTimePickerListener = dateTimePickerListener;
            result.show(manager, "timePicker");
            return result;
        }

        /**
         * Without DATA, the dialog opens at the current time.
         */
        public static TimePickerFragment newShowInstance(FragmentManager manager,
                                                         DateTimePickerListener dateTimePickerListener) {
            TimePickerFragment result = new TimePickerFragment();
            Bundle args = new Bundle();
            result.setArguments(args);
            result.dateTimePickerListener = dateTimePickerListener;
            result.show(manager, "timePicker");
            return result;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            Bundle arg = getArguments();
            // Both factories set an arguments Bundle, so getArguments is not null here.
            if (arg.containsKey(ConstainKey.DATA)) {
                c.setTimeInMillis(arg.getLong(ConstainKey.DATA));
            }

            // Use the current time as the default values for the picker
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this,
                    hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            DebugLog.i("onCancel");
        }

        /**
         * After one call goes through, further calls are ignored for 500 ms, so a doubled callback
         * from the dialog reaches the listener once. The Handler posts to the looper of the
         * calling thread.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (!isPressing) {
                isPressing = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isPressing = false;
                    }
                }, 500);
                if (dateTimePickerListener != null) {
                    dateTimePickerListener.onTimeSet(view, hourOfDay, minute);
                }
            }
        }
    }
}
