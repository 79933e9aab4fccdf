/*
 * Checks a registration code typed by the user against one derived from the device:
 * TelephUtils.GetInsVerCode gives an install code and GetSnVerCode turns it into the expected
 * code. An exact match sets AppData's registration flag to 6 and stores the code through DBHelp.
 * After a successful store, an SMS with the sale id and IMEI can go to AppData's sale phone
 * number, and the user is sent to LoginActivity; failures set the flag to -10 or -11 and show a
 * message.
 */
package com.fenroto.baotou.ipassbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.TelephUtils;
import com.fenroto.baotou.ipassbox.entity.AppData;

import java.util.ArrayList;

public class LicenceOkActivity extends AppCompatActivity {

    DBHelp helper=null;
    EditText etRegCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_licence_ok);
        etRegCode=(EditText)findViewById(R.id.etRegCode);
    }

    public void useBtnClicked(View view){
        String etSN=etRegCode.getText().toString();
        // An empty field is rejected before any code is derived, and the registration flag is left
        // unchanged.
        if(etSN.isEmpty()){
            Toast.makeText(this,"请输入注册码！", Toast.LENGTH_LONG).show();
        }else {

            String lsCode=TelephUtils.GetInsVerCode(this);
            if(lsCode=="") {
                AppData.setRegFlag(-10);
                Toast.makeText(this, "安装码获取错误,请确认是否在授权手机上使用！", Toast.LENGTH_LONG).show();
            }
            else {

                String mCurSn= TelephUtils.GetSnVerCode(lsCode);

                // compareTo returning 0 means the typed code equals the expected one exactly,
                // character by character and case-sensitive.
                if (etSN.compareTo(mCurSn)==0) {

                        // The flag is set to 6 before the database write, so it remains 6 even
                        // when the write below does not return 1.
                        AppData.setRegFlag(6);

                        if (SetSnVerCode(etSN)==1) {
                            if (AppData.getSaleId()!="0") {
                                String mIMEI = TelephUtils.getIMEI(this);
                                if (mIMEI == null) mIMEI = "0123456789ABCDEF";
                                SmsManager manager = SmsManager.getDefault();
                                String msg="有人安装了你的密码本软件并申请购买，编号为pb" + AppData.getSaleId() + "-" + mIMEI+",妥善保管申请单编号以便与公司核对，以实际付款为准！";

                                ArrayList<String> list2 = manager.divideMessage(msg);
                                for (String text2 : list2) {
                                    manager.sendTextMessage(AppData.getSaleTel(), null, text2, null, null);
                                }
                            }

                            Toast.makeText(this, "注册成功！", Toast.LENGTH_LONG).show();

                            // A new intent is used here, so no extras from the intent this screen
                            // received reach LoginActivity.
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            Toast.makeText(this, "注册码写入失败！", Toast.LENGTH_LONG).show();
                        }

                }else{
                    AppData.setRegFlag(-11);
                    Toast.makeText(this,"注册码无效,请按系统提示注册使用！", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Opens DBHelp, writes the code and closes the helper on every call; the caller treats a
     * result of 1 as success.
     */
    private int SetSnVerCode(String pRegCode){
        int rr;
        helper=DBHelp.newInstance(this);
        rr=helper.SetSnVerCode(pRegCode);
        helper.close();

        return rr;
    }

}
