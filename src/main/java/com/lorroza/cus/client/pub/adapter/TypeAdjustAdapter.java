/*
 * Builds one list row per map of monthly type-adjustment data, showing the month, current and
 * adjusted levels, the assessment result and its signing state. Row views are cached in a holder
 * stored in the view tag, so recycled rows reuse the lookups. Both the result and the signing text
 * are coloured from their values.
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

public class TypeAdjustAdapter extends BaseAdapter{
    private Context context ;
    private List<Map<String, Object>> data ;
    
    public TypeAdjustAdapter(Context context , List<Map<String, Object>>data){
        this.context = context ;
        this.data = data ;
    }
    @Override
    public int getCount() {
        return data==null?0:data.size();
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
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.type_adjust_item_layout, parent, false);
            myHolder = new MyHolder();
            myHolder.month = (TextView) convertView.findViewById(R.id.month);
            myHolder.currentType = (TextView) convertView.findViewById(R.id.current_type);
            myHolder.changeType = (TextView) convertView.findViewById(R.id.change_type);
            myHolder.status = (TextView) convertView.findViewById(R.id.all_status);
            myHolder.isSign = (TextView) convertView.findViewById(R.id.tv_is_sign);
            
            convertView.setTag(myHolder);
        }else{
            myHolder = (MyHolder) convertView.getTag();
        }

        // Values are read by casting to String, so each of these map values must be a String or
        // null.
        Map<String, Object> map = data.get(position);
        myHolder.month.setText((String)map.get("EXAMINE_MONTH"));
        myHolder.currentType.setText((String)map.get("CUR_LEVEL"));
        myHolder.changeType.setText((String)map.get("ADJUSTABLE"));
        myHolder.status.setText((String)map.get("KH_RESULT_NAME"));
        String resultCode = (String)map.get("KH_RESULT");
        // Result codes 1, 2 and 3 choose text_09ba07, text_5687bf and text_f43e3e; other codes
        // keep the view's current colour.
        switch (resultCode) {
        case "1":
            myHolder.status.setTextColor(context.getResources().getColor(R.color.text_09ba07));
            break;
        case "2":
            myHolder.status.setTextColor(context.getResources().getColor(R.color.text_5687bf));
            break;
        case "3":
            myHolder.status.setTextColor(context.getResources().getColor(R.color.text_f43e3e));
            break;
        
        default:
            break;
        }
        
        // Unlike the codes used for KH_RESULT, SIGNSTATUS here holds the display text itself,
        // shown as is and compared with the confirmed and unconfirmed strings; any other text
        // keeps the previous colour, which on a recycled row belongs to an earlier item.
        String isSign = (String) map.get("SIGNSTATUS");
        myHolder.isSign.setText(isSign);
        if (isSign.equals("已确认")) {
            myHolder.isSign.setTextColor(context.getResources().getColor(R.color.text_09ba07));
        }else if (isSign.equals("未确认")) {
            myHolder.isSign.setTextColor(context.getResources().getColor(R.color.text_f43e3e));
        }
        return convertView;
    }
    
    class MyHolder{
        private TextView month, currentType, changeType, status, isSign;
    }
}
