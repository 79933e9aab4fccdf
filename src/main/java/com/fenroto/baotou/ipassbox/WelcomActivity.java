/*
 * Splash screen that reads the current date from a web server on a background thread and compares
 * it with the device date. It then routes to setup, password login or fingerprint login. The
 * thread stores both dates in fields and posts message 6 to the main-thread handler. The handler
 * reads those fields, records the network date in AppData, counts users in the database and starts
 * the next activity. It depends on the thread having written dateNet and dateLocal before the
 * message is sent.
 */
package com.fenroto.baotou.ipassbox;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.FingerprintUtil;
import com.fenroto.baotou.ipassbox.entity.AppData;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WelcomActivity extends AppCompatActivity {
    String dateNet = "";
    String dateLocal = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        setContentView(R.layout.activity_welcom);

        Thread t = new Thread() {
            public void run() {
                URL url = null;
                try {
                    url = new URL("http://www.ntsc.ac.cn/");//取得资源对象
                } catch (MalformedURLException e2) {
                    e2.printStackTrace();
                }
                URLConnection uc = null;
                try {
                    uc = url.openConnection();//生成连接对象
                    uc.setUseCaches(false);
                    uc.setConnectTimeout(16000);
                    uc.connect();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // getDate reads the HTTP Date header as epoch milliseconds, or 0 when the header
                // is absent.
                long ld = uc.getDate(); // 取得网站日期时间（时间戳）
                Date date = new Date(ld); //转换为标准时间对象
                SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Dates are kept as yyyy-MM-dd strings so that plain string comparison orders them
                // by day.
                dateNet = dateFormat.format(date);
                String dt = datetimeFormat.format(date);
                Log.i("mytest","网络时间："+dt);

                //误差处理
                if(dateNet.compareTo("1970-01-01") != 0){
                    SystemClock.sleep(2600);
                }
                dateLocal = dateFormat.format(new Date());
                Message msg = new Message();
                msg.what = 6;
                handler.sendMessage(msg);

            }
        };
        t.start();

    }

    /**
     * Runs on the thread that created the activity, so the toasts and activity starts happen on
     * the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 6) {

                // r > 0 means the server's day is later than the device's day, so the device clock
                // is behind. Equal days, or a later device day, give no warning.
                int r = dateNet.compareTo(dateLocal);
                if (r > 0) {
                    Toast.makeText(WelcomActivity.this, "系统时间被更改！", Toast.LENGTH_LONG).show();
                    Log.i("mytest", "r="+r);
                }

                AppData.setLastUseDate(dateNet);
                Log.i("mytest", "网络时间："+AppData.getLastUseDate());
                Log.i("mytest", "本机时间："+dateLocal);

                Intent intent = null;
                DBHelp helper = DBHelp.newInstance(WelcomActivity.this);
                int u = helper.getUserCount();

                // Zero users means first run, so go to setup. One user goes to a login screen. Any
                // other count shows an error and only finishes.
                if (u == 0) {
                    intent = new Intent(WelcomActivity.this, SetActivity.class);
                }else if (u == 1) {
                    // Fingerprint login needs API 23 or higher. isFingerPrint returning 0 selects
                    // it; any other value falls back to password login with a hint.
                    if (Build.VERSION.SDK_INT < 23) {
                        intent = new Intent(WelcomActivity.this, LoginActivity.class);
                        Toast.makeText(WelcomActivity.this, "当前安卓版本过低，部分功能可能无法正常使用!", Toast.LENGTH_LONG).show();
                    } else {
                        int fg = FingerprintUtil.isFingerPrint(WelcomActivity.this);

                        if (fg == 0) {
                            intent = new Intent(WelcomActivity.this, FingerLoginActivity.class);
                        } else {
                            intent = new Intent(WelcomActivity.this, LoginActivity.class);
                            Toast.makeText(WelcomActivity.this, "请正确设置指纹信息或者更换支持指纹识别设备!", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(WelcomActivity.this, "用户数据异常!", Toast.LENGTH_LONG).show();
                }

                if (intent != null) startActivity(intent);
                // The splash always finishes, so Back cannot return to it.
                finish();
            }
        }
    };
}
