/*
 * Tests of the "me" tab list, where position 0 renames the book, 1 changes the open password, 2
 * sets the reminder period and 3 opens About. changePass opens the password dialog, fills the old
 * and new fields, presses OK and idles so the result toast is posted. The tests check the header
 * texts and each rejection toast. They also check that the new password logs in, that a rename
 * shows in the header and in user row 1, and that the reminder period is saved under "notice" in
 * the "ipassbox" preferences. A saved period changes which list entries are marked red.
 */
package com.fenroto.baotou.ipassbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroto.baotou.ipassbox.DB.DBHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class WodeFragmentTest {

    private static void changePass(ListView me, String oldPass, String newPass) {
        me.performItemClick(null, 1, 1);
        AlertDialog dialog = TestBook.dialog();
        ((EditText) dialog.findViewById(R.id.oldPassTxt)).setText(oldPass);
        ((EditText) dialog.findViewById(R.id.newPassTxt)).setText(newPass);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBook.idle();
    }

    @Test
    public void showsNicknameAndPhoneAndChangesOpenPassword() {
        IndexActivity index = TestBook.loggedIn();
        // The phone's line number is shown in the header as the device in use.
        shadowOf(index.getSystemService(TelephonyManager.class)).setLine1Number("13800000000");
        ListView me = TestBook.tabList(index, WodeFragment.class, R.id.ll_wode);
        assertEquals("密码本昵称：" + TestBook.NICK, ((TextView) index.findViewById(R.id.usernameTxt)).getText().toString());
        assertEquals("使用设备：13800000000", ((TextView) index.findViewById(R.id.regdateTxt)).getText().toString());
        assertEquals("修改密码本昵称", me.getAdapter().getItem(0));

        changePass(me, "wrong99", "newpass9");
        assertEquals("原密码错误！", TestBook.toast());
        // The right old password with a 5-character new one is rejected by the length rule.
        changePass(me, TestBook.PASS, "12345");
        assertEquals("建议密码长度大于等于6个字符！", TestBook.toast());
        changePass(me, TestBook.PASS, "newpass9");
        assertEquals("修改密码成功！", TestBook.toast());
        // A fresh login with the new password reaches the main screen.
        assertEquals(IndexActivity.class.getName(), TestBook.login(TestBook.NICK, "newpass9").getComponent().getClassName());

        me.performItemClick(null, 3, 3);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, TestBook.next(index)).setup().get();
        about.retMain(null);
        assertEquals(IndexActivity.class.getName(), TestBook.next(about).getComponent().getClassName());
    }

    @Test
    public void renamedUserKeepsChangingPasswordWithTheRightOldOne() {
        IndexActivity index = TestBook.loggedIn();
        ListView me = TestBook.tabList(index, WodeFragment.class, R.id.ll_wode);

        me.performItemClick(null, 0, 0);
        // An empty nickname is refused and leaves the name unchanged.
        TestBook.answer(TestBook.dialog(), "");
        assertEquals("请输入密码本昵称！", TestBook.toast());
        me.performItemClick(null, 0, 0);
        TestBook.answer(TestBook.dialog(), "小红");
        assertEquals("修改昵称成功！", TestBook.toast());
        assertEquals("密码本昵称：小红", ((TextView) index.findViewById(R.id.usernameTxt)).getText().toString());
        assertEquals("小红", DBHelp.newInstance(index).FindUserById("1").getUname());

        // After the rename, the old password still has to match for user 1.
        changePass(me, TestBook.PASS, "newpass9");
        assertEquals("修改密码成功！", TestBook.toast());
    }

    @Test
    public void reminderPeriodIsCheckedSavedAndMarksOlderEntries() {
        IndexActivity index = TestBook.loggedIn();
        PassfragmentTest.book(index, "邮箱");
        // An entry 40 days old is within the default period of 3 months but past a period of 1
        // month.
        PassfragmentTest.ageEntry(index, "邮箱", 40);
        index.refreshData();
        ListView me = TestBook.tabList(index, WodeFragment.class, R.id.ll_wode);

        me.performItemClick(null, 2, 2);
        AlertDialog dialog = TestBook.dialog();
        assertEquals("3", ((EditText) TestBook.dialogView(dialog)).getHint().toString());
        // 13 months is refused because the period may be at most 12.
        TestBook.answer(dialog, "13");
        assertEquals("密码更换提醒周期不能大于12月！", TestBook.toast());
        me.performItemClick(null, 2, 2);
        TestBook.answer(TestBook.dialog(), "1");
        assertEquals("修改更换密码提醒周期成功！", TestBook.toast());
        assertEquals("1", index.getSharedPreferences("ipassbox", 0).getString("notice", ""));
        me.performItemClick(null, 2, 2);
        // The dialog hint shows the saved period.
        assertEquals("1", ((EditText) TestBook.dialogView(TestBook.dialog())).getHint().toString());

        ListView list = TestBook.tabList(index, Passfragment.class, R.id.ll_xuexi);
        // With a 1-month period, the 40-day entry is now red, under header Y for youxiang.
        assertEquals("Y 邮箱 建议更改(red) 使用天数：40 " + R.drawable.icon1, PassfragmentTest.rows(list).get(0));
    }
}
