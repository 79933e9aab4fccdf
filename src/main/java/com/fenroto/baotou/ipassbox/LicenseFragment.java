/*
 * Shows the current user's registration state as a set of labels, chosen by the flag that
 * LoginActivity stores in AppData after login. onCreateView inflates the layout, binds the views
 * and button handlers in initView, then fills the labels in loadData. initView must run first
 * because loadData writes to the fields it sets. The two buttons hand over to the licence screens
 * and close the host activity.
 */
package com.fenroto.baotou.ipassbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.DatetimeUtils;
import com.fenroto.baotou.ipassbox.dataCrypto.TelephUtils;
import com.fenroto.baotou.ipassbox.entity.AppData;
import com.fenroto.baotou.ipassbox.entity.User;

public class LicenseFragment extends Fragment {
    private TextView regcodeTxt, regdateTxt, monthsTxt, remainTxt, telTxt, titleTxt;
    Button buyBtn, buyokBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.licensefragment, null);
        initView(v);
        loadData();
        return v;
    }

    private void initView(View vv) {
        titleTxt = (TextView) vv.findViewById(R.id.titleTxt);
        telTxt = (TextView) vv.findViewById(R.id.telTxt);
        regcodeTxt = (TextView) vv.findViewById(R.id.tvRegCodeTxt);
        regdateTxt = (TextView) vv.findViewById(R.id.tvRegDateTxt);
        monthsTxt = (TextView) vv.findViewById(R.id.monthsTxt);
        remainTxt = (TextView) vv.findViewById(R.id.remainTxt);
        buyBtn = (Button) vv.findViewById(R.id.buyBtn);
        buyokBtn = (Button) vv.findViewById(R.id.buyOkBtn);

        // Reuses the host activity's own intent, so any extras it carried travel on to the licence
        // screen, and finishing the host keeps it off the back stack.
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getActivity().getIntent();
                intent.setClass(getActivity(), LicenceActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        buyokBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getActivity().getIntent();
                intent.setClass(getActivity(), LicenceOkActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

    }

    /**
     * Handles flag values -11, 6, 10 and 11. Any other value, such as 0 or -10, matches no case
     * and leaves every label with its layout text.
     */
    private void loadData() {
        int mflag = AppData.getRegFlag();
        switch (mflag) {
            case -11:
                titleTxt.setText("非法复制品");
                telTxt.setText("授权电话：无");
                monthsTxt.setText("试用期限：20");
                remainTxt.setText("剩余天数：已超期使用");
                break;
            case 6:
                titleTxt.setText("已授权，申请代码=" + AppData.getSaleId());
                // When the line number comes back empty, the IMEI is shown in its place.
                String mPhone = TelephUtils.getLine1Number(getContext());
                if (mPhone.isEmpty()) {
                    mPhone = TelephUtils.getIMEI(getContext());
                }
                telTxt.setText("授权电话：" + mPhone);

                monthsTxt.setText("授权期限：无期限");
                remainTxt.setText("剩余天数：无期限");
                // Registration code and date come from the stored user record. If no user matches
                // the stored id, those two labels keep their layout text, and the helper is still
                // closed afterwards.
                DBHelp helper = DBHelp.newInstance(getActivity());
                User user = helper.FindUserById(AppData.getUserId());
                if (user != null) {
                    String rc = user.getRegcode();
                    String rd = user.getRegdate();
                    regcodeTxt.setText("授权代码：" + rc);
                    regdateTxt.setText("授权日期：" + rd);
                }
                helper.close();
                // Both buttons are hidden only for a registered user; for every other flag they
                // stay visible.
                buyBtn.setVisibility(View.GONE);
                buyokBtn.setVisibility(View.GONE);
                break;
            case 10:
                titleTxt.setText("未授权，试用期内，申请代码=" + AppData.getSaleId());
                regcodeTxt.setText("授权代码：");
                regdateTxt.setText("授权日期：");
                telTxt.setText("授权电话：");
                monthsTxt.setText("试用期限：20");
                // Remaining days are 20 minus the days used, so 7 days used shows 13. If UsingDays
                // returns 666666, the remaining-days label is left unchanged.
                long days = DatetimeUtils.UsingDays(getActivity());
                if (days != 666666) {
                    long remaindays = 20 - days;
                    remainTxt.setText("剩余天数：" + remaindays);
                }
                break;
            case 11:
                titleTxt.setText("未授权，试用期已超期");
                telTxt.setText("授权电话：");
                monthsTxt.setText("试用期限：20");
                remainTxt.setText("剩余天数：已超期使用");
                break;
        }
    }
}
