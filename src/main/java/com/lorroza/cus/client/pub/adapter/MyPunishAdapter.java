/*
 * Builds list rows for records that are either punishments or rewards, chosen once by the
 * constructor flag, showing application time, category and a confirmation state. Each row's views
 * are cached in a holder kept in the view tag so recycled rows skip the lookups. The flag changes
 * only the category label; the data keys are the same for both kinds.
 */
package com.lorroza.cus.client.pub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;

public class MyPunishAdapter extends BaseAdapter{
    private Context context ;
    private List<Map<String, Object>> data ;
    private boolean isPunish ; // 是否为惩戒信息
    
    public MyPunishAdapter(Context context, List<Map<String, Object>> data, boolean isPunish){
        this.context = context ;
        this.data = data ;
        this.isPunish = isPunish ;
    }
    @Override
    public int getCount() {
        return data == null?0:data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder myHolder ;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_punish_itemn_layout, parent, false);
            myHolder = new MyHolder();
            myHolder.time = (TextView) convertView.findViewById(R.id.time);
            myHolder.typeTitle = (TextView) convertView.findViewById(R.id.type_title);
            myHolder.type = (TextView) convertView.findViewById(R.id.type);
            myHolder.status = (TextView) convertView.findViewById(R.id.status);
            
            convertView.setTag(myHolder);
        } else {
            myHolder = (MyHolder) convertView.getTag();
        }
        
        // The category label follows the constructor flag: the punishment heading when true, the
        // reward heading otherwise.
        if (isPunish) {
            myHolder.typeTitle.setText("惩戒类别 : ");
        } else {
            myHolder.typeTitle.setText("奖励类别 : ");
        }
        
        String timeStr = (String)data.get(position).get("APPLICAT_TIME");
        myHolder.time.setText(timeStr);
        // The category is read from the key ACCODRING exactly as spelled here, so it must match
        // the key the data source puts in each map.
        String type = (String)data.get(position).get("ACCODRING");
        myHolder.type.setText(type);
        String signStatus = (String)data.get(position).get("SIGNSTATUS");
        // SIGNSTATUS 0 shows the unconfirmed text in text_f43e3e and 1 shows the confirmed text in
        // text_09ba07; any other value leaves the status text and colour from before, which on a
        // recycled row belong to an earlier item.
        if (signStatus.equals("0")) {
            myHolder.status.setText("未确认");
            myHolder.status.setTextColor(context.getResources().getColor(R.color.text_f43e3e));
        }else if (signStatus.equals("1")) {
            myHolder.status.setText("已确认");
            myHolder.status.setTextColor(context.getResources().getColor(R.color.text_09ba07));
        }
        
        return convertView;
    }
    
    class MyHolder{
        private TextView time, typeTitle, type, status;
    }

}
