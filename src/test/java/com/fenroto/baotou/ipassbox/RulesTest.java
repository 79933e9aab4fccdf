/*
 * Tests of the rules the screens rest on. They cover DES3Utils encryption with its fallback key,
 * hex and MD5 helpers, and DatetimeUtils day counts with 666666 returned for an unreadable date or
 * an install date after today. They also cover DBHelp's passinfo rows, Cn2Spell pinyin sorting of
 * PassInfo, and how SideBar maps a touch height to a letter. The tests that depend on stored state
 * call TestBook.freshDevice first, which clears AppData and the book folder.
 */
package com.fenroto.baotou.ipassbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.DES3Utils;
import com.fenroto.baotou.ipassbox.dataCrypto.DatetimeUtils;
import com.fenroto.baotou.ipassbox.entity.PassInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules the screens rest on: encryption, dates and the trial, the database rows, sorting and the side bar. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void des3RoundTripWithUserKeyAndWrongKeyFails() {
        byte[] secret = DES3Utils.encryptMode("mail2026".getBytes(), TestBook.KEY);
        assertEquals("mail2026", new String(DES3Utils.decryptMode(secret, TestBook.KEY)));
        // Decrypting with the wrong key gives null instead of throwing.
        assertNull(DES3Utils.decryptMode(secret, "otherkey"));
        // a key that is not 8 characters long falls back to the built-in key, as for the stored user key
        byte[] stored = DES3Utils.encryptMode(TestBook.KEY.getBytes(), "");
        assertEquals(TestBook.KEY, new String(DES3Utils.decryptMode(stored, "short")));
    }

    @Test
    public void hexConversionsAndMd5() {
        // Output is uppercase, two digits per byte, joined by colons: 18 is 0x12 and -1 is FF.
        assertEquals("08:12:FF", DES3Utils.byte2hex(new byte[]{8, 18, -1}));
        // Lowercase input parses to the same bytes, and an empty string gives null instead of an
        // empty array.
        assertArrayEquals(new byte[]{8, 18, -1}, DES3Utils.hexStringToBytes("08:12:ff"));
        assertNull(DES3Utils.hexStringToBytes(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DES3Utils.md5("abc"));
        // An empty input gives an empty string, not the digest of zero bytes.
        assertEquals("", DES3Utils.md5(""));
    }

    @Test
    public void daysBetweenDatesAndUnreadableDate() {
        // The first date minus the second: January 1 to January 10 is 9 days.
        assertEquals(9, DatetimeUtils.diffDays("2026-01-10", "2026-01-01"));
        assertEquals(666666, DatetimeUtils.diffDays("2026-01-10", "not a date"));
    }

    @Test
    public void installDateAfterTodayCountsAsTrialOver() {
        TestBook.freshDevice();
        TestBook.setUp(TestBook.NICK, TestBook.PASS, TestBook.KEY);
        // Right after setup, the install date is today, so 0 days have been used.
        assertEquals(0, DatetimeUtils.UsingDays(RuntimeEnvironment.getApplication()));

        // A negative count moves the install date 5 days into the future, which yields the same
        // 666666 as an unreadable date.
        TestBook.installedDaysAgo(-5);
        assertEquals(666666, DatetimeUtils.UsingDays(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void passwordRowKeepsItsColumnsAndSuggestsChangeNinetyDaysOn() {
        DBHelp helper = DBHelp.newInstance(TestBook.freshDevice());
        helper.addPass("邮箱", "me", "00:11", 1);
        // On a fresh database, the first row gets id "1".
        PassInfo row = helper.findPassById("1");
        assertEquals("邮箱", row.getPname());
        assertEquals("me", row.getLname());
        assertEquals("00:11", row.getPassCrytoGraph());
        assertEquals(1, row.getTypeid());
        // Only the yyyy-MM-dd part is compared, so expdate sits exactly 90 days after passLastDate
        // whatever the time of day.
        assertEquals(90, DatetimeUtils.diffDays(row.getExpdate().substring(0, 10), row.getPassLastDate().substring(0, 10)));
        assertEquals(1, helper.updatePass("1", "邮箱2", "me2", "00:22"));
        assertEquals(1, helper.delPass("1"));
        // Once the row is gone, a second delete changes 0 rows.
        assertEquals(0, helper.delPass("1"));
        assertNull(helper.findPassById("1"));
    }

    @Test
    public void pinyinSortPutsNonLettersLast() {
        // Chinese becomes lowercase pinyin with no separators, while Latin letters and digits pass
        // through unchanged.
        assertEquals("zhifubaoABC1", Cn2Spell.getPinYin("支付宝ABC1"));
        List<PassInfo> list = new ArrayList<>();
        for (String name : new String[]{"163邮箱", "支付宝", "Apple", "绿洲"}) {
            list.add(new PassInfo(name, "x"));
        }
        Collections.sort(list);
        StringBuilder order = new StringBuilder();
        for (PassInfo p : list) {
            order.append(p.getFirstLetter()).append(p.getPname()).append(' ');
        }
        // A name that starts with a digit gets "#" as its first letter and sorts after every
        // letter.
        assertEquals("AApple L绿洲 Z支付宝 #163邮箱 ", order.toString());
    }

    @Test
    public void sideBarTouchPicksLetterUnderFinger() {
        SideBar bar = new SideBar(RuntimeEnvironment.getApplication(), null);
        // 270 px over 27 slots gives 10 px per slot.
        bar.layout(0, 0, 30, 270);
        List<String> picked = new ArrayList<>();
        bar.setOnStrSelectCallBack((index, letter) -> picked.add(index + letter));
        // y=1 falls in slot 0 (A), y=15 in slot 1 (B), y=265 in slot 26 (#), and y=300, below the
        // bar, picks nothing.
        for (float y : new float[]{1, 15, 265, 300}) {
            long now = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        assertEquals(List.of("0A", "1B", "26#"), picked);
    }
}
