/*
 * Drives the scan-to-confirm login flow end to end under Robolectric: log in, follow the home
 * page's scan link into the capture screen, feed it a generated QR picture as if it had been
 * picked from the gallery, then press confirm on the screen that follows. scan chains these steps
 * and returns the confirm screen once it has checked that the token reached it. The two tests
 * differ only in the token they encode and in what they check afterwards: either the backend store
 * or a toast.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.UrlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.Backend;

import static com.veldelin.simpleness.activity.LoginFormTest.assertToast;
import static com.veldelin.simpleness.activity.LoginFormTest.await;
import static com.veldelin.simpleness.activity.MainActivityTest.fetch;
import static com.veldelin.simpleness.activity.MainActivityTest.link;
import static com.veldelin.simpleness.activity.MainActivityTest.webViewIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The PC shows a QR code; the app scans it (a picture of it) from the home page and lets the PC log in. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmLoginActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Reassigned before every test; the tests read its store to see what the confirmation
        // wrote.
        backend = TestSupport.backend();
    }

    /** A picture of the QR code the PC shows. */
    private static Uri qrPicture(File file, String text) throws Exception {
        // Encodes the text into a 300x300 matrix, and the image has the same size, so each matrix
        // cell maps to exactly one pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set cells become black (0) and clear ones white (0xffffff), which gives the
                // contrast a decoder needs to read the code back from the PNG.
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            }
        }
        // The picture goes to a real file because the capture screen receives only a Uri and reads
        // the image itself.
        ImageIO.write(img, "png", file);
        return Uri.fromFile(file);
    }

    private ConfirmLoginActivity scan(String token) throws Exception {
        TestSupport.logInFromForm("student1", "secret1");
        MainActivity main = TestSupport.next(MainActivity.class, 5000).get();
        // Gives the home fragment time to build its WebView before its view is searched.
        TestSupport.idle(1000);
        WebView web = webViewIn(main.getCurrentFragment().getView());
        // Fetches the home page HTML with the logged-in cookie so that the target of the "扫一扫"
        // link can be pulled out and handed straight to the WebViewClient, as a tap on that link
        // would.
        String html = fetch(UrlHelper.getHomeWAPUrl("21788"), AppContext.Cookie);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html, "扫一扫"));
        CaptureActivity capture = TestSupport.next(CaptureActivity.class, 5000).get();
        capture.findViewById(R.id.btn_choose_picture).performClick();
        // The choose-picture click starts a picker; its intent is kept so the result can be
        // delivered against it.
        Intent pick = Shadows.shadowOf(capture).getNextStartedActivity();
        // The payload is JSON with a login type and the token, and the token is the only field the
        // tests vary.
        Uri picture = qrPicture(new File(capture.getCacheDir(), "qr.png"),
                "{\"timestamp\":1,\"token\":\"" + token + "\",\"type\":\"login\"}");
        // Returning the picture as the picker's result is what makes the capture screen decode it
        // and move on.
        Shadows.shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        ConfirmLoginActivity confirm = TestSupport.next(ConfirmLoginActivity.class, 5000).get();
        // The token decoded from the picture must arrive in the confirm screen's "Token" extra.
        assertEquals(token, confirm.getIntent().getStringExtra("Token"));
        return confirm;
    }

    @Test
    public void confirmAPcLogin() throws Exception {
        ConfirmLoginActivity confirm = scan("pc-token-1");
        confirm.findViewById(R.id.confirm_login).performClick();
        // Waits until the screen finishes, so the store reads below see the result of the confirm
        // request.
        await(confirm::isFinishing);
        // The backend row for this token must now be marked confirmed and must carry the
        // confirming account's id.
        assertEquals("confirmed", backend.store.find("qrLogins", "token", "pc-token-1").get("status").getAsString());
        assertEquals(1001, backend.store.find("qrLogins", "token", "pc-token-1").get("accountId").getAsInt());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void anExpiredCodeIsRefused() throws Exception {
        // The backend fixture answers this token as expired, so the screen must show the expiry
        // toast and still close.
        ConfirmLoginActivity confirm = scan("pc-token-0");
        confirm.findViewById(R.id.confirm_login).performClick();
        TestSupport.idle(1000);
        assertToast("二维码已失效,请刷新网页二维码");
        assertTrue(confirm.isFinishing());
    }
}
