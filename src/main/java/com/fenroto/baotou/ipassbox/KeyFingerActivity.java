/*
 * Gets the stored user key through fingerprint authentication so the user need not type it.
 * onCreate starts FingerprintUtil.callFingerPrint with a listener; when authentication starts, a
 * dialog that cannot be dismissed by tapping outside is shown while handler cycles a highlight
 * across five cells. On success fingerKey decrypts AppData's user key and, if it has 8 characters,
 * stores it as KeyActivity does and forwards the incoming intent to PassInfoActivity. clickOkBtn
 * falls back to typed entry in KeyActivity, and status texts go into mfgMsg.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroto.baotou.ipassbox.dataCrypto.DES3Utils;
import com.fenroto.baotou.ipassbox.dataCrypto.FingerprintUtil;
import com.fenroto.baotou.ipassbox.entity.AppData;

public class KeyFingerActivity extends AppCompatActivity {
    Intent intent;

    TextView mfgMsg=null;
    // Moves the highlight across the five progress cells while waiting for a fingerprint
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // postion counts ticks, and its remainder picks the cell: for postion 7, i is 2,
                // so cell 2 is lit and cell 1 cleared; for postion 10, i is 0, so cell 4 is
                // cleared as the highlight wraps back to cell 0.
                int i = postion % 5;
                if (i == 0) {
                    tv[4].setBackground(null);
                    tv[i].setBackgroundColor(getResources().getColor(R.color.colorAccent));
                } else {
                    tv[i].setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    tv[i - 1].setBackground(null);
                }
                postion++;
                // Each tick queues the next one 100 ms later, so the animation loops until message
                // 0 is removed on cancel, error or success.
                handler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };
    /**
     * Filled by initView when the dialog is inflated; the handler reads these cells, and initView
     * posts the first tick only after filling them.
     */
    TextView tv[] = new TextView[5];
    private int postion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_key_finger);

        mfgMsg=(TextView)findViewById(R.id.keyfgMsg);
        intent=getIntent();
        fingerPrintKey();
    }

    public void fingerPrintKey() {
        FingerprintUtil.callFingerPrint(new FingerprintUtil.OnCallBackListenr() {
            // Holds the dialog created in onAuthenticationStart so the error and success callbacks
            // can close it.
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
                final AlertDialog.Builder builder = new AlertDialog.Builder(KeyFingerActivity.this);
                View view = LayoutInflater.from(KeyFingerActivity.this).inflate(R.layout.fingerprint_dialog, null);
                initView(view);
                builder.setView(view);
                builder.setCancelable(false);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling stops the animation and cancels the fingerprint request that
                        // is still running.
                        handler.removeMessages(0);
                        FingerprintUtil.cancel();
                    }
                });
                dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                showToast(errString.toString());
                // The dialog is closed only on an error or on success; onAuthenticationFailed
                // leaves it open, so another finger can be tried.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    handler.removeMessages(0);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                showToast("指纹识别失败！");
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                showToast(helpString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                showToast("指纹获取密钥成功！");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    handler.removeMessages(0);
                }
                fingerKey();
            }
        }, this);
    }

    private void fingerKey(){
        // The hex string of the user key from AppData is turned into bytes and decrypted; a null
        // result becomes an empty string, which fails the 8-character check below.
        byte[] myMsgArr=DES3Utils.decryptMode(DES3Utils.hexStringToBytes(AppData.getUserKey()),"");
        // new String without a charset decodes the bytes with the platform default charset.
        String uKey=myMsgArr == null ? "" : new String(myMsgArr);

        if (uKey.length()!=8){
            Toast.makeText(this,"用户密钥数据错误！", Toast.LENGTH_LONG).show();
        }else {
            AppData.setLastKeyValue(uKey);
            AppData.setLastKeyDate();
            intent.setClass(this, PassInfoActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void clickOkBtn(View view){
        // Switches to typed key entry, carrying the same intent and its extras to KeyActivity.
        intent.setClass(this, KeyActivity.class);
        startActivity(intent);
        finish();
    }

    public void clickCancleBtn(View view){
        finish();
    }


    /**
     * Resets postion so every time the dialog opens the highlight starts at cell 0, and posts the
     * first tick after 166 ms.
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

    /**
     * Writes the message into the mfgMsg text view on this screen; no Toast is shown.
     */
    public void showToast(String name) {
        mfgMsg.setText(name);
    }
}
