/*
 * Supplies list-view rows from PublicActiveApprovalListBean items using the
 * city_apply_list_item_layout row. Each row shows the item's name, base name, state text and start
 * and end times. getView inflates a row only when no recycled view is passed in, and keeps the
 * row's child views in a ViewHolder stored as its tag. The state text also chooses the colour of
 * the audit_type label. The list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged before the view redraws.
 */
package net.welvalix.sifa.aclient.sp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorroza.cus.client.pub.util.Log;

import java.util.List;

import net.welvalix.sifa.aclient.sp.bean.PublicActiveApprovalListBean;
import net.welvalix.sifa.aclient.ui.R;

public class PublicActiveAdapter extends BaseAdapter {

    private Context context;
    private List<PublicActiveApprovalListBean> data;

    public PublicActiveAdapter(Context context, List<PublicActiveApprovalListBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView still expect a non-null list.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.city_apply_list_item_layout, parent, false);
            holder = new ViewHolder();
            holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
            holder.applyType = (TextView) convertView.findViewById(R.id.apply_type);
            holder.auditType = (TextView) convertView.findViewById(R.id.audit_type);
            holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.time_layout);
            holder.timeLayout2 = (RelativeLayout) convertView.findViewById(R.id.time_layout2);
            holder.startTime = (TextView) convertView.findViewById(R.id.start_time2);
            holder.endTime = (TextView) convertView.findViewById(R.id.end_time2);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv_1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv_2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every view is set on each call because a recycled row still shows whatever an earlier
        // position put there.
        holder.timeLayout.setVisibility(View.GONE);
        holder.timeLayout2.setVisibility(View.VISIBLE);
        String text = data.get(position).getSpState();
        holder.tv1.setText("申  请  人: ");
        holder.tv2.setText("活动基地：");
        holder.cityName.setText(data.get(position).getName());
        holder.applyType.setText(data.get(position).getBaseName());
        holder.auditType.setText(text);
        holder.startTime.setText(data.get(position).getStartTime());
        holder.endTime.setText(data.get(position).getEndTime());
        Log.e("fxx", "text=" + text);
        // Matching is on the exact text, and the 审核 and 审批 wordings of each state share a colour:
        // "审批通过" and "审核通过" both get shtg. A null state throws NullPointerException, and any other
        // text leaves the label's colour as it was.
        switch (text) {
            case "审核中":
            case "审批中":
                holder.auditType.setTextColor(context.getResources().getColor(R.color.shz));
                break;
            case "待审核":
            case "待审批":
                holder.auditType.setTextColor(context.getResources().getColor(R.color.dsh));
                break;
            case "审核通过":
            case "审批通过":
                holder.auditType.setTextColor(context.getResources().getColor(R.color.shtg));
                break;
            case "审核不通过":
            case "审批不通过":
                holder.auditType.setTextColor(context.getResources().getColor(R.color.shbtg));
                break;
        }

        return convertView;
    }

    /**
     * Inserts dashes after the fourth and sixth characters, so "12345678" becomes "1234-56-78".
     * Input shorter than six characters throws StringIndexOutOfBoundsException, and everything
     * after the sixth character goes into the day part.
     */
    private String getTime(String dateTime) {
        String year = dateTime.substring(0, 4);
        String month = dateTime.substring(4, 6);
        String day = dateTime.substring(6);
        String tempTime = year + "-" + month + "-" + day;
        return tempTime;
    }

    /**
     * Caches one row's nine child views so that later binds of a recycled row skip the lookups.
     */
    class ViewHolder {
        private TextView cityName;
        private TextView applyType;
        private TextView auditType;
        private TextView startTime;
        private TextView endTime;
        private TextView tv1;
        private TextView tv2;
        private RelativeLayout timeLayout;
        private RelativeLayout timeLayout2;
    }
}
