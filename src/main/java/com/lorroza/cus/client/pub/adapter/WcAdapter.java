/*
 * Shows a list of outing records as rows of applicant, destination, scope, start date and type,
 * and opens a detail screen when a row is tapped. Each record is a map keyed by upper-case column
 * names, and the adapter keeps a reference to the caller's list rather than a copy.
 * onCreateViewHolder inflates a row and MyHolder finds its views once. onBindViewHolder fills
 * those views, optionally shows a coloured sign status, and sets a click listener that copies the
 * record into Intent extras.
 */
package com.lorroza.cus.client.pub.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.CommonLeaveHistoryDetail;
import net.welvalix.sifa.aclient.ui.R;

/**
 * 外出
 */
public class WcAdapter extends RecyclerView.Adapter<WcAdapter.MyHolder> {
    /**
     * Used to inflate rows, to look up colours and to start the detail activity.
     */
    private Context context;
    private List<Map<String,Object>> data;
    /**
     * Fixed at construction, it controls whether rows show the sign label and is passed on to the
     * detail screen.
     */
    private boolean isShowSign;

    public WcAdapter(Context context, List<Map<String,Object>> data, boolean isShowSign){
        this.context = context;
        this.data = data;
        this.isShowSign = isShowSign;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it, because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.wc_item_layout,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, final int position) {
        // A missing START_TIME stays null and leaves the time view empty.
        String startTime = (String)data.get(position).get("START_TIME");
        if (startTime!=null)
            startTime = startTime.substring(0,4)+"-"+startTime.substring(4,6)+"-"+startTime.substring(6,8);

        // Kept final so the click listener can send it as the "name" extra.
        final String name = (String)data.get(position).get("APPLICAT");
        holder.name.setText(name);
        holder.address.setText((String)data.get(position).get("DESTINATION"));
        holder.fw.setText((String)data.get(position).get("ACTIVE_SCOPE"));
        holder.time.setText(startTime);
        holder.type.setText((String)data.get(position).get("GOOUTTYPENAME"));

        // GONE rather than INVISIBLE, so a hidden label takes no space in the row.
        if (isShowSign) {
            holder.signType.setVisibility(View.VISIBLE);
            holder.signType.setText((String)data.get(position).get("SIGNSTATUSNAME"));

            String signStatus = (String)data.get(position).get("SIGNSTATUS");
            // "0" is shown in red and "1" in green; any other value leaves the text colour
            // unchanged.
            if (signStatus.equals("0")){ //红色
                holder.signType.setTextColor(context.getResources().getColor(R.color.text_f43e3e));
            }else if (signStatus.equals("1")){  //绿色
                holder.signType.setTextColor(context.getResources().getColor(R.color.text_09ba07));
            }
        }else
            holder.signType.setVisibility(View.GONE);

        // The listener copies fields into a Bundle under the detail screen's own key names, so the
        // column key and the extra name often differ, as with ENTERPARISE and workDepartment.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,CommonLeaveHistoryDetail.class);
                Bundle bundle = new Bundle();
                bundle.putString("activityScope",(String) data.get(position).get("ACTIVE_SCOPE"));
                bundle.putString("checkResult",(String)data.get(position).get("REASON"));
                // String concatenation accepts a DAYS value of any type, and a missing value
                // becomes the text "null".
                bundle.putString("duration",data.get(position).get("DAYS")+"");
                bundle.putString("endTime",(String)data.get(position).get("END_TIME"));
                bundle.putString("startTime",(String)data.get(position).get("START_TIME"));
                bundle.putString("familyAddress",(String)data.get(position).get("ADDRESS"));
                bundle.putString("polityStatus",(String)data.get(position).get("POLITICS"));
                bundle.putString("profession",(String)data.get(position).get("POSITION"));
                bundle.putString("leaveReason",(String)data.get(position).get("APPLY_REASON"));
                bundle.putString("workDepartment",(String)data.get(position).get("ENTERPARISE"));
                bundle.putString("vistorName",(String)data.get(position).get("NAME"));
                bundle.putString("targetAddress",(String)data.get(position).get("DESTINATION"));
                bundle.putString("relationship",(String)data.get(position).get("RELATION"));

                // String.valueOf also turns a missing value into "null" instead of failing a cast.
                bundle.putString("gooutTypeName",String.valueOf(data.get(position).get("GOOUTTYPENAME")));
                intent.putExtra("info",bundle);
                intent.putExtra("hasName",true);
                intent.putExtra("name",name);
                intent.putExtra("isShowSign",isShowSign);
                intent.putExtra("signStatus",(String)data.get(position).get("SIGNSTATUS"));
                intent.putExtra("id",(String)data.get(position).get("ID"));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return data == null?0:data.size();
    }

    /**
     * Caches the row's views so that binding does not search the view tree again.
     */
    class MyHolder extends RecyclerView.ViewHolder{
        private RelativeLayout layout;
        private TextView name;
        private TextView address;
        private TextView fw;
        private TextView time;
        private TextView type;
        private TextView signType;
        public MyHolder(View view){
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.layout);
            name = (TextView) view.findViewById(R.id.name);
            address = (TextView) view.findViewById(R.id.address);
            fw = (TextView) view.findViewById(R.id.fw);
            time = (TextView) view.findViewById(R.id.time);
            type = (TextView) view.findViewById(R.id.type);
            signType = (TextView) view.findViewById(R.id.sign_type);
        }
    }
}
