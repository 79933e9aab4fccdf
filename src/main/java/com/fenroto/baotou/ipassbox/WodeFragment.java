/*
 * Profile and settings page: shows the current user's nickname and device number, and a five-item
 * menu. The menu changes the nickname, changes the open password, sets the reminder period, opens
 * the about screen or exits. Each change runs through an AlertDialog whose confirm button checks
 * the input and writes to DBHelp or to the "ipassbox" shared preferences. The name field links the
 * dialogs: initData loads it, a successful rename updates it, and the password dialog uses it to
 * check the old password. The "notice" value is the month count that SortAdapter multiplies by 30
 * to decide when an entry is flagged.
 */
package com.fenroto.baotou.ipassbox;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.DES3Utils;
import com.fenroto.baotou.ipassbox.dataCrypto.TelephUtils;
import com.fenroto.baotou.ipassbox.entity.AppData;
import com.fenroto.baotou.ipassbox.entity.User;

import java.io.File;

public class WodeFragment extends Fragment {
    private ListView listView;
    private String[] list;
    /**
     * Current nickname; also the login name passed to userLogin when checking the old password.
     */
    String name="";
    String appName="";
    TextView uname;
    TextView rdate;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wode, null);
        initView(v);
        initData();
        return v;
    }


    private void initView(View vv){
        listView = (ListView)vv.findViewById(R.id.listView);
        uname = (TextView)vv.findViewById(R.id.usernameTxt);
        rdate = (TextView)vv.findViewById(R.id.regdateTxt);
        // appName must be set before initData builds its labels from it.
        appName = getActivity().getResources().getString(R.string.ipass_name);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        changeNameDialog();
                        break;
                    case 1:
                        changePassDialog();
                        break;
                    case 2:
                        changeNoticeDialog();
                        break;
                    case 3:
                        // Reuses the activity's own Intent and only changes its target class, so
                        // any extras it carries go along to AboutActivity.
                        Intent intent = getActivity().getIntent();
                        intent.setClass(getActivity(), AboutActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        // finish() closes the screen, then System.exit(0) ends the whole process.
                        getActivity().finish();
                        System.exit(0);
                        break;
                }
            }
        });

    }

    private void initData() {
        list = new String[5];

        DBHelp helper = DBHelp.newInstance(getActivity());
        // If no user matches the stored id, the two labels keep their layout text and name stays
        // empty.
        User user = helper.FindUserById(AppData.getUserId());

        if (user != null) {
            name = user.getUname();
            uname.setText(appName + "昵称："+ name);
            rdate.setText("使用设备："+ TelephUtils.getLine1Number(getActivity()));
        }
        helper.close();

        list[0] = "修改"+appName+"昵称";
        list[1] = "修改"+appName+"打开密码";
        list[2] = "提醒周期（月）";
        list[3] = "关于...";
        list[4] = "退出";

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_expandable_list_item_1, list);
        listView.setAdapter(adapter);
    }

    private void changeNameDialog(){
        final EditText inputServer = new EditText(getActivity());
        inputServer.setHint(name);
        inputServer.setFocusable(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("修改"+"昵称").setIcon(R.drawable.user32).setView(inputServer)
                .setMessage("确定修改昵称吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String inputName = inputServer.getText().toString();
                // Empty input is rejected without touching the database.
                if (inputName.isEmpty()) {
                    Toast.makeText(getActivity() , "请输入"+appName+"昵称！", Toast.LENGTH_LONG).show();
                } else {
                    // The label changes before the write. On failure it shows the new name while
                    // the database and name keep the old one.
                    uname.setText(appName+"昵称："+ inputName);
                    DBHelp helper = DBHelp.newInstance(getActivity());
                    int rr =helper.ResetUsername(inputName);
                    helper.close();
                    // Only a return of 1 counts as success, and name is updated only then, so
                    // later password checks use the stored nickname.
                    if (rr != 1) {
                        Toast.makeText(getActivity() , "修改昵称失败！", Toast.LENGTH_LONG).show();
                    }else{
                        name = inputName;
                        Toast.makeText(getActivity() , "修改昵称成功！", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        builder.setNegativeButton(" 取消", null);
        builder.show();

    }

    private void changePassDialog(){
        View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_changepass, null);// 引用自定义的界面
        final EditText oldPassTxt = (EditText) textEntryView.findViewById(R.id.oldPassTxt);
        final EditText newPassTxt = (EditText) textEntryView.findViewById(R.id.newPassTxt);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("修改"+"密码").setIcon(R.drawable.user32).setView(textEntryView)
                .setMessage("确定修改密码吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pw = oldPassTxt.getText().toString();
                // The old password is hashed with DES3Utils.md5 before the lookup, so the database
                // is matched against the hash. userLogin returning non-null means the name and
                // hash matched.
                pw = DES3Utils.md5(pw);
                DBHelp helper = DBHelp.newInstance(getActivity());
                User user = helper.userLogin(name, pw);
                if (user != null) {
                    String newPassStr = newPassTxt.getText().toString();
                   //验证密码
                    if(newPassStr.length() <6){
                        Toast.makeText(getActivity(), "建议密码长度大于等于6个字符！", Toast.LENGTH_LONG).show();
                        helper.close();
                    }else {
                        // The new password is stored in the same hashed form that login compares
                        // against.
                        newPassStr = DES3Utils.md5(newPassStr);
                        int rr = helper.ResetPass(newPassStr);
                        helper.close();
                        if (rr != 1) {
                            Toast.makeText(getActivity(), "修改密码失败！", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "修改密码成功！", Toast.LENGTH_LONG).show();

                        }
                    }
                } else {
                    Toast.makeText(getActivity() , "原密码错误！", Toast.LENGTH_LONG).show();
                    helper.close();
                }

            }
        });
        builder.setNegativeButton(" 取消", null);
        builder.show();

    }

    private void changeKeyDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("修改"+"密钥").setIcon(R.drawable.user32)
                .setMessage("修改密钥风险较大，确定修改密钥吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getActivity(), "修改密钥对密码数据风险较大，暂时不支持修改密钥！", Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(" 取消", null);
        builder.show();
    }

    private void changeNoticeDialog(){
        final EditText inputServer = new EditText(getActivity());
        final SharedPreferences mShared = getActivity().getSharedPreferences("ipassbox", Context.MODE_PRIVATE);
        File file =new File(getActivity().getApplicationInfo().dataDir +
                "/shared_prefs","ipassbox.xml");
        // The hint comes from the stored value only when the preferences file already exists.
        // Otherwise it shows "3", the same default SortAdapter falls back to.
        if(file.exists()) {
            String noticeStr = mShared.getString("notice", "");
            inputServer.setHint(noticeStr);
        }else{
            inputServer.setHint("3");
        }
        inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputServer.setFocusable(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("修改提醒周期").setIcon(R.drawable.user32).setView(inputServer)
                .setMessage("确定修改更换密码提醒周期吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputName = inputServer.getText().toString();
                if (inputName.isEmpty()) {
                    Toast.makeText(getActivity(), "请输入密码更换提醒周期！", Toast.LENGTH_LONG).show();
                } else if(!inputName.matches("\\d{1,2}") || Integer.parseInt(inputName) > 12) {
                    Toast.makeText(getActivity(), "密码更换提醒周期不能大于12月！", Toast.LENGTH_LONG).show();
                }else{
                    SharedPreferences.Editor editor = mShared.edit();
                    editor.putString("notice", inputName);
                    // commit() writes synchronously, so rows redrawn after this read the new
                    // period.
                    editor.commit();
                    Toast.makeText(getActivity(), "修改更换密码提醒周期成功！", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(" 取消", null);
        builder.show();


    }
}
