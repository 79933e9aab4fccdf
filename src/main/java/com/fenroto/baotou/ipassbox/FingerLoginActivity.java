/*
 * Runs fingerprint authentication on start through FingerprintUtil's callbacks, writing status
 * text to mfgMsg and showing a non-cancelable dialog whose five boxes are lit in turn by a Handler
 * loop. On success it loads user "1" from the database and copies its key and id into AppData. It
 * then sets a registration flag from the stored registration code, either as a trial limited by
 * days used or by comparing the code with a serial derived from an install code. That flag chooses
 * IndexActivity or LicenceActivity as the next screen, and passLogin offers a switch to
 * LoginActivity instead.
 */
package com.fenroto.baotou.ipassbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.DatetimeUtils;
import com.fenroto.baotou.ipassbox.dataCrypto.FingerprintUtil;
import com.fenroto.baotou.ipassbox.dataCrypto.TelephUtils;
import com.fenroto.baotou.ipassbox.entity.AppData;
import com.fenroto.baotou.ipassbox.entity.User;

public class FingerLoginActivity extends AppCompatActivity {

    /**
     * Status line that showToast writes to; callback messages appear here rather than as real
     * toasts.
     */
    TextView mfgMsg = null;
    DBHelp helper = null;
    Intent intent = null;
    /**
     * Five dialog indicator boxes filled by initView; the handler lights one at a time, indexed by
     * postion modulo 5.
     */
    TextView tv[] = new TextView[5];
    /**
     * Animation step counter, reset to 0 by initView each time a dialog is built.
     */
    private int postion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_finger_login);
        mfgMsg = (TextView) findViewById(R.id.fgMsg);

        fingerPrint();

    }

    /**
     * 指纹调用
     */
    public void fingerPrint() {
        FingerprintUtil.callFingerPrint(new FingerprintUtil.OnCallBackListenr() {
            // Kept so the error and success callbacks can dismiss the dialog created in
            // onAuthenticationStart; it is null until that callback runs.
            AlertDialog dialog;
            @Override
            public void onSupportFailed() {
                showToast("当前设备不支持指纹");
            }

            @Override
            public void onInsecurity() {
                showToast("当前设备未处于安全保护中");
            }

            @Override
            public void onEnrollFailed() {
                showToast("请到设置中设置指纹");
            }

            @Override
            public void onAuthenticationStart() {

                AlertDialog.Builder builder = new AlertDialog.Builder(FingerLoginActivity.this);
                View view = LayoutInflater.from(FingerLoginActivity.this).inflate(R.layout.fingerprint_dialog, null);
                // initView also posts the first animation message, so the highlight cycle starts
                // as the dialog is built.
                initView(view);
                builder.setView(view);
                // Not cancelable, so apart from an authentication result the Cancel button is the
                // only way out, and it stops both the animation and FingerprintUtil.
                builder.setCancelable(false);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing what==0 messages ends the self-reposting animation loop in
                        // handler.
                        handler.removeMessages(0);
                        FingerprintUtil.cancel();
                    }
                });
                dialog=builder.create();
                dialog.show();
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                showToast(errString.toString());
                // Dismiss and stop the animation only when a dialog exists and is showing; an
                // error before onAuthenticationStart leaves dialog null.
                if (dialog != null){
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        handler.removeMessages(0);
                    }
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A non-matching finger only updates the status text, and the dialog stays open.
                showToast("解锁失败");
            }


            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                showToast(helpString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                showToast("打开成功");
                if (dialog != null){
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        handler.removeMessages(0);
                    }
                }

                // Login runs only after the dialog and animation have been shut down.
                fingerLogin();
            }
        }, FingerLoginActivity.this);
    }

    /**
     * Looks up the fixed user id "1", copies its key and id into AppData, derives the registration
     * flag and then opens the screen that the flag selects.
     */
    private void fingerLogin() {

        //根据id查找用户信息
        helper = DBHelp.newInstance(this);
        String UserId = "1";
        User user =helper.FindUserById(UserId);
        // The helper is closed right after the lookup; only the returned User object is used
        // afterwards.
        helper.close();

        if(user==null)
        {
            showToast("用户信息获取错误！");
            return;
        }
        else{
            AppData.setUserKey(user.getUkey().toString()); //用户密钥
            AppData.setUserId(user.getUid() + "");

            // Reset before the checks so that a flag set earlier is replaced on every login.
            AppData.setRegFlag(0);
            String mNotice="";
            String mRegCode=user.getRegcode(); //用户注册码

            // A null code is treated as empty, which sends it down the trial path.
            if (mRegCode == null) mRegCode = "";
            if (mRegCode.isEmpty()) { //注册码是否为空，空为试用版
                long usingdays = DatetimeUtils.UsingDays(this);
                Log.i("wjm", "usingdays=" + usingdays);
                // Example: usingdays 20 still counts as trial (flag 10), while 21 sets flag 11 and
                // later routes to LicenceActivity.
                if (usingdays > 20) {
                    AppData.setRegFlag(11); //试用期已经过期
                    mNotice = "试用期已超期，请您及时注册！";
                } else {
                    mNotice = "试用期中，请您及时注册！";
                    AppData.setRegFlag(10); //试用期
                }
            } else { //正式版，验证序列号
                String lsCode = TelephUtils.GetInsVerCode(this); //安装编码
                // Without an install code the flag becomes -10 and the method returns without
                // starting any activity, so the user stays on this screen.
                if (lsCode == "") {
                    AppData.setRegFlag(-10); //标识验证错误
                    showToast("安装码获取错误,请确认是否在授权手机上使用！");
                    return;
                }
                // The expected serial is derived from the install code and must equal the stored
                // registration code exactly, meaning compareTo returns 0.
                String mCurSn = TelephUtils.GetSnVerCode(lsCode); //生成序列号
                if (mRegCode.compareTo(mCurSn) == 0) { //注册与生成的序列号比较
                    AppData.setRegFlag(6);
                } else {
                    AppData.setRegFlag(-11); //非法复制品
                    mNotice = "非法复制品，请停止侵权,请按系统提示注册使用！";
                }
            }

            // jj lies in 666..887, so i1 equals jj - 6 exactly once and the target intent is
            // chosen on that iteration; for jj=700 that happens at i1=694.
            int jj = (int) (Math.random() * 222 + 666);
            Log.i("mytest", "随机数jj=" + jj);
            for (int i1 = 0; i1 < jj; i1++) {
                int i2 = jj + 100 - i1 * 2;
                if (i1 == jj - 6) {
                    if (AppData.getRegFlag() == 6) { //正式版

                        intent = new Intent(this, IndexActivity.class);
                    }
                    else if (AppData.getRegFlag()==10){ //试用版
                        Toast.makeText(this, mNotice, Toast.LENGTH_LONG).show();
                        intent = new Intent(this, IndexActivity.class);
                    }
                    else {  //未注册
                        Toast.makeText(this, mNotice, Toast.LENGTH_LONG).show();
                        intent = new Intent(this, LicenceActivity.class);
                    }
                }
            }

            // Finishing removes this screen from the back stack, so Back does not return to
            // fingerprint login.
            startActivity(intent);
            finish();
        }

    }

    /**
     * Button handler that switches to password login and closes this screen.
     */
    public void passLogin(View view) {
        intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void initView(View view) {
        postion = 0;
        tv[0] = view.findViewById(R.id.tv_1);
        tv[1] = view.findViewById(R.id.tv_2);
        tv[2] = view.findViewById(R.id.tv_3);
        tv[3] = view.findViewById(R.id.tv_4);
        tv[4] = view.findViewById(R.id.tv_5);
        // The first step fires after 166 ms, and later steps follow every 100 ms from
        // handleMessage.
        handler.sendEmptyMessageDelayed(0, 166);
    }

    /**
     * Main-thread Handler that runs the indicator animation; each what==0 message lights one box
     * and reposts itself, so it keeps running until removeMessages(0) is called.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                // Example: postion 5 gives i 0, which clears tv[4] and lights tv[0]; postion 6
                // gives i 1, which lights tv[1] and clears tv[0].
                int i = postion % 5;
                if (i == 0) {
                    tv[4].setBackground(null);
                    tv[i].setBackgroundColor(getResources().getColor(R.color.colorAccent));
                } else {
                    tv[i].setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    tv[i - 1].setBackground(null);
                }
                postion++;
                handler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    /**
     * Only sets the status text; no Toast is displayed.
     */
    public void showToast(String name) {
        mfgMsg.setText(name);
    }
}
