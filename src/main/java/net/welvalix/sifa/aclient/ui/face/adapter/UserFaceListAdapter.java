/*
 * ListView adapter that keeps the four row TextViews in a ViewHolder stored as the row's tag, so a
 * reused row skips findViewById. Each bind fills name, phone and department through textOf, then
 * picks the status text and colour from fileCount.
 */
package net.welvalix.sifa.aclient.ui.face.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.face.bean.FaceListBean;

/**
 * 人脸采集列表：姓名、手机号、所属司法所和采集状态（已采集 / 未采集）。
 * 持有调用方传入的同一个列表，调用方修改列表后 notifyDataSetChanged 即可刷新。
 */
public class UserFaceListAdapter extends BaseAdapter {
    private Context context;
    private List<FaceListBean> data;

    public UserFaceListAdapter(Context context, List<FaceListBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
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
        ViewHolder holder;
        // A new row inflates the layout and stores its holder as the tag; recycled rows were all
        // made on this path, so their tag is a ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.user_face_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.department = (TextView) convertView.findViewById(R.id.tv_department);
            holder.state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FaceListBean bean = data.get(position);
        holder.name.setText(textOf(bean.getUserName()));
        holder.phone.setText(textOf(bean.getTerminalCode()));
        holder.department.setText(textOf(bean.getDepartmentName()));
        // 状态每次都重新设置，复用的行不会残留上一行的文字和颜色
        if (bean.getFileCount() > 0) {
            // Any positive count shows as collected, so 1 file and 3 files look the same; 0 or a
            // negative count falls to 未采集.
            holder.state.setText("已采集");
            holder.state.setTextColor(context.getResources().getColor(R.color.face_state_done));
        } else {
            holder.state.setText("未采集");
            holder.state.setTextColor(context.getResources().getColor(R.color.face_state_none));
        }
        return convertView;
    }

    /**
     * Treats both null and the literal text "null" (what String.valueOf gives for null) as blank.
     */
    private String textOf(String s) {
        return s == null || "null".equals(s) ? "" : s;
    }

    class ViewHolder {
        private TextView name, phone, department, state;
    }
}
