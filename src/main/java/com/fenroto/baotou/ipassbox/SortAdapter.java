/*
 * Feeds a ListView of PassInfo entries, drawing one row per entry with a letter header, name, last
 * date, usage days and a change-advice status. getView reuses rows through a ViewHolder stored as
 * the view's tag, and calls getPositionForSection to decide whether a row starts a new letter
 * group. The status threshold is read again on every bind from the "ipassbox" preferences key
 * "notice", which holds a number of months. A change to that setting therefore shows as soon as
 * the rows are redrawn.
 */
package com.fenroto.baotou.ipassbox;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroto.baotou.ipassbox.entity.PassInfo;

import java.util.List;

public class SortAdapter  extends BaseAdapter {
    private List<PassInfo> list = null;
    private Context mContext;
    public SortAdapter(Context mContext, List<PassInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is reordered.
        return position;
    }


    public View getView(final int position, View view, ViewGroup arg2) {
        final PassInfo passInfo = list.get(position);
        ViewHolder viewHolder = null;
        // A null view means there is no recycled row: inflate the layout and cache the child
        // lookups once in a ViewHolder. Recycled rows take the cached holder back from their tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
            viewHolder.lastDate = (TextView) view.findViewById(R.id.lastdate);
            viewHolder.stauts = (TextView) view.findViewById(R.id.passStauts);
            viewHolder.days  = (TextView) view.findViewById(R.id.usingDays);
            viewHolder.iconImg  = (ImageView) view.findViewById(R.id.typeImg);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //根据position获取首字母作为目录catalog
        String catalog = list.get(position).getFirstLetter();

        //如果当前位置是该分类首字母第一次出现的位置
        if (position == getPositionForSection(catalog)) {
            // The header shows only on the first row whose letter matches, ignoring case. Rows
            // with the same letter form a single group only if the list is already sorted by
            // letter.
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(passInfo.getFirstLetter().toUpperCase());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }

        viewHolder.name.setText(passInfo.getPname());
        viewHolder.lastDate.setText(passInfo.getPassLastDate());
        long udays = passInfo.getUsingDays();
        // The threshold is the notice months times 30 days. With the default "3" it is 90 days, so
        // an entry used 91 days is marked red as 建议更改 and one used 90 days stays normal. The
        // status is also written back into the PassInfo object.
        if(udays > Integer.parseInt(mContext.getSharedPreferences("ipassbox", Context.MODE_PRIVATE).getString("notice", "3")) * 30) {
            passInfo.setPassStauts("建议更改");
            viewHolder.stauts.setTextColor(Color.RED);
        }else {
            passInfo.setPassStauts("正常使用");
            viewHolder.stauts.setTextColor(0xFF336598);
        }
        viewHolder.stauts.setText(passInfo.getPassStauts());
        viewHolder.days.setText("使用天数："+ udays);
        int tpid = passInfo.getTypeid();
        switch (tpid){
            // Type -999 gets icon2 and blank status and day text.
            case -999:
                viewHolder.iconImg.setImageResource(R.drawable.icon2);
                viewHolder.stauts.setText("");
                viewHolder.days.setText("");
                break;
            case 0:
                viewHolder.iconImg.setImageResource(R.drawable.icon1);
                break;
            case 1:
                viewHolder.iconImg.setImageResource(R.drawable.icon2);
                break;

        }


        return view;

    }



    static final class ViewHolder {
        TextView catalog;
        TextView name;
        TextView lastDate;
        TextView stauts;
        TextView days;
        ImageView iconImg;
    }

    /**
     * 根据分类首字母获取其第一次出现该首字母的位置，没有则返回-1
     */
    public int getPositionForSection(String section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getFirstLetter();
            if (section.equalsIgnoreCase(sortStr)) {
                return i;
            }
        }
        return -1;
    }

}
