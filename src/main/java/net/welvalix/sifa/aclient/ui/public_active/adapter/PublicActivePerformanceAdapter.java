/*
 * RecyclerView adapter over performance beans. Each bound row shows the period name, a count line
 * of completed count2 against planned count1, and a state label coloured by the bean's type. Row
 * clicks pass the view and position to the listener set through setItemClickListener.
 */
package net.welvalix.sifa.aclient.ui.public_active.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.public_active.bean.PublicActivePerformanceBean;

/**
 * 各考核期的公益活动完成情况：考核期名称、已完成/计划次数，以及是否完成计划（颜色区分）。
 */
public class PublicActivePerformanceAdapter extends RecyclerView.Adapter<PublicActivePerformanceAdapter.MyHolder> {
    private Context context;
    private List<PublicActivePerformanceBean> data;
    private ItemClickListener itemClickListener;

    public PublicActivePerformanceAdapter(Context context, List<PublicActivePerformanceBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.public_active_performance_item_layout, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        PublicActivePerformanceBean bean = data.get(position);
        holder.title.setText(bean.getKHQ());
        // For example, count2 of 3 and count1 of 5 give "已完成 3 次 / 计划 5 次".
        holder.count.setText("已完成 " + bean.getCount2() + " 次 / 计划 " + bean.getCount1() + " 次");
        //根据完成情况显示相关的颜色
        if (bean.getType() == 0) {
            holder.state.setText("已完成");
            holder.state.setTextColor(context.getResources().getColor(R.color.text_09ba07));
        } else {
            holder.state.setText("未完成");
            holder.state.setTextColor(context.getResources().getColor(R.color.text_f43e3e));
        }
        //Item点击事件
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClickListener(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with it.
        return data == null ? 0 : data.size();
    }

    /**
     * Holds the views found once per inflated row. layout is the container that receives clicks.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private TextView title, count, state;

        public MyHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            count = itemView.findViewById(R.id.count);
            state = itemView.findViewById(R.id.state);
            layout = itemView.findViewById(R.id.layout);
        }
    }

    //点击事件
    public interface ItemClickListener {
        void onItemClickListener(View v, int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
