/*
 * Tests of the sync tab list, whose positions are 0 local backup, 1 local restore behind a confirm
 * dialog, 2 upload and 3 download, the last two only showing notices. A backup copies the database
 * file byte for byte to bakdata in the book folder. Restoring that copy after a delete brings the
 * row back and restarts at WelcomActivity. A restore with no backup file fails and leaves the user
 * row in place.
 */
package com.fenroto.baotou.ipassbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.fenroto.baotou.ipassbox.DB.DBHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Local backup and restore of the database, and the notices for upload and download. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataFragmentTest {

    @Test
    public void backupCopiesDatabaseAndRestoreBringsItBack() throws Exception {
        IndexActivity index = TestBook.loggedIn();
        DBHelp.newInstance(index).addPass("邮箱", "me", "00:11", 0);
        ListView sync = TestBook.tabList(index, SyncDataFragment.class, R.id.ll_meiyuan);

        sync.performItemClick(null, 0, 0);
        assertEquals("本地数据备份成功！", TestBook.toast());
        File db = index.getDatabasePath(DBHelp.DB_NAME);
        // The backup must match the live database file byte for byte.
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(new File(TestBook.bookDir(), "bakdata").toPath()));

        // Deleting the entry after the backup makes the restore visible through the row coming
        // back.
        DBHelp.newInstance(index).delPass("1");
        sync.performItemClick(null, 1, 1);
        AlertDialog ask = TestBook.dialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBook.idle();

        assertEquals("本地数据恢复成功，请重新进入系统使用！", TestBook.toast());
        // After a successful restore, the app starts over from the welcome page.
        assertEquals(WelcomActivity.class.getName(), TestBook.next(index).getComponent().getClassName());
        assertNotNull(DBHelp.newInstance(index).findPassById("1"));
    }

    @Test
    public void restoreCancelledAndUploadDownloadAreNotices() {
        IndexActivity index = TestBook.loggedIn();
        ListView sync = TestBook.tabList(index, SyncDataFragment.class, R.id.ll_meiyuan);

        sync.performItemClick(null, 1, 1);
        TestBook.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestBook.idle();
        assertEquals("取消了本地数据恢复！", TestBook.toast());
        // Cancelling starts no screen.
        assertNull(TestBook.next(index));
        sync.performItemClick(null, 1, 1);
        TestBook.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBook.idle();
        // freshDevice emptied the book folder and this test made no backup, so a confirmed restore
        // fails with error code 3.
        assertEquals("本地数据恢复失败，错误代码=3", TestBook.toast());
        // After the failed restore, user 1 is still there.
        assertNotNull(DBHelp.newInstance(index).FindUserById("1"));

        sync.performItemClick(null, 2, 2);
        assertEquals("上传数据功能待开发，敬请期待...", TestBook.toast());
        sync.performItemClick(null, 3, 3);
        assertEquals("下载数据功能待开发，敬请期待...", TestBook.toast());
    }
}
