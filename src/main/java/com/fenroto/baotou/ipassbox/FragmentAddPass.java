/*
 * Form fragment for adding a password entry made of a description, a login name, the password and
 * a type chosen with radio buttons. On save it validates the inputs and recovers the user's key by
 * decrypting AppData's stored hex key with DES3Utils. It then encrypts the password with that key,
 * stores the hex ciphertext through DBHelp, clears the form and asks the hosting IndexActivity to
 * refresh. A touch listener on the password field switches between masked and plain text when the
 * right-hand eye icon is tapped.
 */
package com.fenroto.baotou.ipassbox;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.DES3Utils;
import com.fenroto.baotou.ipassbox.entity.AppData;

public class FragmentAddPass extends Fragment {
    EditText pname = null;
    EditText lname = null;
    EditText passTxt = null;
    Button addBtn = null;
    RadioGroup group = null;
    /**
     * Set to 0 or 1 by the radio group (rb1/rb2) and passed unchanged to addPass.
     */
    int passType = 0;
    /**
     * Starts masked and flips each time the eye icon is tapped.
     */
    boolean isHidePwd = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_addpass, null);
        initView(v);
        return v;
    }


    private void initView(View vv) {
        pname = (EditText) vv.findViewById(R.id.pname);
        lname = (EditText) vv.findViewById(R.id.lname);
        passTxt = (EditText) vv.findViewById(R.id.passTxt);
        addBtn = (Button) vv.findViewById(R.id.addBtn);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBHelp helper = DBHelp.newInstance(getActivity());
                String aPname = pname.getText().toString();

                String aPass = passTxt.getText().toString();


                // Only the description is required; the login name may be empty.
                if (aPname.isEmpty()) {
                    Toast.makeText(getActivity(), "密码说明不能空！", Toast.LENGTH_LONG).show();
                    return;
                }

                // Example: a 5-character password is rejected, while 6 or more characters pass.
                if (aPass.length() < 6) {
                    Toast.makeText(getActivity(), "建议密码长度大于等于6个字符！", Toast.LENGTH_LONG).show();
                    return;
                }

                //取得用户key
                byte[] myMsgArr = DES3Utils.decryptMode(DES3Utils.hexStringToBytes(AppData.getUserKey()) //用户密钥
                        , "");
                // A failed decryption gives null, which is mapped to an empty string so that the
                // length check below rejects it.
                String uKey = myMsgArr == null ? "" : new String(myMsgArr);
                // The decrypted key must be exactly 8 characters long; otherwise nothing is saved.
                if (uKey.length() != 8) {
                    Toast.makeText(getActivity(), "用户密钥数据错误，无法保存！", Toast.LENGTH_LONG).show();
                    return;
                }

                //加密密码
                byte[] secretArr = DES3Utils.encryptMode(aPass.getBytes(), uKey);
                // The ciphertext is kept as a hex string, and an empty one makes the save stop
                // below.
                String aPassCrypto = DES3Utils.byte2hex(secretArr);

                if (aPassCrypto.isEmpty()) {
                    Toast.makeText(getActivity(), "密码数据处理异常，无法保存！", Toast.LENGTH_LONG).show();
                    return;
                }


                // Only the encrypted hex string is stored, never the typed password.
                helper.addPass(aPname, lname.getText().toString(), aPassCrypto, passType);
                Toast.makeText(getActivity(), "密码添加成功,可以继续添加！", Toast.LENGTH_LONG).show();
                pname.setText("");
                lname.setText("");
                passTxt.setText("");
                helper.close();
                // The cast requires the host to be IndexActivity; refreshData is called on it
                // after the insert.
                IndexActivity parentActivity = (IndexActivity) getActivity();
                parentActivity.refreshData();

            }
        });

        group = (RadioGroup) vv.findViewById(R.id.rbGroup);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any other checked id leaves passType unchanged.
                if (checkedId == R.id.rb1) passType = 0;
                if (checkedId == R.id.rb2) passType = 1;
            }
        });


        //设置密码可视
        Drawable[] drawables = passTxt.getCompoundDrawables();
        // Requires the layout to give passTxt a right compound drawable, whose width sets the tap
        // area of the eye icon.
        final int eyeWidth = drawables[2].getBounds().width();
        final Drawable drawableEyeOpen = getResources().getDrawable(R.drawable.eye_open);
        // The open-eye drawable gets the same bounds, so swapping icons does not change the icon
        // area.
        drawableEyeOpen.setBounds(drawables[2].getBounds());

        passTxt.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Example: field width 600, icon width 48 and right padding 12 give a
                            // hit zone of x between 540 and 600 across the full height.
                            float et_pwdMinX = v.getWidth() - eyeWidth - passTxt.getPaddingRight();
                            float et_pwdMaxX = v.getWidth();
                            float et_pwdMinY = 0;
                            float et_pwdMaxY = v.getHeight();
                            float x = event.getX();
                            float y = event.getY();
                            //点击位置落在右侧眼睛图标上时切换明文/密文
                            if (x < et_pwdMaxX && x > et_pwdMinX && y > et_pwdMinY && y < et_pwdMaxY)
                            {
                                isHidePwd = !isHidePwd;
                                if (isHidePwd) {
                                    // The masked state restores the original right icon, and the
                                    // else branch shows the open eye with plain text.
                                    passTxt.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
                                    passTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                } else {
                                    passTxt.setCompoundDrawables(drawables[0], drawables[1], drawableEyeOpen, drawables[3]);
                                    passTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                }
                            }
                        }
                        // Returning false lets the EditText still handle the touch, so focus and
                        // cursor placement keep working.
                        return false;
                    }
                });

    }

}
