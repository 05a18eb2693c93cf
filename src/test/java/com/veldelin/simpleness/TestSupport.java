package com.veldelin.simpleness;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.im.service.IMService;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static android.os.Looper.getMainLooper;

/** What the tests share: the backend stand-in, the app's start, waiting, and following started screens. */
public final class TestSupport {

    private static Backend running;

    private TestSupport() {
    }

    /** Singletons that a new app process would not have: each test starts as a fresh process. */
    private static final String[][] PROCESS_STATE = {
            {"com.im.utils.SpUtils", "instance"},
            {"com.veldelin.simpleness.db.DownloadDBHelper", "dbHelper"},
            {"com.veldelin.simpleness.db.PushDBManager", "manager"},
            {"com.veldelin.simpleness.utils.ToastUtils", "mErrorToast"},
            {"com.veldelin.simpleness.utils.ToastUtils", "mToast"},
            {"com.veldelin.simpleness.utils.ToastUtils", "multiToast"},
            {"com.im.utils.ToastUtils", "mErrorToast"},
            {"com.im.utils.ToastUtils", "mToast"},
            {"com.im.db.IMDAO", "imdao"},
            {"com.im.db.IMDBHelper", "imdbHelper"},
    };

    public static Backend backend() throws Exception {
        for (String[] state : PROCESS_STATE) {
            Field field = Class.forName(state[0]).getDeclaredField(state[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // the device plays any media it is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Backend backend = Backend.start();
        running = backend;
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // the system's part: bindService creates IMService and hands its binder back, with the chat address
        // the app is given (this machine's relay)
        Intent bind = new Intent().putExtra("port", backend.relay.port()).putExtra("idcList", "127.0.0.1");
        Shadows.shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), IMService.class),
                Robolectric.buildService(IMService.class, bind).create().get().onBind(bind));
        return backend;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity the manifest names, with the intent the system sends. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    /**
     * Runs the main looper for the given time, letting background threads answer in between: each step also
     * waits (up to 5 s, on a slow machine) for the backend to answer the requests it has taken.
     */
    public static void idle(long millis) {
        ShadowLooper looper = Shadows.shadowOf(getMainLooper());
        for (long t = 0; t < millis; t += 100) {
            looper.idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
                for (int i = 0; i < 500 && running != null && running.answering.get() > 0; i++) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        looper.idle();
    }

    /**
     * Idles until the condition holds (background threads and relay pushes take real time); gives up once both the
     * looper's clock and the real clock have run the given milliseconds.
     */
    public static boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        for (long t = 0; !condition.getAsBoolean(); t += 100) {
            if (t >= millis && System.currentTimeMillis() > end) {
                return false;
            }
            idle(100);
        }
        return true;
    }

    /** Waits until the app starts an activity of the given class, and starts it with that intent. */
    public static <T extends Activity> ActivityController<T> next(Class<T> type, long millis) {
        for (long t = 0; t < millis; t += 100) {
            Intent next;
            while ((next = Shadows.shadowOf(app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    return Robolectric.buildActivity(type, next).setup();
                }
            }
            idle(100);
        }
        throw new AssertionError("not started: " + type.getName());
    }

    /** From the launcher: waits through the splash, fills in the login form and taps the login button. */
    public static LoginActivity logInFromForm(String username, String password) throws Exception {
        LoginActivity login = (LoginActivity) launch().get();
        idle(2500);
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        View button = login.findViewById(R.id.btn_login);
        button.performClick();
        return login;
    }
}
