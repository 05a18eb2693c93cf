/*
 * Robolectric tests of the personal-centre tab. The avatar test follows the whole chain: a tap on
 * the header opens a chooser, its first item starts an ACTION_PICK, the picked file goes to a crop
 * intent, the crop's output file is written and returned, and the upload then updates both the
 * user on the Backend and AppContext's userInfo. picture is also used by WebFragmentTest.
 */
package com.veldelin.simpleness.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.UrlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.Backend;

import static com.veldelin.simpleness.activity.MainActivityTest.fetch;
import static com.veldelin.simpleness.activity.LoginFormTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Personal centre: the header's picture is changed from the album, cropped and uploaded; its links. */
@RunWith(RobolectricTestRunner.class)
public class MyselfFragmentTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    /** A picture file, as the album or the crop screen would leave it. */
    static File picture(File file) throws Exception {
        // Creates the parent directories so a crop output path can be written, then writes a blank
        // 300x300 JPEG.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    static MainActivity myselfTab() throws Exception {
        TestSupport.logInFromForm("student1", "secret1");
        MainActivity main = TestSupport.next(MainActivity.class, 5000).get();
        TestSupport.idle(1000);
        main.findViewById(R.id.tab_myself).performClick();
        TestSupport.idle(300);
        return main;
    }

    @Test
    public void changeTheAvatarFromTheAlbum() throws Exception {
        MainActivity main = myselfTab();
        // user_head is the avatar view in the tab's fragment.
        main.getCurrentFragment().getView().findViewById(R.id.user_head).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the chooser leads to the album pick.
        Shadows.shadowOf(choose).clickOnItem(0);
        ShadowActivity shadow = Shadows.shadowOf(main);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File chosen = picture(new File(main.getCacheDir(), "album.jpg"));
        // The pick result makes the app start a crop, which names its output file in EXTRA_OUTPUT.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is acted out by writing a picture at that output path before returning
        // RESULT_OK.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload is asynchronous. String.valueOf turns a null photoUrl into "null", so polling
        // does not throw before the upload ends.
        await(() -> String.valueOf(((AppContext) TestSupport.app()).userInfo.photoUrl).startsWith("http"));

        String url = backend.store.find("users", "id", 1001).get("photoUrl").getAsString();
        // The server keeps an upload URL, and the app holds the same value.
        assertTrue(url.startsWith("http://www.coursehub.example/upload/"));
        assertEquals(url, ((AppContext) TestSupport.app()).userInfo.photoUrl);
        // the personal-centre page shows the new picture
        assertTrue(fetch(UrlHelper.mySelfWap("1.0", "21788"), AppContext.Cookie).contains("src=\"" + url + "\""));
    }

    @Test
    public void theHeaderLinksOpenTheirScreens() throws Exception {
        MainActivity main = myselfTab();
        main.getCurrentFragment().getView().findViewById(R.id.lne_my_collect).performClick();
        // Passes if CollectActivity starts within 5000 ms.
        TestSupport.next(CollectActivity.class, 5000);
    }
}
