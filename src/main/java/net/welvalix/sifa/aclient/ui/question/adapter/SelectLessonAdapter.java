/*
 * Shows SelectLessonBean rows in select_lesson_item_layout, each with a checked or unchecked
 * circle icon, the name, and a duration in minutes. It uses the same optional header and footer
 * scheme as NetworkAdapter: one extra position at each end present, view types chosen by position,
 * and supplied views wrapped without inflation. The adapter only displays each bean's isChecked
 * state and never changes it. A tap reports the view and position to the ItemClickListener, which
 * must be set before rows are tapped.
 */
package net.welvalix.sifa.aclient.ui.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.question.bean.SelectLessonBean;

public class SelectLessonAdapter extends RecyclerView.Adapter<SelectLessonAdapter.MyHolder> {
    private Context                         context;

    private List<SelectLessonBean>          data;

    private SelectLessonAdapter.ItemClickListener itemClickListener;

    public SelectLessonAdapter(Context context, List<SelectLessonBean> data) {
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
     * Both stay null until the matching add method runs; each can be set only once.
     */
    private View VIEW_HEADER;
    private View VIEW_FOOTER;
    @Override
    public SelectLessonAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // 三种类型(底部，头部，普通)
        if (viewType == TYPE_NORMAL) {
            View view = LayoutInflater.from(context).inflate(R.layout
                    .select_lesson_item_layout, parent, false);
            return new SelectLessonAdapter.MyHolder(view);

        }else if (viewType == TYPE_HEADER) {
            return new SelectLessonAdapter.MyHolder(VIEW_HEADER);
        }
        else if (viewType == TYPE_FOOTER) {
            return new SelectLessonAdapter.MyHolder(VIEW_FOOTER);
        }
        // Null is returned only for an unknown view type, which getItemViewType never produces.
        return null;
    }

    @Override
    public void onBindViewHolder(SelectLessonAdapter.MyHolder holder, final int position) {
        if (!isHeaderView(position)&&!isFooterView(position)) {// 普通项的处理
            // The icon reflects isChecked at bind time, so a changed bean shows its new state only
            // after this row is rebound.
            if (data.get(position).isChecked()) {
                Glide.with(context).load(R.drawable.check_circle_blue).into(holder.icon);
            } else {
                Glide.with(context).load(R.drawable.icon_circle).into(holder.icon);
            }
            holder.title.setText(data.get(position).getName());
            // The time's text is cut at its last dot before "分钟" is added, so a value whose text
            // is 45.0 shows as 45. The text must contain a dot, or substring receives -1 and
            // throws.
            String time = String.valueOf(data.get(position).getTime());
            holder.time.setText(time.substring(0, time.lastIndexOf(".")) + "分钟");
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
        // For example, 3 lessons with only a header give a count of 4.
        int begin = data == null ? 0 : data.size();
        if (VIEW_HEADER != null) {
            begin++;
        }
        if (VIEW_FOOTER != null) {
            begin++;
        }
        return begin;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked before the footer, so when both views are present and there is no
        // data, position 0 is the header and position 1 is the footer.
        if(isHeaderView(position)){
            return TYPE_HEADER;
        }
        if(isFooterView(position)){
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
            ViewGroup.LayoutParams params = new ViewGroup
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(params);
            VIEW_HEADER = headerView;
            //第一个位置添加头布局
            notifyItemInserted(0);
        }
    }
    /**
     * VIEW_FOOTER is assigned before getItemCount is read, so the notified position is the
     * footer's own last position.
     */
    public void addFooterView(View footerView) {
        if (haveFooterView()) {
            throw new IllegalStateException("footerView has already exists!");
        } else {
            //避免出现宽度自适应
            ViewGroup.LayoutParams params = new ViewGroup
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(params);
            VIEW_FOOTER = footerView;
            //最后一个位置添加底布局
            notifyItemInserted(getItemCount()-1);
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
    private boolean isFooterView(int position) {
        // getItemCount includes the header, so the footer check always targets the overall last
        // position.
        return haveFooterView() && position == getItemCount() - 1;
    }

    /**
     * Header and footer holders are built through this constructor as well but are never bound.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private ImageView      icon;
        private TextView       title;
        private TextView       time;


        public MyHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);

        }

    }

    public interface ItemClickListener {
        void onItemClickListener(View view,int position);
    }

    /**
     * This must be called before any normal row is tapped, since the click handler calls the
     * listener without a null check.
     */
    public void setItemClickListener(SelectLessonAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
