/*
 * Shows a four-item menu for backing up and restoring the password database on the phone and for
 * moving data to and from a computer. A row tap is routed by its position to one handler. The two
 * local actions hand the app's database file path to FileUtils and report its integer result,
 * where 0 means success. Restore first asks for confirmation; on success it restarts at the
 * welcome screen and closes the hosting activity.
 */
package com.fenroto.baotou.ipassbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.FileUtils;

public class SyncDataFragment extends Fragment {
    private ListView listView;
    private String[] list;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sync_data, null);
        initView(v);
        initData();
        return v;
    }

    private void initView(View vv){
        listView = (ListView)vv.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the order of the labels set in initData.
                switch (position) {
                    case 0:
                        bakPass();
                        break;
                    case 1:
                        restorePass();
                        break;
                    case 2:
                        uploadPass();
                        break;
                    case 3:
                        downloadPass();
                        break;
                }
            }
        });

    }

    /**
     * Must run after initView, which assigns listView.
     */
    private void initData() {
        list = new String[4];
        list[0] = "手机本地备份";
        list[1] = "手机本地恢复";
        list[2] = "上传数据到电脑";
        list[3] = "下载数据到手机";

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_expandable_list_item_1, list);
        listView.setAdapter(adapter);
    }

    private void bakPass(){
        // The database file location comes from the Context for DBHelp.DB_NAME, and FileUtils
        // works on that path.
        String dfile = getActivity().getDatabasePath(DBHelp.DB_NAME).getPath();
        int rr =FileUtils.bakPassData(dfile);
        // Any nonzero result is shown to the user as an error code.
        if(rr==0){
            Toast.makeText(getActivity(), "本地数据备份成功！", Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(getActivity(), "本地数据备份失败，错误代码="+rr, Toast.LENGTH_LONG).show();
        }

    }

    private void restorePass(){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.box1);
        builder.setTitle("恢复警告：");
        builder.setMessage("确定恢复之前备份的密码数据吗？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restore writes to the same database path that the backup read from.
                String dfile = getActivity().getDatabasePath(DBHelp.DB_NAME).getPath();
                int rr =FileUtils.restorePassData(dfile);
                if(rr==0){
                    Toast.makeText(getActivity(), "本地数据恢复成功，请重新进入系统使用！", Toast.LENGTH_LONG).show();
                    // Starting over at WelcomActivity sends the user through the user-count and
                    // login checks again against the restored data. finish() drops the current
                    // screen so it cannot go on with state from before the restore.
                    Intent intent = new Intent(getActivity(), WelcomActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }else {
                    Toast.makeText(getActivity(), "本地数据恢复失败，错误代码="+rr, Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getActivity(), "取消了本地数据恢复！", Toast.LENGTH_LONG).show();
            }
        });

        builder.show();


    }

    private void uploadPass(){
        Toast.makeText(getActivity(), "上传数据功能待开发，敬请期待...", Toast.LENGTH_LONG).show();
    }

    private void downloadPass(){
        Toast.makeText(getActivity(), "下载数据功能待开发，敬请期待...", Toast.LENGTH_LONG).show();
    }
}
