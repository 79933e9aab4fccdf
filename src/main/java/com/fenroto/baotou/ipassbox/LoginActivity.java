/*
 * Checks the entered nickname and password against the database, works out the registration state
 * and opens the next screen. It also offers a password reset that is unlocked by a fingerprint.
 * clickLogin hashes the password with md5, looks up the user, stores the user key, the id and a
 * registration flag in AppData, then starts IndexActivity or LicenceActivity and finishes itself.
 * forgetPass starts fingerprint authentication, whose dialog runs a five-cell highlight animation
 * driven by handler, and a successful match opens changePassDialog. The tv array and postion are
 * shared between initView and the handler.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.DES3Utils;
import com.fenroto.baotou.ipassbox.dataCrypto.DatetimeUtils;
import com.fenroto.baotou.ipassbox.dataCrypto.FingerprintUtil;
import com.fenroto.baotou.ipassbox.dataCrypto.TelephUtils;
import com.fenroto.baotou.ipassbox.entity.AppData;
import com.fenroto.baotou.ipassbox.entity.User;

public class LoginActivity extends AppCompatActivity {
    EditText mName,mPass;
    Button btnLogin=null;
    DBHelp helper = null;


    /**
     * These are the five highlight cells of the fingerprint dialog, filled by initView. postion
     * counts animation steps and is reset to 0 there.
     */
    TextView[] tv=new TextView[5];
    private int postion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        btnLogin = (Button)findViewById(R.id.btnLogin);
        mName=(EditText) findViewById(R.id.txtName);
        mPass=(EditText)findViewById(R.id.txtPass);
    }

    public void clickLogin(View view) {
        String un=mName.getText().toString().trim();
        String pw=mPass.getText().toString().trim();
        if(un.isEmpty()) {
            Toast.makeText(this,"请输入密码本昵称！",Toast.LENGTH_LONG).show();
        }
        else if(pw.isEmpty()) {
            Toast.makeText(this,"请输入打开密码本密码！",Toast.LENGTH_LONG).show();
        }
        else {
            // Stored passwords are md5 hashes, so the input is hashed before the lookup.
            // changePassDialog stores new passwords in the same form.
            pw=DES3Utils.md5(pw);
            helper = DBHelp.newInstance(this);
            User user = helper.userLogin(un, pw);
            // The helper is closed right after the query. user is null when the nickname or the
            // hash does not match.
            helper.close();
            if(user==null) {
                Toast.makeText(this,"保管箱昵称或打开密码错误！",Toast.LENGTH_LONG).show();
            }
            else {
                AppData.setUserKey(user.getUkey().toString());
                AppData.setUserId(""+user.getUid());
                //未注册授权
                AppData.setRegFlag(0);
                String mNotice="";
                //判断用户是否已被授权
                String mRegCode=user.getRegcode();
                // A missing registration code is treated like an empty one and selects the trial
                // branch: more than 20 days of use gives flag 11, and 20 or fewer gives 10.
                if(mRegCode==null) {  mRegCode="";}
                if (mRegCode.isEmpty()) {
                    if (DatetimeUtils.UsingDays(this) > 20) {
                        //超期
                        AppData.setRegFlag(11);
                        mNotice = "试用期已超期，请您及时注册！";
                    } else {
                        mNotice = "试用期中，请您及时注册！";
                        AppData.setRegFlag(10);
                    }
                }
                else {
                    //已授权，校验安装码
                    String lsCode= TelephUtils.GetInsVerCode(this);
                    // An empty install code sets flag -10 and returns without starting any screen,
                    // so the user stays on the login form.
                    if("".equals(lsCode)) {
                        AppData.setRegFlag(-10);
                        Toast.makeText(this,"安装码获取错误,请确认是否在授权手机上使用！",Toast.LENGTH_LONG).show();
                        return;
                    }
                    String mCurSn=TelephUtils.GetSnVerCode(lsCode);
                    // The stored code must exactly equal the code derived from this device's
                    // install code. Equality gives flag 6, and anything else gives -11.
                    if (mRegCode.compareTo(mCurSn) == 0) {
                        //正常授权
                        AppData.setRegFlag(6);
                    } else {
                        //非法复制品
                        AppData.setRegFlag(-11);
                        mNotice = "非法复制品，请停止侵权,请按系统提示注册使用！";
                    }
                }
                Intent intent=null;
                // jj is a random count from 666 to 887. The loop picks the target intent exactly
                // once, at i == jj - 6, which is always reached because jj is at least 666. For
                // example, jj = 700 picks it at i = 694.
                int jj=(int)(Math.random()*222)+666 ;
                Log.i("mytest","随机数jj="+ jj);
                for (int i=0;i<jj;i++){
                    int step=jj+100-i*2;

                    if(i==jj-6) {
                        // Flag 6 goes straight to IndexActivity. Flag 10 goes there after showing
                        // the trial notice. Flags 11 and -11 show their notice and go to
                        // LicenceActivity.
                        if (AppData.getRegFlag() == 6) {
                            intent = new Intent(this, IndexActivity.class);
                        }
                        else if(AppData.getRegFlag() == 10){
                            Toast.makeText(this, mNotice, Toast.LENGTH_LONG).show();
                            intent = new Intent(this, IndexActivity.class);
                        }
                        else {
                            Toast.makeText(this, mNotice, Toast.LENGTH_LONG).show();
                            intent = new Intent(this, LicenceActivity.class);
                        }
                    }
                }
                    // Every flag that reaches this point has had its intent set by the loop.
                    // Finishing keeps the login screen off the back stack.
                    startActivity(intent);
                    finish();
            }
        }
    }

    /**
     * Password recovery goes through fingerprint authentication instead of the old password, and a
     * match leads to changePassDialog.
     */
    public void forgetPass(View view) {
        fingerPrint();
    }
    //指纹
    public void fingerPrint() {
        FingerprintUtil.callFingerPrint(new FingerprintUtil.OnCallBackListenr() {
            AlertDialog alertDialog;
            @Override
            public void onSupportFailed() {
                showToast("当前设备不支持指纹");
            }

            @Override
            public void onInsecurity() {
                showToast( "当前设备未处于安全保护中");
            }

            @Override
            public void onEnrollFailed() {
                showToast("请到设置中设置指纹");
            }

            @Override
            public void onAuthenticationStart() {
                // The dialog cannot be dismissed by touching outside it. Cancel stops the
                // animation messages and cancels the fingerprint request.
                AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
                View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.fingerprint_dialog, null);
                initView(view);
                dialog.setView(view);
                dialog.setCancelable(false);
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.removeMessages(0);
                        FingerprintUtil.cancel();
                    }
                });
                alertDialog = dialog.create();
                alertDialog.show();
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                showToast(errString.toString());
                // On error the dialog is closed and pending animation messages are removed;
                // otherwise the handler would keep repainting cells of a closed dialog.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    handler.removeMessages(0);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A single failed match only shows a toast, and the dialog stays open for another
                // attempt.
                showToast("指纹识别认证失败！");
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                showToast(helpString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                showToast("指纹识别认证成功！");
                // The dialog is closed and the animation stopped before the new-password dialog
                // replaces it.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    handler.removeMessages(0);
                }
                changePassDialog();
            }
        }, this);
    }

    //更换新密码
    private void changePassDialog() {
        final EditText newPassTxt= new EditText(this);

        newPassTxt.setHint("请重新设置新的密码");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);  //参数this为上下文对象
        builder.setTitle("设置新密码").setIcon(R.drawable.user32).setView(newPassTxt).setMessage("确定设置新密码吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DBHelp helper = DBHelp.newInstance(LoginActivity.this);
                String newPassStr=newPassTxt.getText().toString();
                // New passwords shorter than 6 characters are refused with a toast, nothing is
                // written, and the helper is still closed.
                if(newPassStr.length()<6) {
                    Toast.makeText(LoginActivity.this,"建议密码长度大于等于6个字符！",Toast.LENGTH_LONG).show();
                    helper.close();
                }
                else {
                    newPassStr= DES3Utils.md5(newPassStr);
                    // ResetPass receives only the hash and no user id. A return of exactly 1
                    // counts as success, and any other value as failure.
                    int rr = helper.ResetPass(newPassStr);
                    helper.close();
                    if (rr != 1) {
                        Toast.makeText(LoginActivity.this,"重新设置密码失败！",Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(LoginActivity.this,"重新设置修改密码成功！",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        builder.setNegativeButton(" 取消",null);
        //参数都设置完成了，创建并显示出来
        builder.show();
    }

    /**
     * Runs each time the fingerprint dialog is built. It rebinds the cells to the new view,
     * restarts the count and schedules the first step after 166 ms.
     */
    private void initView(View view) {
        postion = 0;
        tv[0] = (TextView) view.findViewById(R.id.tv_1);
        tv[1] = (TextView) view.findViewById(R.id.tv_2);
        tv[2] = (TextView) view.findViewById(R.id.tv_3);
        tv[3] = (TextView) view.findViewById(R.id.tv_4);
        tv[4] = (TextView) view.findViewById(R.id.tv_5);
        handler.sendEmptyMessageDelayed(0, 166);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each step lights cell postion % 5 and clears the one before it, wrapping from tv[4]
            // back to tv[0]. For example, postion 7 lights tv[2] and clears tv[1]. The handler
            // then reposts itself every 100 ms until removeMessages(0) is called.
            if (msg.what == 0) {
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
     * Short toast used by the fingerprint callbacks.
     */
    public void showToast(String name) {
        Toast.makeText(LoginActivity.this, name, Toast.LENGTH_SHORT).show();
    }
}
