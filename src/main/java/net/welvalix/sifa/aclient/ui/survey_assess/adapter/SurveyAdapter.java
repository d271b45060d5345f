/*
 * Binds a list of SurveyAssessBean items to ListView rows. Each row inflates assess_item_layout
 * only when no recycled view is offered, and its four TextViews are cached in a ViewHolder stored
 * as the row's tag. getView fills name, time, zm and status name from the bean at that position.
 * The bean's status code then picks the text color of the status field.
 */
package net.welvalix.sifa.aclient.ui.survey_assess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.survey_assess.bean.SurveyAssessBean;

public class SurveyAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list show up after
     * notifyDataSetChanged on this adapter.
     */
    private List<SurveyAssessBean> data;

    public SurveyAdapter(Context context, List<SurveyAssessBean> data){
        this.context=context;
        this.data=data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return null == data? 0: data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the bean, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vohold;
        // A new row is inflated with attachToRoot false so the parent's layout params apply while
        // the ListView adds the view itself. The holder kept as its tag lets recycled rows skip
        // findViewById.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.assess_item_layout, parent,false);
            vohold = new ViewHolder();

            vohold.name = (TextView) convertView.findViewById(R.id.name);
            vohold.zm=(TextView) convertView.findViewById(R.id.zm);
            // The status text lives in the view with id type.
            vohold.status = (TextView) convertView.findViewById(R.id.type);
            vohold.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(vohold);
        } else {
            vohold = (ViewHolder) convertView.getTag();
        }

        String status=data.get(position).getStatus();

        vohold.name.setText(data.get(position).getName());
        vohold.time.setText(data.get(position).getTime());
        vohold.zm.setText(data.get(position).getZm());
        vohold.status.setText(data.get(position).getStatusName());

        // Status text color by status code
        switch (status){
            case "01":
                vohold.status.setTextColor(context.getResources().getColor(R.color.dsh));
                break;
            case "02":
                vohold.status.setTextColor(context.getResources().getColor(R.color.shz));
                break;
            case "03":
                vohold.status.setTextColor(context.getResources().getColor(R.color.shtg));
                break;
            // Code 04 uses the same color as 03.
            case "04":
                vohold.status.setTextColor(context.getResources().getColor(R.color.shtg));
                break;
            case "05":
                vohold.status.setTextColor(context.getResources().getColor(R.color.shbtg));
                break;
            // Any other code leaves the status field's current text color as it is.
            default:
                break;
        }

        return convertView;
    }

    /**
     * One holder per inflated row, reached through that row's tag, so lookups happen once per row.
     */
    class ViewHolder {
        private TextView name;
        private TextView status;
        private TextView time;
        private TextView zm;
    }

    private String getTime(String date){
        StringBuffer sb = new StringBuffer();
        sb.append(date.substring(0, 4))
                .append("-")
                .append(date.substring(4, 6))
                .append("-")
                .append(date.substring(6));
        return sb.toString();
    }
}
