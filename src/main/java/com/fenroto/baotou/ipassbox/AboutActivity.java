/*
 * Shows a title-less about screen whose return handler re-targets the intent that launched it to
 * IndexActivity, starts it and closes this screen.
 */
package com.fenroto.baotou.ipassbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

public class AboutActivity extends AppCompatActivity {
    /*
       关于系统
     */

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);

        intent= getIntent();

    }

    public void retMain(View view) {
        // Reuses the launch intent, so any extras it carried are passed on to IndexActivity.
        intent.setClass(this,IndexActivity.class);
        startActivity(intent);
        finish();
    }


}
