/*
 * Brings the app up from its launcher like a device start. Each activity the app starts is set up
 * in turn, and the last one reached is treated as the screen to show. Its visible text views are
 * printed with their kind and hint, then its window is laid out at a fixed size and drawn to a
 * bitmap.
 */
package com.veldelin.simpleness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;

import static android.os.Looper.getMainLooper;

/**
 * The start command (README): the host's part only. Starts the backend stand-in, launches the launcher
 * activity that the manifest names, runs the looper through the splash, prints the visible screen's texts
 * and writes a PNG of it to target/start-screen.png. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Calls Backend.start directly rather than TestSupport.backend, so no singletons are reset
        // and no IM service binding is installed.
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        // The package manager returns the intent for the manifest's launcher entry, and its
        // component names the class to build.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity top = Robolectric.buildActivity(launcher, launch).setup().get();
        // Three seconds of looper time let the splash post its start of the next screen.
        Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next;
        // Each queued intent is built and set up in turn, so the loop stops at the first screen
        // that starts nothing more; top is always the newest one.
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        View root = top.getWindow().getDecorView();
        System.out.println("=== screen: " + top.getClass().getName());
        print(root);
        // The decor view has no size until it is measured and laid out; exact 480 by 800 specs
        // match the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== picture: " + png.getAbsolutePath());
    }

    private static void print(View v) {
        // isShown is false when this view or any ancestor is hidden, so hidden subtrees are
        // skipped as a whole.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // EditText and Button both extend TextView, so they are tested before falling back to
            // "text".
            String kind = v instanceof EditText ? "field" : v instanceof android.widget.Button ? "button" : "text";
            String hint = t.getHint() == null ? "" : " (hint: " + t.getHint() + ")";
            System.out.println(kind + ": " + t.getText() + hint);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }
}
