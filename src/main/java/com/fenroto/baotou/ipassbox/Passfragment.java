/*
 * Lists the stored password entries, sorted and indexed by first letter through a SideBar, and
 * opens the entry that is tapped. initData builds list from DBHelp.findAllPass, or shows one
 * placeholder item when the query returns no cursor, then sorts it and attaches a SortAdapter.
 * bindAllPass later refills the same list and notifies that adapter, so initData must have run
 * first. A tap either opens PassInfoActivity directly or, when AppData's key flag is set, goes
 * first to a key or fingerprint screen.
 */
package com.fenroto.baotou.ipassbox;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.DatetimeUtils;
import com.fenroto.baotou.ipassbox.dataCrypto.FingerprintUtil;
import com.fenroto.baotou.ipassbox.entity.AppData;
import com.fenroto.baotou.ipassbox.entity.PassInfo;

import java.util.ArrayList;
import java.util.Collections;

public class Passfragment extends Fragment{

    private ListView listView;
    private SideBar sideBar;
    private ArrayList<PassInfo> list;
    /**
     * Public so the host can refresh it; bindAllPass calls notifyDataSetChanged on it.
     */
    public  SortAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.passfragment, null);
        initView(v);
        initData();
        return v;
    }

    private void initView(View vv) {
        listView = (ListView) vv.findViewById(R.id.listView);
        sideBar = (SideBar) vv.findViewById(R.id.side_bar);
        sideBar.setOnStrSelectCallBack(new SideBar.ISideBarSelectCallBack() {
            @Override
            public void onSelectStr(int index, String selectStr) {
                // Jumps to the first entry whose first letter matches, ignoring case; with no
                // match the list does not move.
                for (int i = 0; i < list.size(); i++) {
                    if (selectStr.equalsIgnoreCase(list.get(i).getFirstLetter())) {
                        listView.setSelection(i);
                        break;
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the host activity's own intent, so extras such as "pid" are added to it
                // and remain on it.
                Intent intent  = getActivity().getIntent();


                int pid = list.get(position).getPid();

                // 提示项，引导添加密码
                if( pid == -999)
                {
                    Toast.makeText(getActivity(), "请点击右上角 十 按钮添加密码信息!", Toast.LENGTH_LONG).show();
                }else {
                    // 其他
                    intent.putExtra("pid", pid);

                    // While the key flag is set, the pid goes to an unlock screen instead of the
                    // detail screen.
                    if (AppData.getKeyFlag()) {

                        if (Build.VERSION.SDK_INT < 23) {
                            intent.setClass(getActivity(), KeyActivity.class);
                            Toast.makeText(getActivity(), "当前安卓版本过低，部分功能可能无法正常使用!", Toast.LENGTH_LONG).show();
                        } else {
                            int fg = FingerprintUtil.isFingerPrint(getActivity());
                            // A result of 0 from isFingerPrint chooses the fingerprint screen; any
                            // other value falls back to KeyActivity with a hint.
                            if( fg == 0 ) {
                                intent.setClass(getActivity(), KeyFingerActivity.class);
                            }else{
                                intent.setClass(getActivity(), KeyActivity.class);
                                Toast.makeText(getActivity(), "请正确设置指纹信息或者更换支持指纹识别设备!", Toast.LENGTH_LONG).show();
                            }
                        }

                    } else {
                        intent.setClass(getActivity(), PassInfoActivity.class);
                    }

                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        list = new ArrayList<>();

        DBHelp  helper = DBHelp.newInstance(getActivity());
        Cursor curPass = helper.findAllPass();
        // A non-null cursor is read with do/while, so its first row is read before moveToNext is
        // called.
        if (curPass != null){
            do {
                String nm = curPass.getString(curPass.getColumnIndex("pname"));
                String pw = curPass.getString(curPass.getColumnIndex("passCrytoGraph"));
                int typeId = curPass.getInt(curPass.getColumnIndex("typeid"));
                PassInfo passInfo = new PassInfo(nm,pw);
                passInfo.setPid(curPass.getInt(curPass.getColumnIndex("pid")));
                passInfo.setTypeid(typeId);

                String ds = curPass.getString(curPass.getColumnIndex("passLastDate"));

                // Only the first ten characters of passLastDate are compared, so a stored value
                // shorter than ten characters would throw.
                long usedays = DatetimeUtils.diffDays("",ds.substring(0,10) );
                passInfo.setUsingDays(usedays);
                passInfo.setPassLastDate(ds);

                list.add(passInfo);

            } while (curPass.moveToNext());
            curPass.close();
        }else{
            //给数据
            PassInfo passInfo = new PassInfo("点击右上角 十 按钮添加密码信息","123");
            passInfo.setPid(-999);
            passInfo.setTypeid(-999);
            passInfo.setPassLastDate("提示信息");
            list.add(passInfo);
        }
        // Closed after the cursor, whose rows have already been copied into PassInfo objects.
        helper.close();

        //对数据进行排序
        Collections.sort(list);
        adapter = new SortAdapter(getActivity(), list);
        listView.setAdapter(adapter);
    }

    /**
     * Unlike initData, this fills no typeid or usingDays and adds no placeholder, so a null cursor
     * leaves the list empty.
     */
    public void bindAllPass(){

        list.clear();

        DBHelp  helper = DBHelp.newInstance(getActivity());
        Cursor curPass = helper.findAllPass();
        if (curPass != null){
            do {
                String nm = curPass.getString(curPass.getColumnIndex("pname"));
                String pw = curPass.getString(curPass.getColumnIndex("passCrytoGraph"));
                PassInfo passInfo = new PassInfo(nm,pw);
                passInfo.setPid(curPass.getInt(curPass.getColumnIndex("pid")));
                passInfo.setPassLastDate(curPass.getString(curPass.getColumnIndex("passLastDate")));

                list.add(passInfo);

            } while (curPass.moveToNext());
            curPass.close();
        }
        helper.close();

        //对数据进行排序
        Collections.sort(list);

        // Refreshes the adapter created in initData, so calling this before onCreateView fails.
        adapter.notifyDataSetChanged(); // 刷新ListView

    }
}
