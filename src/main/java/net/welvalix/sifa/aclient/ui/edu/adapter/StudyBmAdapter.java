/*
 * ListView adapter for study items whose status column depends on the type passed in: type 1 shows
 * the sign-in status name, and any other type shows the enrollment status name. Rows reuse
 * convertView but look their views up by id on every bind.
 */
package net.welvalix.sifa.aclient.ui.edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.edu.bean.StudyBmBean;

/**
 * 教育学习通知（type 1，显示签收状态）与职业技术培训（其他 type，显示报名状态）的列表行。
 */
public class StudyBmAdapter extends BaseAdapter {
    private final Context context;
    private final List<StudyBmBean> data;
    private final int type;

    public StudyBmAdapter(Context context, List<StudyBmBean> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.study_bm_item, parent, false);
        }
        StudyBmBean bean = data.get(position);
        ((TextView) convertView.findViewById(R.id.itemname)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.itemtype)).setText(bean.getKm());
        ((TextView) convertView.findViewById(R.id.itemtime)).setText(bean.getStartTime());
        TextView status = convertView.findViewById(R.id.itemstatus);
        boolean done = "1".equals(type == 1 ? bean.getSignStatus() : bean.getBmType());
        status.setText(type == 1 ? bean.getSignName() : bean.getBmTypeName());
        status.setTextColor(context.getResources().getColor(done ? R.color.edu_done : R.color.edu_todo));
        return convertView;
    }
}
