/*
 * Adapter for a list of application records, one row each: destination or applicant name, reason,
 * check result, start and end times and optionally a sign status. isApprove shows the applicant's
 * name under its own label instead of the destination, and isShowSign reveals the sign views and
 * colors them by status. Rows reuse inflated views through a ViewHolder kept in the view's tag,
 * and the check-result text is colored by matching it against fixed status strings.
 */
package com.lorroza.cus.client.pub.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.welvalix.sifa.aclient.entity.CityApplyListEntity;
import net.welvalix.sifa.aclient.ui.R;

public class CityApplyListAdapter extends BaseAdapter {
    private Context context;
    private List<CityApplyListEntity> data;
    private boolean isApprove;

    private boolean isShowSign;

    public CityApplyListAdapter(Context context, List<CityApplyListEntity> data, boolean isApprove, boolean isShowSign) {
        this.context = context;
        this.data = data;
        this.isApprove = isApprove;
        this.isShowSign = isShowSign;
    }

    @Override
    public int getCount() {
        // Null data counts as an empty list.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not record keys.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the child views only when no recycled row is given; otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.city_apply_list_item_layout, parent, false);
            holder = new ViewHolder();
            holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
            holder.applyType = (TextView) convertView.findViewById(R.id.apply_type);
            holder.auditType = (TextView) convertView.findViewById(R.id.audit_type);
            holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
            holder.endTime = (TextView) convertView.findViewById(R.id.end_time);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv_1);
            holder.tv9 =  convertView.findViewById(R.id.tv_9);
            holder.signName = convertView.findViewById(R.id.sign_name);
            // Captured once per inflated row so a recycled row can fall back to its default sign
            // colors.
            holder.signNameColors = holder.signName.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String checkRes = data.get(position).getCHECKRES();
        if (isApprove){
            holder.tv1.setText("申  请  人: ");
            holder.cityName.setText(data.get(position).geteMPLOYEE_NAME());
        }else {
            holder.cityName.setText(data.get(position).getDESTINATION());//目的地
        }
        holder.applyType.setText(data.get(position).getAPPLY_REASON());//申请事由
        holder.auditType.setText(checkRes);//审核类型

        holder.startTime.setText(getTime(data.get(position).getSTART_TIME()));//开始时间
        holder.endTime.setText(getTime(data.get(position).getEND_TIME()));//结束时间
        if (isShowSign){
            holder.tv9.setVisibility(View.VISIBLE);
            holder.signName.setVisibility(View.VISIBLE);
            holder.signName.setText(data.get(position).getmSIGNSTATUSNAME());
            // Status "0" and "1" each get their own color; any other status restores the captured
            // default, undoing a color left from earlier reuse.
            if (data.get(position).getmSIGNSTATUS().equals("0")){
                holder.signName.setTextColor(context.getResources().getColor(R.color.text_f43e3e));
            } else if (data.get(position).getmSIGNSTATUS().equals("1")){
                holder.signName.setTextColor(context.getResources().getColor(R.color.text_09ba07));
            } else {
                holder.signName.setTextColor(holder.signNameColors);
            }
        }else {
            holder.tv9.setVisibility(View.GONE);
            holder.tv9.setVisibility(View.GONE);
        }

        // Review and processing wordings of the same state share a color; text matching no case
        // keeps whatever color the view last had.
        switch (checkRes){
            case "审核中":
            case "处理中":
                holder.auditType.setTextColor(context.getResources().getColor(R.color.shz));
                break;
            case "审核通过":
            case "已处理":
                holder.auditType.setTextColor(context.getResources().getColor(R.color.shtg));
                break;
            case "审核不通过":
            case "已驳回":
                holder.auditType.setTextColor(context.getResources().getColor(R.color.shbtg));
                break;
            case "待审核":
            case "未处理":
                holder.auditType.setTextColor(context.getResources().getColor(R.color.dsh));
                break;
        }
        return convertView;
    }


    /**
     * Caches child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView cityName, startTime, endTime, applyType, auditType,  tv1, tv9, signName;
        private ColorStateList signNameColors;
    }

    /**
     * Strings without a dash are split after the fourth and sixth characters, so "12345678"
     * becomes "1234-56-78"; they need at least six characters. Strings with a dash return
     * unchanged.
     */
    private String getTime(String time){
        if (!time.contains("-")){
            return time.substring(0, 4) + "-" + time.substring(4,6) + "-" + time.substring(6);
        }else {
            return time;
        }

    }
}
