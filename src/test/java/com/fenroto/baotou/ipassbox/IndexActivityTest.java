/*
 * Tests the main screen. The four bottom tabs change which fragment is visible and recolour their
 * own icon and label, and the add button appears only on the password list tab. The add form
 * validates its fields, encrypts the password with the user key, saves the entry and lists it.
 * TestBook.loggedIn supplies a logged-in IndexActivity whose user key is TestBook.KEY.
 * shownFragment is how every test here decides which page is on screen.
 */
package com.fenroto.baotou.ipassbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.DES3Utils;
import com.fenroto.baotou.ipassbox.entity.AppData;
import com.fenroto.baotou.ipassbox.entity.PassInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's tabs, and adding a password. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    /**
     * Scans every attached fragment and fails if more than one is not hidden, so a switch that
     * leaves the previous page visible is caught. It returns null when none is visible.
     */
    private static Class<?> shownFragment(IndexActivity index) {
        Class<?> shown = null;
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f != null && !f.isHidden()) {
                assertEquals(null, shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    @Test
    public void tabsSwapFragmentAndHighlightAndAddOnlyOnPasswords() {
        IndexActivity index = TestBook.loggedIn();
        View add = index.findViewById(R.id.passAddBtn);
        assertEquals(Passfragment.class, shownFragment(index));
        assertEquals(View.VISIBLE, add.getVisibility());

        // Each row holds the tab's clickable layout, icon, label and selected-state drawable. Rows
        // are clicked in this order and line up by index with the fragments array. The last row
        // returns to the password list, so only i == 3 expects the add button visible.
        int[][] tabs = {
                {R.id.ll_ketang, R.id.iv_ketang, R.id.tv_ketang, R.drawable.ketang28blue},
                {R.id.ll_meiyuan, R.id.iv_meiyuan, R.id.tv_meiyuan, R.drawable.meiyuan31blue},
                {R.id.ll_wode, R.id.iv_wode, R.id.tv_wode, R.drawable.wode32blue},
                {R.id.ll_xuexi, R.id.iv_xuexi, R.id.tv_xuexi, R.drawable.xuexi32blue},
        };
        Class<?>[] fragments = {LicenseFragment.class, SyncDataFragment.class, WodeFragment.class, Passfragment.class};
        for (int i = 0; i < tabs.length; i++) {
            index.findViewById(tabs[i][0]).performClick();
            TestBook.idle();
            assertEquals(fragments[i], shownFragment(index));
            ImageView icon = index.findViewById(tabs[i][1]);
            assertEquals(tabs[i][3], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // The selected label turns opaque 0xff27a8d1. After the loop, the label and icon of
            // the earlier tab, wode, are back to white and the plain drawable, which shows that
            // switching tabs deselects the previous tab.
            assertEquals(0xff27a8d1, ((TextView) index.findViewById(tabs[i][2])).getCurrentTextColor());
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, add.getVisibility());
        }
        assertEquals(Color.WHITE, ((TextView) index.findViewById(R.id.tv_wode)).getCurrentTextColor());
        assertEquals(R.drawable.wode32, shadowOf(((ImageView) index.findViewById(R.id.iv_wode)).getDrawable()).getCreatedFromResId());

        add.performClick();
        TestBook.idle();
        assertEquals(FragmentAddPass.class, shownFragment(index));
        assertEquals(View.GONE, add.getVisibility());

        // A single back press only shows the exit toast and keeps the activity open.
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出", TestBook.toast());
        assertFalse(index.isFinishing());
    }

    @Test
    public void addedPasswordIsEncryptedSavedAndListed() {
        IndexActivity index = TestBook.loggedIn();
        index.findViewById(R.id.passAddBtn).performClick();
        TestBook.idle();
        ((EditText) index.findViewById(R.id.pname)).setText("工商银行");
        ((EditText) index.findViewById(R.id.lname)).setText("me@bank");
        ((EditText) index.findViewById(R.id.passTxt)).setText("bank2026");
        // Choosing rb2 is stored as typeid 1, as checked below.
        index.findViewById(R.id.rb2).performClick();
        index.findViewById(R.id.addBtn).performClick();
        TestBook.idle();

        assertEquals("密码添加成功,可以继续添加！", TestBook.toast());
        // The row is read without moving the cursor, so findAllPass must return a cursor already
        // on its first row.
        Cursor row = DBHelp.newInstance(index).findAllPass();
        assertEquals("工商银行", row.getString(row.getColumnIndex("pname")));
        assertEquals("me@bank", row.getString(row.getColumnIndex("lname")));
        assertEquals(1, row.getInt(row.getColumnIndex("typeid")));
        // The stored column is hex text. Converting it to bytes and decrypting with KEY recovers
        // the typed password, which proves the save encrypted it with the user key.
        String crypto = row.getString(row.getColumnIndex("passCrytoGraph"));
        assertEquals("bank2026", new String(DES3Utils.decryptMode(DES3Utils.hexStringToBytes(crypto), TestBook.KEY)));
        row.close();

        assertEquals(Passfragment.class, shownFragment(index));
        ListView list = index.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("工商银行", ((PassInfo) list.getAdapter().getItem(0)).getPname());
    }

    @Test
    public void addNeedsNameAndSixCharactersAndBackReturnsToList() {
        IndexActivity index = TestBook.loggedIn();
        // clickAdd is called directly with the button view instead of through a click event.
        index.clickAdd(index.findViewById(R.id.passAddBtn));
        TestBook.idle();
        ((EditText) index.findViewById(R.id.passTxt)).setText("bank2026");
        index.findViewById(R.id.addBtn).performClick();
        assertEquals("密码说明不能空！", TestBook.toast());
        ((EditText) index.findViewById(R.id.pname)).setText("工商银行");
        ((EditText) index.findViewById(R.id.passTxt)).setText("12345");
        index.findViewById(R.id.addBtn).performClick();
        assertEquals("建议密码长度大于等于6个字符！", TestBook.toast());
        ((EditText) index.findViewById(R.id.passTxt)).setText("bank2026");
        // With an empty user key the save is refused, and findAllPass returns null because no row
        // was written.
        AppData.setUserKey("");
        index.findViewById(R.id.addBtn).performClick();
        assertEquals("用户密钥数据错误，无法保存！", TestBook.toast());
        assertTrue(DBHelp.newInstance(index).findAllPass() == null);

        ((ViewGroup) index.findViewById(R.id.pname).getParent()).getChildAt(0).performClick();
        TestBook.idle();
        assertEquals(Passfragment.class, shownFragment(index));
        assertEquals(View.VISIBLE, index.findViewById(R.id.passAddBtn).getVisibility());
    }
}
