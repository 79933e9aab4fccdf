/*
 * Tests of the welcome page's routing by the number of users in the book: none goes to
 * SetActivity, one goes to fingerprint login if fingerprint is usable and to password login
 * otherwise, and more than one goes nowhere and shows an error toast. route waits for the page to
 * finish by sleeping 50 ms and idling the main looper, up to 400 times, or 20 s, then returns the
 * started class name or null.
 */
package com.fenroto.baotou.ipassbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.entity.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welcome page reads the network time (unreachable here) and routes by the users in the book. */
@RunWith(RobolectricTestRunner.class)
public class WelcomActivityTest {

    private static String route() throws InterruptedException {
        WelcomActivity welcome = Robolectric.setupActivity(WelcomActivity.class);
        for (int i = 0; i < 400 && !welcome.isFinishing(); i++) {
            Thread.sleep(50);
            TestBook.idle();
        }
        Intent next = TestBook.next(welcome);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void noUserGoesToSetup() throws InterruptedException {
        TestBook.freshDevice();
        // With the last-use date empty, the page is expected to leave it at 1970-01-01, since
        // network time cannot be reached.
        AppData.setLastUseDate("");

        assertEquals(SetActivity.class.getName(), route());
        assertEquals("1970-01-01", AppData.getLastUseDate());
    }

    @Test
    public void oneUserGoesToFingerprintLoginWhenUsableElsePasswordLogin() throws InterruptedException {
        TestBook.freshDevice();
        TestBook.setUp(TestBook.NICK, TestBook.PASS, TestBook.KEY);

        TestBook.fingerprint(true, true, 1);
        assertEquals(FingerLoginActivity.class.getName(), route());

        // With no finger enrolled, the page falls back to password login and shows the fingerprint
        // toast.
        TestBook.fingerprint(true, true, 0);
        assertEquals(LoginActivity.class.getName(), route());
        assertEquals("请正确设置指纹信息或者更换支持指纹识别设备!", TestBook.toast());

        // A second user row makes the page start nothing and report bad user data.
        DBHelp.newInstance(RuntimeEnvironment.getApplication()).addUser("小红", "x", "y", "z");
        assertNull(route());
        assertEquals("用户数据异常!", TestBook.toast());
    }
}
