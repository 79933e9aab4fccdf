/*
 * Tests password login. Within the trial it opens IndexActivity with a notice, sets the
 * registration flag to 10 and the user id to "1". An empty nickname, a blank password and a wrong
 * password each give their own toast and no navigation. An install older than the 20-day trial
 * sends login to the licence screen with flag 11. A forgotten password can be reset after a
 * fingerprint scan, after which only the new password works.
 */
package com.fenroto.baotou.ipassbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.fenroto.baotou.ipassbox.entity.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;


/** Password login with the trial check, and a forgotten password reset by fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginWithinTrialOpensIndexWithNotice() {
        TestBook.freshDevice();
        TestBook.setUp(TestBook.NICK, TestBook.PASS, TestBook.KEY);

        Intent next = TestBook.login(TestBook.NICK, TestBook.PASS);

        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("试用期中，请您及时注册！", TestBook.toast());
        assertEquals(10, AppData.getRegFlag());
        assertEquals("1", AppData.getUserId());
    }

    @Test
    public void emptyFieldsAndWrongPasswordEachHaveTheirToast() {
        TestBook.freshDevice();
        TestBook.setUp(TestBook.NICK, TestBook.PASS, TestBook.KEY);
        String[][] cases = {
                {"", TestBook.PASS, "请输入密码本昵称！"},
                {TestBook.NICK, " ", "请输入打开密码本密码！"},
                {TestBook.NICK, "wrong99", "保管箱昵称或打开密码错误！"},
        };
        for (String[] c : cases) {
            // TestBook.login returns null when the attempt started no activity.
            assertNull(TestBook.login(c[0], c[1]));
            assertEquals(c[2], TestBook.toast());
        }
    }

    @Test
    public void installOlderThanTwentyDaysSendsLoginToLicence() {
        TestBook.freshDevice();
        TestBook.setUp(TestBook.NICK, TestBook.PASS, TestBook.KEY);
        // Thirty days exceeds the 20-day trial, so the same correct credentials now lead to
        // LicenceActivity.
        TestBook.installedDaysAgo(30);

        Intent next = TestBook.login(TestBook.NICK, TestBook.PASS);

        assertEquals(LicenceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("试用期已超期，请您及时注册！", TestBook.toast());
        assertEquals(11, AppData.getRegFlag());
    }

    @Test
    public void forgottenPasswordIsResetByFingerprintAndThenLogsIn() {
        TestBook.freshDevice();
        TestBook.setUp(TestBook.NICK, TestBook.PASS, TestBook.KEY);
        ShadowFingerprintManager sensor = TestBook.fingerprint(true, true, 1);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);

        login.forgetPass(null);
        assertTrue(TestBook.dialog().isShowing());
        sensor.authenticationSucceeds();
        TestBook.idle();
        assertEquals("指纹识别认证成功！", TestBook.toast());
        // TestBook.dialog now returns the new-password prompt opened after the scan. A password of
        // 5 characters is refused, and the same prompt then accepts the second answer.
        AlertDialog newPass = TestBook.dialog();
        TestBook.answer(newPass, "12345");
        assertEquals("建议密码长度大于等于6个字符！", TestBook.toast());
        TestBook.answer(newPass, "newpass1");
        assertEquals("重新设置修改密码成功！", TestBook.toast());

        // After the reset the old password fails and the new one opens the main screen.
        assertNull(TestBook.login(TestBook.NICK, TestBook.PASS));
        assertEquals(IndexActivity.class.getName(), TestBook.login(TestBook.NICK, "newpass1").getComponent().getClassName());
    }
}
