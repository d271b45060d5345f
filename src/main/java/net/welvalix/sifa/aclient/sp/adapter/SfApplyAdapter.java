/*
 * Supplies list rows from SfApplyBean items, binding name, time and status text into the
 * sp_apply_item_info layout. The status label is coloured by the item's status code. Two
 * constructor flags shape every row: isXz picks one of two code-to-colour tables, and isEmpFile
 * decides whether the type column is shown. Rows are recycled through a ViewHolder kept in each
 * row's tag, so each getView call must reset every view it touches.
 */
package net.welvalix.sifa.aclient.sp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.welvalix.sifa.aclient.sp.bean.SfApplyBean;
import net.welvalix.sifa.aclient.ui.R;

public class SfApplyAdapter extends BaseAdapter {

    private Context context;
    private List<SfApplyBean> data;
    /**
     * Chooses the code table used in getView. Both tables give "01" dsh and "02" shz, but they
     * differ from "03" onward.
     */
    private boolean isXz;
    /**
     * When true, rows show the item's type in tvType and reveal tv2; when false, both views are
     * hidden.
     */
    private boolean isEmpFile;
    public SfApplyAdapter(Context context, List<SfApplyBean> data, boolean isXz,boolean isEmpFile) {
        this.context = context;
        this.data = data;
        this.isXz = isXz;
        this.isEmpFile=isEmpFile;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; the other methods still need a non-null list.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only newly inflated rows look up their views; recycled rows read the cached ViewHolder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.sp_apply_item_info, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.auditType = convertView.findViewById(R.id.audit_type);
            holder.time = convertView.findViewById(androidx.media.R.id.time);
            holder.tv2=convertView.findViewById(R.id.tv_2);
            holder.tvType=convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set visibility explicitly, so rows never depend on the layout's default
        // visibility for tv2 and tvType.
        if (isEmpFile) {
            holder.tvType.setText(data.get(position).getType());
            holder.tv2.setVisibility(View.VISIBLE);
            holder.tvType.setVisibility(View.VISIBLE);
        } else {
            holder.tv2.setVisibility(View.GONE);
            holder.tvType.setVisibility(View.GONE);
        }
        holder.name.setText(data.get(position).getName());
        holder.time.setText(data.get(position).getTime());
        // The label text comes from getStatus but the colour comes from getStatusCode, so the two
        // fields are read independently. A null code throws NullPointerException in the switch.
        String text = data.get(position).getStatus();
        holder.auditType.setText(text);

        // Status colours are keyed by status code; the two data sources use different code sets
        if(isXz){
            // Example: code "04" gives shbtg here but shtg in the other table, and "05" gives
            // shtg. Codes outside "01" to "05" leave the colour unchanged.
            switch (data.get(position).getStatusCode()){
                case "01":
                    holder.auditType.setTextColor(context.getResources().getColor(R.color.dsh));
                    break;
                case "02":
                    holder.auditType.setTextColor(context.getResources().getColor(R.color.shz));
                    break;
                case "03":
                    holder.auditType.setTextColor(context.getResources().getColor(R.color.shtg));
                    break;
                case "04":
                    holder.auditType.setTextColor(context.getResources().getColor(R.color.shbtg));
                    break;
                case "05":
                    holder.auditType.setTextColor(context.getResources().getColor(R.color.shtg));
                    break;
            }
        }else {
            // This table covers "01" to "06", with "02" and "03" both shz. Unlisted codes,
            // including any code only the other table knows, leave the colour as it was.
            switch (data.get(position).getStatusCode()){
                case "01":
                    holder.auditType.setTextColor(context.getResources().getColor(R.color.dsh));
                    break;
                case "04":
                    holder.auditType.setTextColor(context.getResources().getColor(R.color.shtg));
                    break;
                case "05":
                    holder.auditType.setTextColor(context.getResources().getColor(R.color.shbtg));
                    break;
                case "06":
                    holder.auditType.setTextColor(context.getResources().getColor(R.color.shtg));
                    break;
                case "02":
                    holder.auditType.setTextColor(context.getResources().getColor(R.color.shz));
                    break;
                case "03":
                    holder.auditType.setTextColor(context.getResources().getColor(R.color.shz));
                    break;
            }
        }
        return convertView;
    }

    /**
     * Adds dashes after the fourth and sixth characters, turning "12345678" into "1234-56-78".
     * Strings under six characters throw StringIndexOutOfBoundsException.
     */
    private String getTime(String dateTime) {
        String year = dateTime.substring(0, 4);
        String month = dateTime.substring(4, 6);
        String day = dateTime.substring(6);
        String tempTime = year + "-" + month + "-" + day;
        return tempTime;
    }

    /**
     * Caches the five child views of one row so that binding a recycled row needs no lookups.
     */
    class ViewHolder {
        private TextView name;
        private TextView auditType;
        private TextView time;
        private TextView tv2;
        private TextView tvType;
    }
}
