/*
 * Robolectric tests that drive the password list on the main screen of a book that TestBook has
 * set up and logged into, and read each row back as one line of text. book inserts entries through
 * DBHelp. ageEntry backdates an entry's last change so that its status and day count move. In each
 * test, refreshData and a main-looper idle follow any database change before the list is read
 * again. The tests cover the placeholder row of an empty book, pinyin order under letter headers,
 * the side bar jump and where a tap leads, which depends on fingerprint state and the last key
 * time.
 */
package com.fenroto.baotou.ipassbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.entity.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The password list, its letter headers and status, the side bar and a tap on an entry. */
@RunWith(RobolectricTestRunner.class)
public class PassfragmentTest {

    /** Each row as the user reads it: header (or -), name, status, days, icon. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView asks the adapter for a fresh row for each position instead of a
            // recycled one.
            View row = list.getAdapter().getView(i, null, list);
            TextView catalog = row.findViewById(R.id.catalog);
            TextView status = row.findViewById(R.id.passStauts);
            // A header is visible only on the first row of its letter group, so a test expecting
            // Amazon then Apple reads "A" and then "-". A red status gains "(red)", and the icon
            // is compared by the resource id it was created from.
            rows.add((catalog.getVisibility() == View.VISIBLE ? catalog.getText() : "-")
                    + " " + ((TextView) row.findViewById(R.id.name)).getText()
                    + " " + status.getText() + (status.getCurrentTextColor() == Color.RED ? "(red)" : "")
                    + " " + ((TextView) row.findViewById(R.id.usingDays)).getText()
                    + " " + shadowOf(((ImageView) row.findViewById(R.id.typeImg)).getDrawable()).getCreatedFromResId());
        }
        return rows;
    }

    static ListView book(IndexActivity index, String... names) {
        DBHelp helper = DBHelp.newInstance(index);
        for (String name : names) {
            // Type 1 goes to names starting with "A". In the expected rows, type 1 shows icon2 and
            // type 0 shows icon1.
            helper.addPass(name, "me", "00:11", name.startsWith("A") ? 1 : 0);
        }
        // refreshData and the idle must come before the list is read, so that any queued UI work
        // has run.
        index.refreshData();
        TestBook.idle();
        return index.findViewById(R.id.listView);
    }

    static void ageEntry(IndexActivity index, String name, int days) {
        ContentValues values = new ContentValues();
        values.put("passLastDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - days * 86400000L)));
        // The update matches on pname, so every entry with that name is aged.
        DBHelp.newInstance(index).getWritableDatabase().update("passinfo", values, "pname=?", new String[]{name});
    }

    @Test
    public void entriesSortedByPinyinWithHeadersStatusAndIcons() {
        IndexActivity index = TestBook.loggedIn();
        int icon1 = R.drawable.icon1;
        int icon2 = R.drawable.icon2;
        ListView list = index.findViewById(R.id.listView);
        // An empty book shows one placeholder row under header D with icon2 and blank status and
        // days, which is why there are three spaces. Tapping it only gives a hint toast.
        assertEquals(List.of("D 点击右上角 十 按钮添加密码信息   " + icon2), rows(list));
        list.performItemClick(null, 0, 0);
        assertEquals("请点击右上角 十 按钮添加密码信息!", TestBook.toast());

        list = book(index, "支付宝", "163邮箱", "Apple", "工商银行", "Amazon");
        // 91 days is past the 90 days between passLastDate and expdate, so this entry turns red
        // with "建议更改".
        ageEntry(index, "支付宝", 91);
        index.refreshData();
        TestBook.idle();
        list = index.findViewById(R.id.listView);

        // The expected order is the A group (Amazon before Apple), then 工商银行 under G, 支付宝 under Z,
        // and last the digit-led name under "#".
        assertEquals(List.of(
                "A Amazon 正常使用 使用天数：0 " + icon2,
                "- Apple 正常使用 使用天数：0 " + icon2,
                "G 工商银行 正常使用 使用天数：0 " + icon1,
                "Z 支付宝 建议更改(red) 使用天数：91 " + icon1,
                "# 163邮箱 正常使用 使用天数：0 " + icon1), rows(list));
    }

    @Test
    public void sideBarJumpsToFirstEntryOfTouchedLetter() {
        IndexActivity index = TestBook.loggedIn();
        ListView list = book(index, "支付宝", "Apple", "工商银行", "招商银行");
        View sideBar = index.findViewById(R.id.side_bar);
        // A side bar of height h has 27 equal slots (A–Z then #). The point 25.5/27 of h is the
        // middle of slot 25, which is Z.
        float zRow = sideBar.getHeight() * 25.5f / 27;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, zRow, 0));
        // Sorted by pinyin, the entries are Apple, 工商银行, 招商银行 (zhaoshang) and 支付宝 (zhifubao), so
        // the first Z entry is at position 2.
        assertEquals(2, list.getSelectedItemPosition());
    }

    @Test
    public void tapOpensInfoWithinNinetySecondsOfKeyElseAsksForKey() {
        IndexActivity index = TestBook.loggedIn();
        ListView list = book(index, "Apple");

        // With no sensor, a tap falls back to KeyActivity with the entry's id as "pid" and shows
        // the fingerprint toast.
        TestBook.fingerprint(false, false, 0);
        list.performItemClick(null, 0, 0);
        Intent key = TestBook.next(index);
        assertEquals(KeyActivity.class.getName(), key.getComponent().getClassName());
        assertEquals(1, key.getIntExtra("pid", -1));
        assertEquals("请正确设置指纹信息或者更换支持指纹识别设备!", TestBook.toast());

        // With a sensor, a secure lock and one enrolled finger, the tap asks for the key through
        // KeyFingerActivity instead.
        TestBook.fingerprint(true, true, 1);
        list.performItemClick(null, 0, 0);
        assertEquals(KeyFingerActivity.class.getName(), TestBook.next(index).getComponent().getClassName());

        // This records a key entry as of now, so the next tap skips the key screens and opens the
        // entry.
        AppData.setLastKeyDate();
        list.performItemClick(null, 0, 0);
        assertEquals(PassInfoActivity.class.getName(), TestBook.next(index).getComponent().getClassName());
    }
}
