/*
 * Startup gate that checks the storage-write, phone-state and SMS permissions, asks for any that
 * are missing and forwards to the next screen once all three are granted. Three boolean flags hold
 * the per-permission state and are updated both by checkPerm and by the permission callback. If
 * any flag stays false, the hidden retry button is shown so the user can ask again.
 */
package com.fenroto.baotou.ipassbox;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class FirstRunActivity extends AppCompatActivity {

    /**
     * Flags for write storage, phone state and SMS; READ_EXTERNAL_STORAGE is requested but has no
     * flag.
     */
    private boolean appFile = false;
    private boolean appPhone = false;
    private boolean appSMS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_run);
        permBtn = (Button) findViewById(R.id.permBtn);
        // Hidden at start and shown by onRequestPermissionsResult only while a permission is still
        // missing.
        permBtn.setVisibility(View.GONE);

        if (checkPerm()) {
            runApp();
        } else {
            //请求权限
            ActivityCompat.requestPermissions(this,
                    PERMISSIONS_STORAGE,//多个权限
                    REQUEST_EXTERNAL_STORAGE);//请求码
        }
    }

    /**
     * Refreshes all three flags from the current grant state and returns true only when every one
     * of them is granted.
     */
    private boolean checkPerm() {
        //检查是否有文件读写权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            appFile = false;
        } else {
            appFile = true;
        }

        //检查是否获取电话权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            appPhone = false;
        } else {
            appPhone = true;
        }

        //检查是否获取获取发送短信权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            appSMS = false;
        } else {
            appSMS = true;
        }

        return appFile & appPhone & appSMS;
    }

    /**
     * Request code matched in onRequestPermissionsResult; results with any other code leave the
     * flags as they are.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 2;


    /**
     * Order matters, because onRequestPermissionsResult maps result indexes 1, 2 and 3 to appFile,
     * appPhone and appSMS, and index 0 is not mapped.
     */
    String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SEND_SMS
    };

    Button permBtn = null;

    /**
     * Retry handler for permBtn; it repeats the same request, whose answer arrives again in
     * onRequestPermissionsResult.
     */
    public void permBtnClick(View view) {
        ActivityCompat.requestPermissions(this,
                PERMISSIONS_STORAGE,//多个权限
                REQUEST_EXTERNAL_STORAGE);//请求码
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            //会返回permissions与之对应，所以存在一个表示用户拒绝的权限的集合
            case REQUEST_EXTERNAL_STORAGE:
                // Only a full four-entry result is applied; an empty result, as Android returns
                // when a request is interrupted, skips the loop, and the flags keep their
                // checkPerm values.
                if (grantResults.length == 4) {
                    for (int i = 0; i < permissions.length; i++) {
                        //如果用户同意
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if (i == 1) appFile = true;
                            if (i == 2) appPhone = true;
                            if (i == 3) appSMS = true;
                            Log.d("Permissions", "Permission Granted: " + permissions[i]);
                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            //如果用户拒绝
                            if (i == 1) appFile = false;
                            if (i == 2) appPhone = false;
                            if (i == 3) appSMS = false;
                            Log.d("Permissions", "Permission Denied: " + permissions[i]);
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Example: if write and phone are granted but SMS is denied, appSMS stays false and the
        // retry button appears instead of the app continuing.
        if (appFile & appPhone & appSMS) {
            runApp();
        } else {
            permBtn.setVisibility(View.VISIBLE);
        }
    }

    private void runApp() {
        Intent intent = null;
        // u is fixed at 1, so the WelcomActivity branch is the one taken.
        int u = 1;  //0:第1次使用；1：不是第1次，其他:未知错误

        if (u == 0) {
            //第1次使用，初始化系统
            intent = new Intent(this, SetActivity.class);
        } else if (u == 1) {
            intent = new Intent(this, WelcomActivity.class);
        } else {
            Toast.makeText(this, "用户数据异常!", Toast.LENGTH_LONG).show();
        }

        startActivity(intent);
        // Finishing drops this screen from the back stack once the next screen starts.
        this.finish();

    }

}
