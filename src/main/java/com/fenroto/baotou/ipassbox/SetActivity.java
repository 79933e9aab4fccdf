/*
 * First-time setup form that takes a notebook nickname, a login password and an 8-character key,
 * then stores them and moves on to LoginActivity. btnOkClick validates in a fixed order, stores an
 * MD5 hash of the password, and stores the key and a datetime-based id as hex ciphertext made with
 * the "" key argument. It writes the user and login rows through DBHelp before creating the
 * directory and info files with FileUtils. initEyes adds show/hide eye toggles to the password and
 * key fields.
 */
package com.fenroto.baotou.ipassbox;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.DES3Utils;
import com.fenroto.baotou.ipassbox.dataCrypto.DatetimeUtils;
import com.fenroto.baotou.ipassbox.dataCrypto.FileUtils;

public class SetActivity extends AppCompatActivity {
    EditText mloginText = null;
    EditText mpassText = null;
    EditText mkeyText = null;

    Button mbtnOk = null;
    Button mbtnCance = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        mloginText = (EditText) findViewById(R.id.loginText);
        mpassText = (EditText) findViewById(R.id.passText);
        mkeyText = (EditText) findViewById(R.id.keyText);

        mbtnOk = (Button) findViewById(R.id.btnOk);
        mbtnCance = (Button) findViewById(R.id.btnCancel);
        initEyes();
    }

    public void btnOkClick(View view){

        String aUname = mloginText.getText().toString();
        String aPassStr = mpassText.getText().toString();
        String aUkeyStr = mkeyText.getText().toString();

        if(aUname.isEmpty() )
        {
            Toast.makeText(this, "密码本昵称不能空！", Toast.LENGTH_LONG).show();
            return;
        }

        // Example: "12345" has length 5 and is rejected.
        if( aPassStr.length() < 6 )
        {
            Toast.makeText(this, "建议密码长度大于等于6个字符！", Toast.LENGTH_LONG).show();
            return;
        }

        // The key must be exactly 8 characters; updatePass in PassInfoActivity later rejects a
        // decrypted key of any other length.
        if( aUkeyStr.length() != 8 )
        {
            Toast.makeText(this, "密钥长度必须等于8个字符！", Toast.LENGTH_LONG).show();
            return;
        }

        // Given the length rules above, the key and password can only be equal when the password
        // is also 8 characters.
        if( aUkeyStr.compareTo(aPassStr) == 0 )
        {
            Toast.makeText(this, "密钥和密码不能相同设置！", Toast.LENGTH_LONG).show();
            return;
        }

        // Only an MD5 digest of the password is kept, not the text itself.
        String aUpass = DES3Utils.md5(aPassStr);

        byte[]  UkeyArr = DES3Utils.encryptMode(aUkeyStr.getBytes(), "");
        String aUkey = DES3Utils.byte2hex(UkeyArr);

        String cd = DatetimeUtils.CurrentDatetime();
        // The current datetime, encrypted and hex-encoded, serves as the id written to both the
        // database and the files.
        byte[]  idArr = DES3Utils.encryptMode(cd.getBytes(), "");
        String idStr = DES3Utils.byte2hex(idArr);

        // 保存用户信息-------------------
        DBHelp  helper  = DBHelp.newInstance(this);
        // Rows are written before the file steps, so a later file error leaves these rows saved.
        helper.addUser(aUname, aUpass, aUkey, idStr);
        // 保存登陆信息-------------------
        helper.addUlog(idStr);

        helper.close();


        boolean  md = FileUtils.makedir();
        if(!md)
        {
            Toast.makeText(this, "无法设置信息--错误代码002!", Toast.LENGTH_LONG).show();
        }else{
            int fw = FileUtils.writeInsfile(idStr);
            // writeLastFile runs only when writeInsfile returns 66, and it writes the same id as
            // the ulog row.
            if( fw == 66 ) FileUtils.writeLastFile(idStr); // 与数据库ulog的lastdate一致
            // Only -1 counts as a failure here; any other return value, 66 included, moves on to
            // login.
            if( fw == -1 )
            {
                Toast.makeText(this, "无法设置信息--错误代码003!", Toast.LENGTH_LONG).show();
            }else{
                Intent  intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    public void btnCancelClick(View view){
        finish();
    }

    //-----抓捕用户界面的触屏事件，手动处理 显示密码----------------------------------------

    boolean isHidePwd = true; // 记录密码默认是隐藏的
    boolean isHideKey = true; // 记录密钥默认是隐藏的
    /**
     * Both fields must have a right compound drawable in the layout; the open-eye image is sized
     * from the password field's right drawable.
     */
    private void initEyes() {
        Drawable[] drawables = mpassText.getCompoundDrawables();//获取EditText所有的drawables
        //获取第2个drawable(右边)的宽度
        final int eyeWidth = drawables[2].getBounds().width();
        final Drawable drawableEyeOpen = ContextCompat.getDrawable(this, R.drawable.eye_open);//睁眼的图片
        //确保drawableEyeOpen图片宽高的设置，防止尺寸不对被压缩
        drawableEyeOpen.setBounds(drawables[2].getBounds());
        mpassText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float et_pwdMinX = v.getWidth() - eyeWidth - mpassText.getPaddingRight(); //能触摸到图片的EditText左边起始位置坐标
                    float et_pwdMaxX = v.getWidth(); //能触摸到图片的EditText右边结束的位置坐标
                    float et_pwdMinY = 0;//能触摸到图片的EditText上边起始位置坐标
                    float et_pwdMaxY = v.getHeight();//能触摸到图片的EditText下边结束的位置坐标
                    float x = event.getX();
                    float y = event.getY();
                    if (x < et_pwdMaxX && x > et_pwdMinX && y > et_pwdMinY && y < et_pwdMaxY) {//在眼睛范围内触发
                        isHidePwd = !isHidePwd;
                        if (isHidePwd) {

                            mpassText.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);//隐藏密码
                            mpassText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        } else {

                            mpassText.setCompoundDrawables(drawables[0], drawables[1], drawableEyeOpen, drawables[3]);//显示密码
                            mpassText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                    }
                }
                // Returning false keeps normal EditText touch handling such as focus and cursor
                // placement.
                return false;
            }
        });

        // The key field keeps its own drawables and its own isHideKey flag, so its visibility
        // toggles apart from the password field.
        final Drawable[] drawableskey = mkeyText.getCompoundDrawables();//获取EditText所有的drawables
        //获取第2个drawable(右边)的宽度
        final int keyWidth = drawableskey[2].getBounds().width();

        mkeyText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float et_pwdMinX = v.getWidth() - eyeWidth - mpassText.getPaddingRight(); //能触摸到图片的EditText左边起始位置坐标
                    float et_pwdMaxX = v.getWidth(); //能触摸到图片的EditText右边结束的位置坐标
                    float et_pwdMinY = 0;//能触摸到图片的EditText上边起始位置坐标
                    float et_pwdMaxY = v.getHeight();//能触摸到图片的EditText下边结束的位置坐标
                    float x = event.getX();
                    float y = event.getY();
                    if (x < et_pwdMaxX && x > et_pwdMinX && y > et_pwdMinY && y < et_pwdMaxY) {//在眼睛范围内触发
                        // The open-eye drawable is shared with the password field, so the key
                        // field shows the same image at the same bounds.
                        isHideKey = !isHideKey;
                        if (isHideKey) {

                            mkeyText.setCompoundDrawables(drawableskey[0], drawableskey[1], drawableskey[2], drawableskey[3]);//隐藏密钥
                            mkeyText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        } else {

                            mkeyText.setCompoundDrawables(drawableskey[0], drawableskey[1], drawableEyeOpen, drawableskey[3]);//显示密钥
                            mkeyText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                    }
                }
                return false;
            }
        });

    }
}
