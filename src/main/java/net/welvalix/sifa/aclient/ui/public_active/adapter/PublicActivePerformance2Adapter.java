/*
 * Binds performance entries to a RecyclerView, showing a title, a time, a count formatted through
 * CommUtils.getHour2Minute and a graded state whose text and color depend on a state code. One
 * optional header view and one optional footer view take the first and last slots. They are
 * counted in getItemCount, typed by getItemViewType and skipped when binding. Row taps go, with
 * their position, to a listener set through setItemClickListener.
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
import net.welvalix.sifa.aclient.ui.public_active.bean.PublicActivePerformance2Bean;
import net.welvalix.sifa.aclient.util.CommUtils;

public class PublicActivePerformance2Adapter extends RecyclerView.Adapter<PublicActivePerformance2Adapter.MyHolder> {
    /**
     * Codes shared by getItemViewType and onCreateViewHolder. Since only these three are returned,
     * the null fallback there is not reached.
     */
    private int TYPE_NORMAL = 1000;
    private int TYPE_HEADER = 1001;
    private int TYPE_FOOTER = 1002;
    /**
     * Null until added; each one present adds one slot to getItemCount.
     */
    private View VIEW_HEADER,VIEW_FOOTER;
    private Context context;
    private List<PublicActivePerformance2Bean> data;
    private ItemClickListener itemClickListener;

    public PublicActivePerformance2Adapter(Context context, List<PublicActivePerformance2Bean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==TYPE_NORMAL){
            View view= LayoutInflater.from(context).inflate(R.layout.public_active_performance2_item_layout,parent,false);
            return new MyHolder(view);
        }
        else if (viewType==TYPE_HEADER){
            // The header and footer reuse their one added view rather than inflating a layout.
            return new MyHolder(VIEW_HEADER);
        }
        else if (viewType==TYPE_FOOTER){
            return new MyHolder(VIEW_FOOTER);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // Header and footer slots carry no bean data and are left untouched.
        if (isHeaderView(position)||isFooterView(position)){
            return;
        }
        holder.title.setText(data.get(position).getTitle());
        holder.time.setText(data.get(position).getTime());
        // The count string is parsed with Integer.valueOf before it is formatted. A null, empty or
        // non-numeric count throws NumberFormatException while the row is bound.
        holder.count.setText(CommUtils.getHour2Minute(Integer.valueOf(data.get(position).getCount())));
        //根据状态显示相关的颜色
        switch (data.get(position).getState()){
            // An empty code shows "not found" in red. Codes 1, 2 and 3 show green, blue and red
            // grades. Any other code leaves the state view as a recycled holder last had it, and a
            // null state throws at the switch.
            case ""://未找到
                holder.state.setText("未找到状态");
                holder.state.setTextColor(context.getResources().getColor(R.color.text_f43e3e));
                break;
            case "1"://合格
                holder.state.setText("合格");
                holder.state.setTextColor(context.getResources().getColor(R.color.text_09ba07));
                break;
            case "2"://基本合格
                holder.state.setText("基本合格");
                holder.state.setTextColor(context.getResources().getColor(R.color.text_5687bf));
                break;
            case "3"://不合格
                holder.state.setText("不合格");
                holder.state.setTextColor(context.getResources().getColor(R.color.text_f43e3e));
                break;
            default:
                break;
        }

        //Item点击事件
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the row is bound, and the listener must be set beforehand
                // because it is called without a null check.
                itemClickListener.onItemClickListener(v,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 4 beans and a footer give 5 slots, with the footer at 4.
        int begin=data==null?0:data.size();
        //如果headView不为null 让数量加1
        if (VIEW_HEADER!=null){
            begin++;
        }
        //如果footerView不为null 让数量加1
        if (VIEW_FOOTER!=null){
            begin++;
        }
        return begin;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position)){
            return TYPE_HEADER;
        }
        else if (isFooterView(position)){
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    /**
     * 添加HeaderView
     * @param view
     */
    public void addHeaderView(View view){
        if (haveHeaderView()){
            // A second header is refused with an exception and the first one is kept.
            throw new IllegalStateException("hearview has already exists!");
        }else{
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1,-2));
            VIEW_HEADER=view;
            notifyItemInserted(0);
        }
    }

    /**
     * 添加FooterView
     * @param view
     */
    public void addFooterView(View view){
        if (haveFooterView()){
            throw new IllegalStateException("footerView has already exists!");
        }else{
            view.setLayoutParams(new ViewGroup.LayoutParams(-1,-2));
            VIEW_FOOTER=view;
            // The footer is stored before the index is computed, so count minus one is the
            // footer's own new position.
            notifyItemInserted(getItemCount()-1);
        }
    }
    /**
     * 判断是否有HeaderView
     * @return
     */
    private boolean haveHeaderView(){
        return VIEW_HEADER!=null;
    }

    /**
     * 判断是否有FooterView
     * @return
     */
    private boolean haveFooterView(){
        return VIEW_FOOTER!=null;
    }

    /**
     * 判断当前item是否为HeadView
     * @param position
     * @return
     */
    private boolean isHeaderView(int position){
        return haveHeaderView()&&position==0;
    }
    /**
     * 判断当前item是否为FooterView
     * @param position
     * @return
     */
    private boolean isFooterView(int position){
        // The footer is found through getItemCount, so it is always the last slot.
        return haveFooterView()&&position==getItemCount()-1;
    }

    /**
     * Holds one row's title, time, count, state and clickable layout. For a header or footer view,
     * these fields are null unless that view contains the same ids.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private TextView title,time,count,state;

        public MyHolder(View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.title);
            time=(TextView)itemView.findViewById(R.id.time);
            count=(TextView)itemView.findViewById(R.id.count);
            state=(TextView)itemView.findViewById(R.id.state);
            layout=(RelativeLayout)itemView.findViewById(R.id.layout);
        }
    }

    //点击事件
    public interface ItemClickListener{
        void onItemClickListener(View v, int position);
    }
    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }
}
