/*
 * Builds the screen through its full create, start and resume path and runs the service it asked
 * for, if any. It then drains the main looper so the screen reflects everything posted during
 * startup. Next it prints the application class, the title and one line for each visible view with
 * an id. Last, it draws the decor view into a PNG file.
 */
package com.zennora.onoffwifi;

import static org.robolectric.Shadows.shadowOf;

import aba.giang.service.AutoWifiService;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as Android would, under Robolectric: the manifest's application, then
 * HomeActivity created and resumed; the service it asks to start is created. Prints what the
 * screen shows and saves it as target/screenshot.png. Not part of the test suite: run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        // This is null when the app starts no service, as when it is saved as disabled.
        if (service != null) {
            Robolectric.buildService(AutoWifiService.class, service).create().startCommand(0, 1);
            System.out.println("Service started: " + service.getComponent().getClassName());
        }
        // Runs what create and startCommand posted, before the screen is read.
        ShadowLooper.idleMainLooper();

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen: " + home.getTitle());
        print(home.getWindow().getDecorView());

        View screen = home.getWindow().getDecorView();
        // Uses the decor view's laid-out size, and a zero width or height makes createBitmap
        // throw. The native graphics mode is what makes draw put real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or opening the file throws.
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped, visible children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view.getId() != View.NO_ID) {
            // Leaves with no id are left out; a line reads like screen_on_off: [ ] followed by the
            // quoted text, with (disabled) at the end when the view is off.
            String line = "  " + view.getResources().getResourceEntryName(view.getId());
            if (view instanceof CompoundButton) {
                line += ": [" + (((CompoundButton) view).isChecked() ? "x" : " ") + "]";
            }
            if (view instanceof TextView) {
                line += " \"" + ((TextView) view).getText() + "\"";
            }
            System.out.println(line + (view.isEnabled() ? "" : " (disabled)"));
        }
    }
}
