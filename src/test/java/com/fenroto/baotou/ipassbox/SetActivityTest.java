/*
 * Tests of first-time setup through SetActivity, using TestBook.setUp, which fills the three
 * fields, presses OK and returns the started screen or null. A valid setup opens LoginActivity and
 * writes the user row with the MD5 of the open password and the key encrypted and stored as hex.
 * It also writes one install-date string to both ulog and the insdata file. Each rejected input
 * shows its own toast and leaves the user table empty. The eye icons toggle masking only when
 * tapped at the right edge of a field.
 */
package com.fenroto.baotou.ipassbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.DES3Utils;
import com.fenroto.baotou.ipassbox.dataCrypto.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** First-time setup. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    @Test
    public void setupSavesUserAndInstallDateThenOpensLogin() {
        TestBook.freshDevice();
        assertEquals(LoginActivity.class.getName(),
                TestBook.setUp(TestBook.NICK, TestBook.PASS, TestBook.KEY).getComponent().getClassName());

        SQLiteDatabase db = DBHelp.newInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // The column order here fixes the getString indices below.
        Cursor user = db.rawQuery("select uname, upass, ukey, insdate from user", null);
        assertTrue(user.moveToFirst());
        assertEquals(TestBook.NICK, user.getString(0));
        assertEquals(DES3Utils.md5(TestBook.PASS), user.getString(1));
        // The stored key is hex text: it is turned back into bytes, then decrypted with an empty
        // key, which uses the built-in fallback key.
        assertEquals(TestBook.KEY, new String(DES3Utils.decryptMode(DES3Utils.hexStringToBytes(user.getString(2)), "")));
        String insdate = user.getString(3);
        Cursor ulog = db.rawQuery("select insdate from ulog", null);
        assertTrue(ulog.moveToFirst());
        assertEquals(insdate, ulog.getString(0));
        // The same stored install-date text is expected in ulog and in the insdata file.
        assertEquals(insdate, FileUtils.readInsfile());
        assertTrue(new File(TestBook.bookDir(), "insdata").exists());
        user.close();
        ulog.close();
        db.close();
    }

    @Test
    public void eachRuleHasItsToastAndSavesNothing() {
        TestBook.freshDevice();
        // Each case breaks one rule: an empty nickname, a 5-character password, a 7-character key,
        // and an 8-character password equal to the key.
        String[][] cases = {
                {"", TestBook.PASS, TestBook.KEY, "密码本昵称不能空！"},
                {TestBook.NICK, "12345", TestBook.KEY, "建议密码长度大于等于6个字符！"},
                {TestBook.NICK, TestBook.PASS, "1234567", "密钥长度必须等于8个字符！"},
                {TestBook.NICK, TestBook.KEY, TestBook.KEY, "密钥和密码不能相同设置！"},
        };
        for (String[] c : cases) {
            // A null Intent means no screen was started.
            assertNull(TestBook.setUp(c[0], c[1], c[2]));
            assertEquals(c[3], TestBook.toast());
        }
        assertEquals(0, DBHelp.newInstance(RuntimeEnvironment.getApplication()).getUserCount());
    }

    @Test
    public void eyeIconsShowAndHideTheFieldsAndCancelCloses() {
        SetActivity set = Robolectric.setupActivity(SetActivity.class);
        for (int id : new int[]{R.id.passText, R.id.keyText}) {
            EditText field = set.findViewById(id);
            assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
            // width-2 lands on the right-edge icon, so two taps unmask and then mask the field
            // again. The tap at x=2 is away from the icon and changes nothing.
            field.dispatchTouchEvent(tap(field, field.getWidth() - 2));
            assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);
            field.dispatchTouchEvent(tap(field, field.getWidth() - 2));
            assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
            field.dispatchTouchEvent(tap(field, 2));
            assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        set.btnCancelClick(set.findViewById(R.id.btnCancel));
        assertTrue(set.isFinishing());
    }

    static MotionEvent tap(EditText field, float x) {
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at half the field's height is the event the fields react to here.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, field.getHeight() / 2f, 0);
    }
}
