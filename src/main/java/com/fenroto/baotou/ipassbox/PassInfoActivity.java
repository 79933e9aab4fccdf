/*
 * Shows one stored password entry, chosen by the "pid" extra, and lets the user reveal, re-encrypt
 * and update, or delete it. onCreate loads the row through bindPassData, which keeps the stored
 * hex ciphertext in oldPass and leaves the password field empty for a new value. seePass decrypts
 * oldPass for display only, while updatePass encrypts the typed text with the user key held by
 * AppData. Each way out, whether back, return, a successful save or a successful delete, goes
 * through retProc, which reports dataChanged to IndexActivity.
 */
package com.fenroto.baotou.ipassbox;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.DES3Utils;
import com.fenroto.baotou.ipassbox.entity.AppData;
import com.fenroto.baotou.ipassbox.entity.PassInfo;

public class PassInfoActivity extends AppCompatActivity {

    TextView tv = null;
    EditText pname = null;
    EditText lname = null;
    EditText passTxt = null;
    EditText confirmTxt = null;
    TextView passLastDate = null;
    TextView expireTxt = null;
    Intent intent = null;
    /**
     * Hex ciphertext of the loaded entry; it stays "" when no row was found, and seePass checks
     * for that.
     */
    String oldPass = "";
    /**
     * Flag passed back to IndexActivity: 0 means nothing was written, and 1 means an update or
     * delete was attempted.
     */
    int dataChanged = 0;

    DBHelp helper = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_passinfo);
        tv = (TextView) findViewById(R.id.tv_pid);
        intent = getIntent();
        // -1 is the default when the extra is absent, so bindPassData is skipped.
        int pid = intent.getIntExtra("pid", -1);
        String strPid = pid+"";
        // tv keeps the pid as text; updatePass and delPassBtn read it back from here as the row
        // key.
        tv.setText(strPid);

        if (pid != -1) {
            bindPassData(strPid);
        }
        // passTxt is only assigned when a row was found, so a missing pid or a missing row both
        // end here with an error toast and a return to the index.
        if (passTxt != null) {
            initEyes();
        }else{
            Toast.makeText(this, "获取密码数据失败！", Toast.LENGTH_LONG).show();
            retProc();
        }

    }

    private void bindPassData(String pid){
        // Kept in a field so updatePass, delPassBtn and onDestroy reuse this helper.
        helper = DBHelp.newInstance(this);
        PassInfo pi  = helper.findPassById(pid);
        if(pi != null){
            pname = (EditText) findViewById(R.id.pname);
            pname.setText(pi.getPname());

            lname = (EditText) findViewById(R.id.lname);
            lname.setText(pi.getLname());

            passTxt = (EditText) findViewById(R.id.passTxt);
            oldPass = pi.getPassCrytoGraph();

            passLastDate = (TextView) findViewById(R.id.passLastDate);
            passLastDate.setText("最后修改日期："+pi.getPassLastDate());

            expireTxt = (TextView) findViewById(R.id.passExpireDate);
            expireTxt.setText("建议修改日期："+pi.getExpdate());

            confirmTxt = (EditText) findViewById(R.id.confirmTxt);
            // The confirm field is hidden, so updatePass checks only passTxt.
            confirmTxt.setVisibility(View.GONE);

        }
    }

    public void seePass(View view){

        // A set key flag blocks viewing and leaves the screen.
        if(AppData.getKeyFlag() )
        {
            Toast.makeText(this, "密码数据过期失效，无法查看！", Toast.LENGTH_LONG).show();
            retProc();
            return;
        }

        if("".equals(oldPass))
        {
            Toast.makeText(this, "密码数据获取错误！", Toast.LENGTH_LONG).show();
        }else{
            // oldPass is hex text and must be turned back into bytes before decryption.
            byte[] secretArr = DES3Utils.hexStringToBytes(oldPass);
            String uKey = AppData.getLastKeyValue();
            if(uKey.isEmpty())
            {
                Toast.makeText(this, "用户密钥数据错误！", Toast.LENGTH_LONG).show();
            }else{
                byte[] myMsgArr = DES3Utils.decryptMode(secretArr, uKey);
                // A null result means the ciphertext and key did not match, or decryption failed.
                if (myMsgArr == null) {
                    Toast.makeText(this, "密码数据错误或密钥错误！", Toast.LENGTH_LONG).show();
                }else {
                    String rr = new String(myMsgArr);
                    Toast.makeText(this, "密码：" + rr, Toast.LENGTH_LONG).show();
                    // Runs only after a successful reveal.
                    AppData.setLastKeyDate();
                }
            }
        }
    }

    public void retMain(View view){
        retProc();
    }

    public void updatePass(View view){
        // Set before validation, so even a rejected save reports a change on the way out.
        dataChanged = 1;
        String uPid = tv.getText().toString();
        String uPname = pname.getText().toString();
        String uLname = lname.getText().toString();
        String uPass = passTxt.getText().toString();

        if(uPname.isEmpty() )
        {
            Toast.makeText(this, "密码说明不能空！", Toast.LENGTH_LONG).show();

        }else if( uPass.length() < 6 )
        {
            Toast.makeText(this, "建议密码长度大于等于6个字符！", Toast.LENGTH_LONG).show();

        }
        else{
            // The user key is stored encrypted; it is decrypted here with the "" key argument and
            // must come out as exactly 8 characters to be used.
            byte[]  myMsgArr = DES3Utils.decryptMode(DES3Utils.hexStringToBytes(AppData.getUserKey()), "");
            String uKey = myMsgArr == null ? "" : new String(myMsgArr);

            if(uKey.length() != 8)
            {
                Toast.makeText(this, "用户密钥数据错误，无法保存！", Toast.LENGTH_LONG).show();
                return;
            }

            byte[]  secretArr = DES3Utils.encryptMode(uPass.getBytes(), uKey);
            String uPassCrypto = DES3Utils.byte2hex(secretArr);


            // An empty hex string means encryption produced nothing usable.
            if(uPassCrypto.isEmpty())
            {
                Toast.makeText(this, "密码数据处理异常，无法保存！", Toast.LENGTH_LONG).show();
                return;
            }
            int  rr = helper.updatePass(uPid,uPname,uLname,uPassCrypto);
            // updatePass must report exactly one affected row; any other count is treated as
            // failure and the screen stays open.
            if (rr != 1) {
                Toast.makeText(this, "密码修改失败！", Toast.LENGTH_LONG).show();
            } else {
                retProc();
            }

        }
    }

    public void delPassBtn(View view){
        dataChanged = 1;
        String uPid = tv.getText().toString();

        // Same one-row rule as updatePass: only a count of 1 leaves the screen.
        int  rr = helper.delPass(uPid);
        if (rr != 1) {
            Toast.makeText(this, "密码信息删除失败！", Toast.LENGTH_LONG).show();
        } else {
            retProc();
        }
    }



    private void retProc()
    {
        // Reuses the launching intent, so its "pid" extra travels along with dataChanged.
        intent.putExtra("dataChanged", dataChanged);
        intent.setClass(PassInfoActivity.this, IndexActivity.class);
        startActivity(intent);
        finish();
    }
    //-----抓捕用户界面的触屏事件，手动处理 显示密码----------------------------------------

    boolean isHidePwd = true; // 记录密码默认是隐藏的
    /**
     * Assumes the layout gives passTxt a right compound drawable, index 2 in left, top, right,
     * bottom order; that closed-eye image sets the touch zone.
     */
    private void initEyes() {
        Drawable[] drawables = passTxt.getCompoundDrawables();//获取EditText所有的drawables
        //获取第2个drawable(右边)的宽度
        final int eyeWidth = drawables[2].getBounds().width();
        final Drawable drawableEyeOpen = ContextCompat.getDrawable(this, R.drawable.eye_open);//睁眼的图片
        //确保drawableEyeOpen图片宽高的设置，防止尺寸不对被压缩
        drawableEyeOpen.setBounds(drawables[2].getBounds());
        passTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: width 600, eyeWidth 48, paddingRight 16 gives a hit zone of x
                    // between 536 and 600.
                    float et_pwdMinX = v.getWidth() - eyeWidth - passTxt.getPaddingRight(); //能触摸到图片的EditText左边起始位置坐标
                    float et_pwdMaxX = v.getWidth(); //能触摸到图片的EditText右边结束的位置坐标
                    float et_pwdMinY = 0;//能触摸到图片的EditText上边起始位置坐标
                    float et_pwdMaxY = v.getHeight();//能触摸到图片的EditText下边结束的位置坐标
                    float x = event.getX();
                    float y = event.getY();
                    if (x < et_pwdMaxX && x > et_pwdMinX && y > et_pwdMinY && y < et_pwdMaxY) {//在眼睛范围内触发
                        isHidePwd = !isHidePwd;
                        if (isHidePwd) {

                            passTxt.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);//隐藏密码
                            passTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        } else {

                            passTxt.setCompoundDrawables(drawables[0], drawables[1], drawableEyeOpen, drawables[3]);//显示密码
                            passTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // helper is null when no pid was passed, because bindPassData never ran.
        if (helper != null) {
            helper.close();
        }
        helper = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through retProc so IndexActivity still receives dataChanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            retProc();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
