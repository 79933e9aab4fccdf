/*
 * Hosts a bottom bar of four tabs that swap fragments inside R.id.fl_content, plus an extra
 * add-entry fragment opened through clickAdd. Every switch goes through initFragment, which opens
 * one transaction, hides every fragment created so far, then adds the requested one on first use
 * or shows it later, so fragments are built lazily and kept alive between switches. refreshData
 * throws away the first tab's fragment and the add fragment so they are rebuilt, either from
 * retIndex or when onNewIntent gets a dataChanged extra of 1. onCreate must run initView before
 * initEvent and initFragment, since both use the views it looks up.
 */
package com.fenroto.baotou.ipassbox;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class IndexActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout ll_xuexi;
    private LinearLayout ll_ketang;
    private LinearLayout ll_meiyuan;
    private LinearLayout ll_wode;
    private ImageView iv_xuexi;
    private ImageView iv_ketang;
    private ImageView iv_meiyuan;
    private ImageView iv_wode;
    private TextView tv_xuexi;
    private TextView tv_ketang;
    private TextView tv_meiyuan;
    private TextView tv_wode;
    /**
     * Both are reassigned on every initFragment call; transaction always holds the transaction
     * most recently begun.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Fragment xuexiFragment;
    private Fragment ketangFragment;
    private Fragment meiyuanFragment;
    private Fragment wodeFragment;
    /**
     * Created only through index 21, which clickAdd requests; it is not one of the four tabs.
     */
    private Fragment addpassFragment;
    /**
     * Kept visible only while the first tab is active; every other tab, and the add fragment
     * itself, hides it with GONE.
     */
    TextView passAddBtn;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long clickTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        initView();
        initEvent();
        initFragment(0);
    }

    //按钮事件的处理
    @Override
    public void onClick(View v) {
        // All four tabs go back to the inactive look first, so only the tapped tab ends up with
        // the blue icon and the 0xff27a8d1 text color.
        restartBotton();    //重置控件状态
        switch (v.getId()) {
            case R.id.ll_xuexi:
                iv_xuexi.setImageResource(R.drawable.xuexi32blue);
                tv_xuexi.setTextColor(0xff27a8d1);
                initFragment(0);
                passAddBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_ketang:
                iv_ketang.setImageResource(R.drawable.ketang28blue);
                tv_ketang.setTextColor(0xff27a8d1);
                initFragment(1);
                passAddBtn.setVisibility(View.GONE);
                break;
            case R.id.ll_meiyuan:
                iv_meiyuan.setImageResource(R.drawable.meiyuan31blue);
                tv_meiyuan.setTextColor(0xff27a8d1);
                initFragment(2);
                passAddBtn.setVisibility(View.GONE);
                break;
            case R.id.ll_wode:
                iv_wode.setImageResource(R.drawable.wode32blue);
                tv_wode.setTextColor(0xff27a8d1);
                initFragment(3);
                passAddBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    //重置为灰色
    private void restartBotton() {
        iv_xuexi.setImageResource(R.drawable.xuexi32);
        iv_ketang.setImageResource(R.drawable.ketang28);
        iv_meiyuan.setImageResource(R.drawable.meiyuan31);
        iv_wode.setImageResource(R.drawable.wode32);
        // Inactive tabs use white text, while active ones use 0xff27a8d1.
        tv_xuexi.setTextColor(Color.WHITE);   //这里我设置的是手机默认的白色
        tv_ketang.setTextColor(Color.WHITE);
        tv_meiyuan.setTextColor(Color.WHITE);
        tv_wode.setTextColor(Color.WHITE);
    }

    //点击后切换相应内容
    @SuppressWarnings("all")
    private void initFragment(int index) {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // Hiding each existing fragment before adding or showing one leaves only the requested
        // fragment visible in fl_content.
        hideFragment(transaction);  //隐藏界面，避免重叠
        // Indices 0 to 3 follow the tab order used in onClick, and 21 opens the add fragment; any
        // other index still commits a transaction that only hides.
        switch (index) {
            case 0:
                if (xuexiFragment == null) {
                    xuexiFragment = new Passfragment();
                    transaction.add(R.id.fl_content, xuexiFragment);     //添加碎片布局
                } else {
                    //点击时显示相应碎片
                    transaction.show(xuexiFragment);
                }
                break;
            case 1:
                if (ketangFragment == null) {
                    ketangFragment = new LicenseFragment();
                    transaction.add(R.id.fl_content, ketangFragment);
                } else {
                    transaction.show(ketangFragment);
                }
                break;
            case 2:
                if (meiyuanFragment == null) {
                    meiyuanFragment = new SyncDataFragment();
                    transaction.add(R.id.fl_content, meiyuanFragment);
                } else {
                    transaction.show(meiyuanFragment);
                }
                break;
            case 3:
                if (wodeFragment == null) {
                    wodeFragment = new WodeFragment();
                    transaction.add(R.id.fl_content, wodeFragment);
                } else {
                    transaction.show(wodeFragment);
                }
                break;
            case 21:
                if (addpassFragment == null) {
                    addpassFragment = new FragmentAddPass();
                    transaction.add(R.id.fl_content, addpassFragment);
                } else {
                    transaction.show(addpassFragment);
                }
                break;
            default:
                break;
        }
        // The hides, adds and shows queued above all take effect together through this one commit.
        transaction.commit();
    }

    /**
     * Only fragments already created are hidden; a null field means that fragment was never added
     * to the container.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (xuexiFragment != null) {
            transaction.hide(xuexiFragment);
        }
        if (ketangFragment != null) {
            transaction.hide(ketangFragment);
        }
        if (meiyuanFragment != null) {
            transaction.hide(meiyuanFragment);
        }
        if (wodeFragment != null) {
            transaction.hide(wodeFragment);
        }
        if (addpassFragment != null) {
            transaction.hide(addpassFragment);
        }
    }

    /**
     * Only the four tabs are registered here; clickAdd and retIndex take a View like click
     * handlers but are not wired in this method.
     */
    private void initEvent() {
        ll_xuexi.setOnClickListener(this);
        ll_ketang.setOnClickListener(this);
        ll_meiyuan.setOnClickListener(this);
        ll_wode.setOnClickListener(this);
    }



    private void initView() {
        ll_xuexi = (LinearLayout) findViewById(R.id.ll_xuexi);
        ll_ketang = (LinearLayout) findViewById(R.id.ll_ketang);
        ll_meiyuan = (LinearLayout) findViewById(R.id.ll_meiyuan);
        ll_wode = (LinearLayout) findViewById(R.id.ll_wode);
        iv_xuexi = (ImageView) findViewById(R.id.iv_xuexi);
        iv_ketang = (ImageView) findViewById(R.id.iv_ketang);
        iv_meiyuan = (ImageView) findViewById(R.id.iv_meiyuan);
        iv_wode = (ImageView) findViewById(R.id.iv_wode);
        tv_xuexi = (TextView) findViewById(R.id.tv_xuexi);
        tv_ketang = (TextView) findViewById(R.id.tv_ketang);
        tv_meiyuan = (TextView) findViewById(R.id.tv_meiyuan);
        tv_wode = (TextView) findViewById(R.id.tv_wode);
        passAddBtn=(TextView)findViewById(R.id.passAddBtn);
    }

    public void clickAdd(View view){
        initFragment(21);
        passAddBtn.setVisibility(View.GONE);
    }

    public void retIndex(View view){
        refreshData();
    }

    /**
     * Depends on fragmentManager and xuexiFragment having been set by an earlier initFragment(0),
     * which onCreate performs.
     */
    public void refreshData(){
        transaction = fragmentManager.beginTransaction();
        // Removing the fragment and clearing its field below makes initFragment(0) build a new
        // Passfragment instead of showing the old one, so the list is recreated.
        transaction.remove(xuexiFragment);
        if (addpassFragment != null) {
            transaction.remove(addpassFragment);
        }
        // The removal transaction is committed before initFragment begins its own, so the old
        // fragments are queued for removal ahead of the new add.
        transaction.commit();
        xuexiFragment = null;
        addpassFragment = null;
        initFragment(0);

        passAddBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this newer one.
        setIntent(intent);

        // When the extra is missing the default -1 is used, so only an explicit value of 1
        // triggers a refresh.
        int dc=intent.getIntExtra("dataChanged",-1);
        Log.i("mytest","dc="+dc);
        if (dc==1) {
            Log.i("mytest", "item clieck resumed!");
            refreshData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and never reaches the default handling, so exit decides whether
        // the app closes.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Example: with clickTime 0, a press at time t shows the hint and stores t; a second press
        // at t+1500 ms is within 2000 ms and closes the app, while a press at t+2500 ms shows the
        // hint again and restarts the window.
        if (System.currentTimeMillis()-clickTime>2000){
            Toast.makeText(getApplicationContext(),"再次点击退出",Toast.LENGTH_SHORT).show();
            clickTime=System.currentTimeMillis();
        }else{
            Log.e("fenroto","exit application");
            finish();
            // finish is followed by System.exit(0), which ends the whole process as well as this
            // activity.
            System.exit(0);
        }
    }

}
