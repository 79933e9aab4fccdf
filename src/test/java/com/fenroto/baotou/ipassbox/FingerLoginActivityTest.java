/*
 * Robolectric tests for the fingerprint login screen. A successful scan closes the scanning dialog
 * and routes to the main screen with the same trial notice as password login. Each state that
 * makes fingerprint unavailable, and each failed scan, writes its own message into fgMsg. The
 * TestBook calls that reset the device, create the account and configure the shadow sensor must
 * run before the activity is built, because the activity reads that state on creation.
 */
package com.fenroto.baotou.ipassbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

/** Fingerprint login. */
@RunWith(RobolectricTestRunner.class)
public class FingerLoginActivityTest {

    @Test
    public void fingerprintLogsUserOneInAndRoutesLikePasswordLogin() {
        TestBook.freshDevice();
        TestBook.setUp(TestBook.NICK, TestBook.PASS, TestBook.KEY);
        ShadowFingerprintManager sensor = TestBook.fingerprint(true, true, 1);
        FingerLoginActivity finger = Robolectric.setupActivity(FingerLoginActivity.class);

        AlertDialog dialog = TestBook.dialog();
        assertTrue(dialog.isShowing());
        // The dialog animates a highlight across its cells. After 170 ms the first cell carries
        // the accent colour, and 100 ms later the highlight has moved to the second cell and the
        // first has no background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(170));
        int accent = ContextCompat.getColor(finger, R.color.colorAccent);
        assertEquals(accent, ((ColorDrawable) dialog.findViewById(R.id.tv_1).getBackground()).getColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(dialog.findViewById(R.id.tv_1).getBackground());
        assertEquals(accent, ((ColorDrawable) dialog.findViewById(R.id.tv_2).getBackground()).getColor());

        sensor.authenticationSucceeds();
        // Idling runs the callbacks the successful scan posted, so the dialog and navigation
        // changes are visible below.
        TestBook.idle();

        assertFalse(dialog.isShowing());
        assertEquals("打开成功", ((TextView) finger.findViewById(R.id.fgMsg)).getText().toString());
        assertEquals(IndexActivity.class.getName(), TestBook.next(finger).getComponent().getClassName());
        assertEquals("试用期中，请您及时注册！", TestBook.toast());
    }

    @Test
    public void eachRefusalIsShownInFgMsgCancelStopsSensorAndPassLoginOpensLogin() {
        TestBook.freshDevice();
        // The three configurations are no sensor, a sensor without a secure lock screen, and zero
        // enrolled fingerprints. They match FingerprintUtil codes 1, 2 and 3, and each builds its
        // own activity.
        String[] shown = {
                fgMsg(false, true, 1), fgMsg(true, false, 1), fgMsg(true, true, 0)};
        assertEquals("当前设备不支持指纹", shown[0]);
        assertEquals("当前设备未处于安全保护中", shown[1]);
        assertEquals("请到设置中设置指纹", shown[2]);

        ShadowFingerprintManager sensor = TestBook.fingerprint(true, true, 1);
        FingerLoginActivity finger = Robolectric.setupActivity(FingerLoginActivity.class);
        sensor.authenticationFails();
        TestBook.idle();
        assertEquals("解锁失败", ((TextView) finger.findViewById(R.id.fgMsg)).getText().toString());
        // The negative button must cancel the pending scan. After it, the shadow sensor throws
        // IllegalStateException on a success because no authentication is outstanding, which
        // proves the cancel reached the sensor.
        TestBook.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestBook.idle();
        assertFalse(TestBook.dialog().isShowing());
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);

        // passLogin ignores its view argument, so null is enough to trigger the route to the
        // password screen.
        finger.passLogin(null);
        assertEquals(LoginActivity.class.getName(), TestBook.next(finger).getComponent().getClassName());
    }

    private static String fgMsg(boolean sensor, boolean secure, int fingers) {
        TestBook.fingerprint(sensor, secure, fingers);
        FingerLoginActivity finger = Robolectric.setupActivity(FingerLoginActivity.class);
        return ((TextView) finger.findViewById(R.id.fgMsg)).getText().toString();
    }
}
