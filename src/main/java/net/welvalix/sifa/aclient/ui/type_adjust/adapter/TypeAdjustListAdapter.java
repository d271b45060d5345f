/*
 * Binds a list of TypeAdjustListBean rows to an Android list view. Each row fills four text fields
 * from its bean and colors the status text by the bean's spType code. Row views are recycled
 * through a ViewHolder kept in each view's tag, so findViewById runs only when a new row is
 * inflated.
 */
package net.welvalix.sifa.aclient.ui.type_adjust.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.type_adjust.bean.TypeAdjustListBean;

public class TypeAdjustListAdapter extends BaseAdapter {

    private Context context;
    private List<TypeAdjustListBean> data;

    public TypeAdjustListAdapter(Context context, List<TypeAdjustListBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no positions.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not bean ids, so they shift whenever rows are inserted or removed
        // above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // With no recycled row available, inflate one without attaching it to parent, because the
        // list view adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.type_adjust_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.currentLevel = convertView.findViewById(R.id.current_level);
            viewHolder.status = convertView.findViewById(R.id.type);
            viewHolder.changeLevel = convertView.findViewById(R.id.change_level);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String spType = data.get(position).getSpType();
        viewHolder.name.setText(data.get(position).getName());
        viewHolder.currentLevel.setText(data.get(position).getCurrentLevel());
        viewHolder.changeLevel.setText(data.get(position).getChangeLevel());
        viewHolder.status.setText(data.get(position).getTypeName());
        // Switching on a null String throws NullPointerException, so spType must be non-null.
        // Codes 03 and 04 share one color. Any other code sets no color, so the row keeps whatever
        // color its recycled view last had.
        switch (spType) {
            case "01":
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.dsh));
                break;
            case "02":
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.shz));
                break;
            case "03":
            case "04":
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.shtg));
                break;
            case "05":
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.shbtg));
                break;
        }
        return convertView;
    }

    class ViewHolder {
        private TextView name;
        private TextView currentLevel;
        private TextView status;
        private TextView changeLevel;
    }

    /**
     * Turns "12345678" into "1234-56-78". Input shorter than six characters throws
     * StringIndexOutOfBoundsException.
     */
    private String getTime(String time) {
        return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6);
    }

}
