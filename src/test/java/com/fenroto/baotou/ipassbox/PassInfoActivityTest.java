/*
 * Tests an entry's detail screen. openEntry builds a fresh account, logs in through a kept
 * IndexActivity controller and inserts one entry encrypted with TestBook.KEY. It then sets the
 * remembered key and its timestamp and opens PassInfoActivity for pid 1. Viewing decrypts with the
 * remembered key and expires with its timestamp. Update re-encrypts with the user key, delete
 * removes the row, and both return to the main screen with dataChanged 1.
 */
package com.fenroto.baotou.ipassbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.DES3Utils;
import com.fenroto.baotou.ipassbox.entity.AppData;
import com.fenroto.baotou.ipassbox.entity.PassInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

/** An entry's details, its password shown with the remembered key, change and delete. */
@RunWith(RobolectricTestRunner.class)
public class PassInfoActivityTest {

    /**
     * Kept across calls so the update test can deliver the returned intent to the same main
     * screen. Each openEntry replaces it.
     */
    private static ActivityController<IndexActivity> indexController;

    /** The main screen with one entry, as the list opens its details once the key is given. */
    private static PassInfoActivity openEntry(String key) {
        TestBook.freshDevice();
        TestBook.setUp(TestBook.NICK, TestBook.PASS, TestBook.KEY);
        indexController = Robolectric.buildActivity(IndexActivity.class, TestBook.login(TestBook.NICK, TestBook.PASS)).setup();
        // The password is encrypted with KEY and hex-encoded, the same stored form the add screen
        // writes, so the screen's decryption path is exercised.
        String crypto = DES3Utils.byte2hex(DES3Utils.encryptMode("mail2026".getBytes(), TestBook.KEY));
        // In a fresh database this first row gets id 1, which is why the details are opened with
        // pid 1.
        DBHelp.newInstance(indexController.get()).addPass("邮箱", "me@mail", crypto, 0);
        AppData.setLastKeyValue(key);
        // Stamping the remembered key with the current time keeps it inside its validity window
        // for seePass.
        AppData.setLastKeyDate();
        // Copying the login intent keeps its extras, and only the target class changes.
        Intent intent = new Intent(indexController.get().getIntent()).setClass(indexController.get(), PassInfoActivity.class);
        return Robolectric.buildActivity(PassInfoActivity.class, intent.putExtra("pid", 1)).setup().get();
    }

    private static String text(PassInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEntryAndItsPasswordWithRememberedKey() {
        PassInfoActivity info = openEntry(TestBook.KEY);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("邮箱", text(info, R.id.pname));
        assertEquals("me@mail", text(info, R.id.lname));
        assertTrue(text(info, R.id.passLastDate).startsWith("最后修改日期：" + today));
        assertTrue(text(info, R.id.passExpireDate).startsWith("建议修改日期："));

        info.seePass(null);
        assertEquals("密码：mail2026", TestBook.toast());
    }

    @Test
    public void wrongKeyAndExpiredKeyAreRefused() {
        // The remembered key differs from KEY, so decryption fails and the screen reports bad data
        // or a bad key.
        PassInfoActivity info = openEntry("wrongkey");
        info.seePass(null);
        assertEquals("密码数据错误或密钥错误！", TestBook.toast());

        // A remembered-key timestamp 91 seconds in the past is already too old. Viewing is refused
        // and the screen returns to the main screen.
        AppData.setLastKeyDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 91000)));
        info.seePass(null);
        assertEquals("密码数据过期失效，无法查看！", TestBook.toast());
        assertEquals(IndexActivity.class.getName(), TestBook.next(info).getComponent().getClassName());
    }

    @Test
    public void updateReencryptsAndListIsRefreshedOnReturn() {
        PassInfoActivity info = openEntry(TestBook.KEY);
        ((EditText) info.findViewById(R.id.pname)).setText("");
        info.updatePass(null);
        assertEquals("密码说明不能空！", TestBook.toast());
        ((EditText) info.findViewById(R.id.pname)).setText("工作邮箱");
        ((EditText) info.findViewById(R.id.passTxt)).setText("12345");
        info.updatePass(null);
        assertEquals("建议密码长度大于等于6个字符！", TestBook.toast());
        ((EditText) info.findViewById(R.id.passTxt)).setText("work2027");
        // The user key is saved and restored so the empty-key refusal can be checked without
        // breaking the successful save that follows.
        String userKey = AppData.getUserKey();
        AppData.setUserKey("");
        info.updatePass(null);
        assertEquals("用户密钥数据错误，无法保存！", TestBook.toast());
        AppData.setUserKey(userKey);
        info.updatePass(null);

        PassInfo saved = DBHelp.newInstance(info).findPassById("1");
        assertEquals("工作邮箱", saved.getPname());
        // The new ciphertext decrypts with KEY, so updates encrypt with the user key, not with the
        // remembered key.
        assertEquals("work2027", new String(DES3Utils.decryptMode(DES3Utils.hexStringToBytes(saved.getPassCrytoGraph()), TestBook.KEY)));
        Intent back = TestBook.next(info);
        assertEquals(IndexActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("dataChanged", -1));

        // Delivering the returned intent with dataChanged makes the kept main screen reload its
        // list with the new name.
        indexController.newIntent(back);
        TestBook.idle();
        ListView list = indexController.get().findViewById(R.id.listView);
        assertEquals("工作邮箱", ((PassInfo) list.getAdapter().getItem(0)).getPname());
    }

    @Test
    public void deleteRemovesEntryAndReturnsToList() {
        PassInfoActivity info = openEntry(TestBook.KEY);
        info.delPassBtn(null);

        assertNull(DBHelp.newInstance(info).findPassById("1"));
        Intent back = TestBook.next(info);
        assertEquals(IndexActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("dataChanged", -1));

        // Reopening the details from the returned intent after the delete finds no entry, so the
        // screen shows a load-failure toast and goes back to the main screen.
        PassInfoActivity gone = Robolectric.buildActivity(PassInfoActivity.class, new Intent(back).setClass(info, PassInfoActivity.class)).setup().get();
        assertEquals("获取密码数据失败！", TestBook.toast());
        assertEquals(IndexActivity.class.getName(), TestBook.next(gone).getComponent().getClassName());
    }
}
