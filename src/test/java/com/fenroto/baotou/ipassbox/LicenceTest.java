/*
 * Tests licensing: the trial status on the licence tab, where its buy buttons lead, the SMS
 * request that carries the application number, and the refusal of empty or wrong registration
 * codes. The registration flag in AppData drives the status texts. 10 comes from a login within
 * the trial, 11 means the trial is over, and -11 follows a rejected code. licencePage reaches the
 * tab by clicking ll_ketang.
 */
package com.fenroto.baotou.ipassbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.entity.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/** The licence page, the licence request by SMS and the registration code. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static IndexActivity licencePage(IndexActivity index) {
        index.findViewById(R.id.ll_ketang).performClick();
        TestBook.idle();
        return index;
    }

    @Test
    public void licencePageShowsTrialDaysLeftAndOpensBuyAndCode() {
        // Just after setup the trial is 20 days with all 20 remaining, and the application code
        // shown is 0.
        IndexActivity index = licencePage(TestBook.loggedIn());
        assertEquals("未授权，试用期内，申请代码=0", text(index, R.id.titleTxt));
        assertEquals("试用期限：20", text(index, R.id.monthsTxt));
        assertEquals("剩余天数：20", text(index, R.id.remainTxt));

        index.findViewById(R.id.buyBtn).performClick();
        assertEquals(LicenceActivity.class.getName(), TestBook.next(index).getComponent().getClassName());
        // The buy button finishes the main screen, so a new IndexActivity is built to test the
        // second button.
        assertTrue(index.isFinishing());
        IndexActivity again = licencePage(Robolectric.setupActivity(IndexActivity.class));
        again.findViewById(R.id.buyOkBtn).performClick();
        assertEquals(LicenceOkActivity.class.getName(), TestBook.next(again).getComponent().getClassName());
    }

    @Test
    public void licencePageShowsTrialOverAndIllegalCopy() {
        TestBook.loggedIn();
        // Setting the flag to 11 before the page is built is enough to show the overdue texts, so
        // the page reads the flag instead of recomputing from the install date.
        AppData.setRegFlag(11);
        IndexActivity over = licencePage(Robolectric.setupActivity(IndexActivity.class));
        assertEquals("未授权，试用期已超期", text(over, R.id.titleTxt));
        assertEquals("剩余天数：已超期使用", text(over, R.id.remainTxt));

        // Replacing the stored verification code with an invalid value makes the next login route
        // to LicenceActivity with the illegal-copy toast, and the licence tab then shows that
        // status.
        DBHelp.newInstance(over).SetSnVerCode("not-a-code");
        Intent next = TestBook.login(TestBook.NICK, TestBook.PASS);
        assertEquals(LicenceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("非法复制品，请停止侵权,请按系统提示注册使用！", TestBook.toast());
        IndexActivity copy = licencePage(Robolectric.setupActivity(IndexActivity.class));
        assertEquals("非法复制品", text(copy, R.id.titleTxt));
    }

    @Test
    public void requestShowsApplicationNumberAndIsSentBySms() {
        TestBook.freshDevice();
        LicenceActivity licence = Robolectric.setupActivity(LicenceActivity.class);
        // The application number is a fixed prefix joined to TestBook's device id. The same number
        // ends the SMS text below.
        assertEquals("您的申请编号为：pbYyb0-" + TestBook.DEVICE_ID, text(licence, R.id.saleTxt));
        assertTrue(text(licence, R.id.step3).startsWith("3、"));

        licence.findViewById(R.id.sendTxt).performClick();
        // The shadow SmsManager records the last message sent, so its recipient and text can be
        // checked without a real radio.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+8610000000000", sms.getDestinationAddress());
        assertEquals("我的申请单=pbYyb0-" + TestBook.DEVICE_ID, sms.getText());
        assertEquals("付款确认短信：发送完毕！", text(licence, R.id.sendStatus));
        assertEquals("申请授权短信发送完毕！", TestBook.toast());

        licence.findViewById(R.id.jumpBtn).performClick();
        assertEquals(LicenceOkActivity.class.getName(), TestBook.next(licence).getComponent().getClassName());
    }

    @Test
    public void emptyOrWrongRegistrationCodeIsRefused() {
        TestBook.loggedIn();
        LicenceOkActivity ok = Robolectric.setupActivity(LicenceOkActivity.class);
        EditText code = ok.findViewById(R.id.etRegCode);

        // With the field still empty, the request for a code is shown before any validation.
        ok.useBtnClicked(null);
        assertEquals("请输入注册码！", TestBook.toast());
        code.setText("1234-5678-9ABC");
        ok.useBtnClicked(null);
        assertEquals("注册码无效,请按系统提示注册使用！", TestBook.toast());
        // A wrong code sets the flag to -11, starts nothing and leaves user 1's stored
        // registration code null.
        assertEquals(-11, AppData.getRegFlag());
        assertNull(TestBook.next(ok));
        assertNull(DBHelp.newInstance(ok).FindUserById("1").getRegcode());
    }
}
