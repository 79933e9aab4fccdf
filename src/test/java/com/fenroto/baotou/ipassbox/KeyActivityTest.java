/*
 * Tests the two screens that obtain a key before an entry's details open. KeyActivity accepts a
 * typed key of exactly 8 characters. KeyFingerActivity uses the stored user key after a
 * fingerprint scan. Both forward the entry's pid to PassInfoActivity, store the key as the last
 * key value and leave the key flag false. forEntry builds the launching intent with pid 5 so the
 * hand-off can be checked.
 */
package com.fenroto.baotou.ipassbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenroto.baotou.ipassbox.entity.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The key typed in, or taken by fingerprint, before an entry is shown. */
@RunWith(RobolectricTestRunner.class)
public class KeyActivityTest {

    private static Intent forEntry(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("pid", 5);
    }

    @Test
    public void eightCharacterKeyIsRememberedAndOpensEntry() {
        TestBook.freshDevice();
        KeyActivity key = Robolectric.buildActivity(KeyActivity.class, forEntry(KeyActivity.class)).setup().get();
        EditText field = key.findViewById(R.id.KeyText);

        // A 7-character key is rejected with a toast and starts no activity, whereas TestBook.KEY
        // below is accepted.
        field.setText("1234567");
        key.clickOkBtn(null);
        assertEquals("密码长度必须等于8个字符！", TestBook.toast());
        assertNull(TestBook.next(key));

        field.setText(TestBook.KEY);
        key.clickOkBtn(null);
        Intent info = TestBook.next(key);
        assertEquals(PassInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(5, info.getIntExtra("pid", -1));
        assertEquals(TestBook.KEY, AppData.getLastKeyValue());
        assertFalse(AppData.getKeyFlag());

        // Launched without a pid, the cancel button simply finishes the screen.
        KeyActivity cancelled = Robolectric.setupActivity(KeyActivity.class);
        cancelled.clickCancleBtn(null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void fingerprintRemembersStoredKeyAndOpensEntry() {
        // The logged-in state provides the stored user key that a successful scan hands on. The
        // sensor is configured before the activity is built, because the scan starts during setup.
        TestBook.loggedIn();
        ShadowFingerprintManager sensor = TestBook.fingerprint(true, true, 1);
        KeyFingerActivity finger = Robolectric.buildActivity(KeyFingerActivity.class, forEntry(KeyFingerActivity.class)).setup().get();

        sensor.authenticationSucceeds();
        TestBook.idle();

        assertEquals("指纹获取密钥成功！", ((TextView) finger.findViewById(R.id.keyfgMsg)).getText().toString());
        Intent info = TestBook.next(finger);
        assertEquals(PassInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(5, info.getIntExtra("pid", -1));
        assertEquals(TestBook.KEY, AppData.getLastKeyValue());
        assertFalse(AppData.getKeyFlag());

        KeyFingerActivity typed = Robolectric.buildActivity(KeyFingerActivity.class, forEntry(KeyFingerActivity.class)).setup().get();
        // The OK button switches to the typed-key screen instead of using the fingerprint.
        typed.clickOkBtn(null);
        assertEquals(KeyActivity.class.getName(), TestBook.next(typed).getComponent().getClassName());
        KeyFingerActivity cancelled = Robolectric.buildActivity(KeyFingerActivity.class, forEntry(KeyFingerActivity.class)).setup().get();
        cancelled.clickCancleBtn(null);
        assertTrue(cancelled.isFinishing());

        // With the stored key emptied, a successful scan on the newest screen shows an error toast
        // and starts nothing. The shared sensor delivers the success to the scan that screen
        // started.
        AppData.setUserKey("");
        KeyFingerActivity noKey = Robolectric.buildActivity(KeyFingerActivity.class, forEntry(KeyFingerActivity.class)).setup().get();
        sensor.authenticationSucceeds();
        TestBook.idle();
        assertEquals("用户密钥数据错误！", TestBook.toast());
        assertNull(TestBook.next(noKey));
    }
}
