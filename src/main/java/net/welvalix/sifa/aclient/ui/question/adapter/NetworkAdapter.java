/*
 * Lists NetworkBean rows in network_classroom_item_layout, with at most one header view and one
 * footer view around them. getItemCount adds one position for each view that is present.
 * getItemViewType maps position 0 to the header and the last position to the footer.
 * onCreateViewHolder wraps those supplied views directly instead of inflating them. flag switches
 * row text between a type and publish-time form (0) and a score, test-time and pass form (any
 * other value); taps on normal rows go to the ItemClickListener with the view and position.
 */
package net.welvalix.sifa.aclient.ui.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.question.bean.NetworkBean;

public class NetworkAdapter extends RecyclerView.Adapter<NetworkAdapter.MyHolder> {
    private Context context;

    private List<NetworkBean> data;

    private ItemClickListener itemClickListener;

    /**
     * 0 selects the type and publish-time text; any other value selects the score, test-time and
     * pass-status text.
     */
    private int flag;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public NetworkAdapter(Context context, List<NetworkBean> data) {
        this.context = context;
        this.data = data;

    }

    /**
     * View type codes; they only have to differ from one another.
     */
    private int TYPE_NORMAL = 1000;
    private int TYPE_HEADER = 1001;
    private int TYPE_FOOTER = 1002;
    /**
     * Both are null until the matching add method runs; each can be set only once.
     */
    private View VIEW_HEADER;
    private View VIEW_FOOTER;

    @Override
    public NetworkAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 三种类型(底部，头部，普通)
        if (viewType == TYPE_NORMAL) {
            View view = LayoutInflater.from(context).inflate(R.layout.network_classroom_item_layout, parent, false);
            return new NetworkAdapter.MyHolder(view);
        } else if (viewType == TYPE_HEADER) {
            return new NetworkAdapter.MyHolder(VIEW_HEADER);
        } else if (viewType == TYPE_FOOTER) {
            return new NetworkAdapter.MyHolder(VIEW_FOOTER);
        }
        // Null is returned only for an unknown view type, and getItemViewType returns only the
        // three codes above.
        return null;
    }

    @Override
    public void onBindViewHolder(NetworkAdapter.MyHolder holder, final int position) {
        // Header and footer holders are never bound; they show whatever their supplied views
        // already contain.
        if (!isHeaderView(position) && !isFooterView(position)) {// 普通项的处理
            holder.title.setText("所属专题: " + data.get(position).getSubjectName());
            holder.subject_name.setText("课程名称: " + data.get(position).getTitle());
            if (flag == 0) {
                holder.type.setText("类型: " + data.get(position).getType());
                holder.time.setText("发布时间:  " + data.get(position).getCreateTime());
                holder.passDesc.setVisibility(View.GONE);
            } else {
                String score = data.get(position).getScore();
                // The three zero spellings all show as 0. Any other score has everything from its
                // last dot onward dropped, so "85.5" shows as 85. A non-zero score must therefore
                // contain a dot, or substring receives -1 and throws.
                if (!score.equals("0") && !score.equals("0.0") && !score.equals("0.00")) {
                    holder.type.setText("得分: " + score.substring(0, score.lastIndexOf(".")));
                } else {
                    holder.type.setText("得分: " + "0");

                }

                holder.time.setText("测试时间:  " + data.get(position).getTestTime());

                holder.passDesc.setVisibility(View.VISIBLE);
                holder.passDesc.setText(data.get(position).getPassDesc());
                // Only "1" and "0" set a colour; any other pass value leaves the holder's current
                // text colour.
                switch (data.get(position).getPass()) {
                    case "1":
                        holder.passDesc.setTextColor(context.getResources().getColor(R.color.shtg));
                        break;
                    case "0":
                        holder.passDesc.setTextColor(context.getResources().getColor(R.color.shbtg));
                        break;
                }
            }
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClickListener(view, position);


                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // For example, 5 rows with both a header and a footer give a count of 7.
        int begin = data == null ? 0 : data.size();
        if (VIEW_HEADER != null) {
            begin++;
        }
        if (VIEW_FOOTER != null) {
            begin++;
        }
        return begin;
    }

    /**
     * The header is checked first. With no data and both views present, the count is 2: position 0
     * is the header and position 1 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position)) {
            return TYPE_HEADER;
        }
        if (isFooterView(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    /**
     * A second header is rejected by the exception. notifyItemInserted(0) makes the RecyclerView
     * shift the existing rows down one place.
     */
    public void addHeaderView(View headerView) {
        if (haveHeaderView()) {
            throw new IllegalStateException("hearview has already exists!");
        } else {
            //避免出现宽度自适应
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(params);
            VIEW_HEADER = headerView;
            //第一个位置添加头布局
            notifyItemInserted(0);
        }
    }

    /**
     * VIEW_FOOTER is assigned before getItemCount is read, so getItemCount() - 1 is already the
     * footer's own position.
     */
    public void addFooterView(View footerView) {
        if (haveFooterView()) {
            throw new IllegalStateException("footerView has already exists!");
        } else {
            //避免出现宽度自适应
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(params);
            VIEW_FOOTER = footerView;
            //最后一个位置添加底布局
            notifyItemInserted(getItemCount() - 1);
        }
    }

    private boolean haveHeaderView() {
        return VIEW_HEADER != null;
    }

    private boolean haveFooterView() {
        return VIEW_FOOTER != null;
    }

    private boolean isHeaderView(int position) {
        return haveHeaderView() && position == 0;
    }

    /**
     * This depends on getItemCount, which includes the header, so the footer always sits at the
     * last position overall.
     */
    private boolean isFooterView(int position) {
        return haveFooterView() && (position == getItemCount() - 1);
    }

    /**
     * Header and footer holders are also built through this constructor, but they are never bound,
     * so their fields are not read.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private TextView       title;
        private TextView       subject_name;
        private TextView       type;
        private TextView       time;
        private TextView        passDesc;


        public MyHolder(View itemView) {
            super(itemView);


            title = (TextView) itemView.findViewById(R.id.title);
            subject_name = (TextView) itemView.findViewById(R.id.subject_name);
            type = (TextView) itemView.findViewById(R.id.type);
            time = (TextView) itemView.findViewById(R.id.time);
            passDesc = (TextView) itemView.findViewById(R.id.pass_desc);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);

        }

    }

    /**
     * Receives the tapped row layout and the adapter position captured at bind time.
     */
    public interface ItemClickListener {
        void onItemClickListener(View view, int position);
    }

    public void setItemClickListener(NetworkAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
