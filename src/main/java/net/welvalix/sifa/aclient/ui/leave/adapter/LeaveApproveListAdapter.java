/*
 * ListView adapter over leave-approval beans. Each row reuses a shared layout, relabels its first
 * field as the applicant and shows start and end times through showTime. The state label's colour
 * is chosen by an exact match on its text, and unknown or missing states use the dark text colour.
 * Rows are recycled through a ViewHolder kept in the view tag.
 */
package net.welvalix.sifa.aclient.ui.leave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.leave.bean.LeaveApproveListBean;

/**
 * 外出请假审批列表：申请人与审批状态（按状态着色）、外出事由、起止时间。行布局与跨市县活动审批列表共用。
 */
public class LeaveApproveListAdapter extends BaseAdapter {
    private Context context;
    private List<LeaveApproveListBean> data;

    public LeaveApproveListAdapter(Context context, List<LeaveApproveListBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the list never asks for a row, and getItem and
        // getView never see the null.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids shift whenever the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated. Recycled rows take their holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.city_apply_list_item_layout, parent, false);
            holder = new ViewHolder();
            holder.tv1 = convertView.findViewById(R.id.tv_1);
            holder.name = convertView.findViewById(R.id.city_name);
            holder.state = convertView.findViewById(R.id.audit_type);
            holder.reason = convertView.findViewById(R.id.apply_type);
            holder.startTime = convertView.findViewById(R.id.start_time);
            holder.endTime = convertView.findViewById(R.id.end_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LeaveApproveListBean bean = data.get(position);
        // Set on every bind because the row layout is shared with the cross-city activity list.
        holder.tv1.setText("申  请  人: ");
        holder.name.setText(bean.getName());
        holder.reason.setText(bean.getApply_reason());
        holder.startTime.setText(showTime(bean.getStartTime()));
        holder.endTime.setText(showTime(bean.getEndTime()));
        // A null state becomes "" because switching on a null String throws. The empty text then
        // falls to the default colour.
        String state = bean.getSp_type() == null ? "" : bean.getSp_type();
        holder.state.setText(state);
        switch (state) {
            case "待审核":
                holder.state.setTextColor(context.getResources().getColor(R.color.dsh));
                break;
            case "审核中":
                holder.state.setTextColor(context.getResources().getColor(R.color.shz));
                break;
            case "审核通过":
                holder.state.setTextColor(context.getResources().getColor(R.color.shtg));
                break;
            case "审核不通过":
                holder.state.setTextColor(context.getResources().getColor(R.color.shbtg));
                break;
            default:
                holder.state.setTextColor(context.getResources().getColor(R.color.text_dark));
                break;
        }
        return convertView;
    }

    /**
     * yyyyMMdd 显示为 yyyy-MM-dd；其他写法原样显示。
     */
    private String showTime(String time) {
        // Splits only 8-character strings, with no digit check, so "abcdefgh" becomes
        // "abcd-ef-gh". Null and any other length are returned unchanged.
        if (time == null || time.length() != 8) {
            return time;
        }
        return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6);
    }

    private static class ViewHolder {
        TextView tv1, name, state, reason, startTime, endTime;
    }
}
