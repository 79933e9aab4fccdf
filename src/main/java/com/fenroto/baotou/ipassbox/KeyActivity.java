/*
 * Asks the user for an 8-character key, saves it together with the current date in AppData, and
 * passes the intent it was started with on to PassInfoActivity, so the caller's extras reach that
 * screen.
 */
package com.fenroto.baotou.ipassbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fenroto.baotou.ipassbox.entity.AppData;

public class KeyActivity extends AppCompatActivity {
    EditText mKeyValue=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.activity_key);
        mKeyValue=(EditText)findViewById(R.id.KeyText);
   }

    private void setKey(){
        String kv=mKeyValue.getText().toString();
        // Only the length is checked: 7 or 9 characters show the warning and keep the user on this
        // screen, while any 8 characters are accepted.
        if (kv.length()!=8){
            Toast.makeText(this,"密码长度必须等于8个字符！", Toast.LENGTH_LONG).show();
        }else {
            AppData.setLastKeyValue(kv);
            AppData.setLastKeyDate();

            // The received intent is retargeted and reused instead of creating a new one, so all
            // of its extras travel on.
            Intent intent=getIntent();
            intent.setClass(this, PassInfoActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void clickOkBtn(View view){
        setKey();
    }

    public void clickCancleBtn(View view){
        finish();
    }
}
