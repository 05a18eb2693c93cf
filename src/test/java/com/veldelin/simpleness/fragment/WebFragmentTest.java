/*
 * One Robolectric test of the bridge from web pages to the app. It calls appMethod.uploadPhoto as
 * the home page's script would, then answers the album pick and the crop as MyselfFragmentTest
 * does. When the upload finishes, the app loads a javascript: URL into the current fragment's
 * WebView; that URL fires the page's updUserCover event with the cover URL the server stored.
 */
package com.veldelin.simpleness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.utils.appMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import backend.Backend;

import static com.veldelin.simpleness.activity.MainActivityTest.webViewIn;
import static com.veldelin.simpleness.fragment.MyselfFragmentTest.picture;
import static com.veldelin.simpleness.activity.LoginFormTest.await;
import static org.junit.Assert.assertEquals;

/** Web pages: the home page's script asks for a new cover; it is picked, cropped, uploaded and handed back to the page. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    @Test
    public void theHomePageChangesTheCoverThroughTheApp() throws Exception {
        TestSupport.logInFromForm("student1", "secret1");
        MainActivity main = TestSupport.next(MainActivity.class, 5000).get();
        TestSupport.idle(1000);
        // The WebView is taken before the upload so its last loaded URL can be polled afterwards.
        WebView web = webViewIn(main.getCurrentFragment().getView());
        // what the page's script calls: appMethod.uploadPhoto(5009), the album for the cover
        new appMethod(main).uploadPhoto(5009);
        ShadowActivity shadow = Shadows.shadowOf(main);
        Intent pick = shadow.getNextStartedActivity();
        // The picked file is a fresh picture in the cache directory.
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(new File(main.getCacheDir(), "album.jpg")))));
        Intent crop = shadow.getNextStartedActivity();
        // The crop output is written where the app asked for it.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Waits until the WebView's last load is a javascript: URL.
        await(() -> Shadows.shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        // themeBgUrl is where the Backend keeps the cover, and the loaded call must match it
        // exactly.
        String url = backend.store.find("users", "id", 1001).get("themeBgUrl").getAsString();
        assertEquals("javascript:$.appEvent.fireEvent(\"updUserCover\",'" + url + "')",
                Shadows.shadowOf(web).getLastLoadedUrl());
    }
}
