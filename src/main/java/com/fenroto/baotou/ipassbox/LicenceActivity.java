/*
 * Shows the steps for applying for a licence: it builds an application number from AppData's sale
 * id and the device IMEI, shows it in saleTxt, and colors key phrases of the step texts red.
 * sendIMEI sends that application text by SMS to a fixed number, and jumpBtnClicked moves on to
 * LicenceOkActivity to enter the registration code. The SMS body is strIMEI as completed in
 * onCreate, so sendIMEI relies on onCreate having run.
 */
package com.fenroto.baotou.ipassbox;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroto.baotou.ipassbox.dataCrypto.TelephUtils;
import com.fenroto.baotou.ipassbox.entity.AppData;

import java.util.ArrayList;

public class LicenceActivity extends AppCompatActivity {
    /**
     * This initializer runs when the activity object is constructed, before onCreate, which
     * appends the IMEI to it.
     */
    String strIMEI="我的申请单=pbYyb"+AppData.getSaleId()+"-";
    TextView sendTxt=null;
    TextView saleTxt=null;
    TextView statusTxt=null;
    TextView step3Txt=null;
    TextView jumpBtn=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_licence);
        sendTxt=(TextView)findViewById(R.id.sendTxt);
        saleTxt=(TextView)findViewById(R.id.saleTxt);
        statusTxt=(TextView)findViewById(R.id.sendStatus);
        step3Txt=(TextView)findViewById(R.id.step3);
        jumpBtn=(TextView)findViewById(R.id.jumpBtn);

        String mIMEI= TelephUtils.getIMEI(this);
        // A null IMEI is replaced by a fixed 16-character string, so the message and the displayed
        // number never contain the text null.
        if (mIMEI==null) mIMEI="0123456789ABCDEF";
        strIMEI=strIMEI+mIMEI;
        saleTxt.setText("您的申请编号为：pbYyb"+AppData.getSaleId()+"-"+mIMEI);

        SpannableString spannableString3 = new SpannableString("3、在微信支付画面中，切记点击 添加留言 按钮，留言信息中输入需要授权的手机号码,用于确认付款信息，并完成付款！");
        // Characters at indices 11 to 22 are colored red; the exclusive flags keep text later
        // inserted at either edge of that range uncolored.
        spannableString3.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),11,23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        step3Txt.setText(spannableString3);

        SpannableString spannableString4 = new SpannableString("4、完成微信付款，点击这里 自动发送申请授权短信！");
        spannableString4.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),9,13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendTxt.setText(spannableString4);

        SpannableString spannableString6 = new SpannableString("6、用户收到公司发送的注册码短信，点击这里 完成注册。");
        spannableString6.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),17,21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        jumpBtn.setText(spannableString6);

    }


    public void sendIMEI(View view){
        String phone="+8610000000000";
        SmsManager manager=SmsManager.getDefault();

        // divideMessage splits a text too long for one SMS into parts, and each part is sent as
        // its own message.
        ArrayList<String> list=manager.divideMessage(strIMEI);

        for (String text:list){
            // No sent or delivery intents are passed, so the status text below is set as soon as
            // the sends are requested.
            manager.sendTextMessage(phone,null,text,null,null);
        }
        statusTxt.setText("付款确认短信：发送完毕！");
        Toast.makeText(getApplicationContext(),"申请授权短信发送完毕！",Toast.LENGTH_SHORT).show();
    }

    public void jumpBtnClicked(View view){
        // Forwards the received intent, with its extras, to LicenceOkActivity and closes this
        // screen.
        Intent intent=getIntent();
        intent.setClass(this, LicenceOkActivity.class);
        startActivity(intent);
        finish();
    }

}
