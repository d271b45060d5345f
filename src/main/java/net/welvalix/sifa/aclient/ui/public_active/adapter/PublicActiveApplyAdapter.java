/*
 * Binds application entries to a RecyclerView, one row per bean, showing title, start time, end
 * time and an approval status whose text and color depend on a status code. One optional header
 * view and one optional footer view can be added. getItemCount counts them, getItemViewType marks
 * the first and last slots for them, and onBindViewHolder skips them. Row taps are forwarded, with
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
import net.welvalix.sifa.aclient.ui.public_active.bean.PublicActiveApplyBean;

public class PublicActiveApplyAdapter extends RecyclerView.Adapter<PublicActiveApplyAdapter.MyHolder> {
    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder matches. Only these
     * three values are ever returned, so the final null return there is not reached.
     */
    private int TYPE_NORMAL = 1000;
    private int TYPE_HEADER = 1001;
    private int TYPE_FOOTER = 1002;
    /**
     * Each of these is null until it is added, and each non-null one adds one slot to
     * getItemCount.
     */
    private View VIEW_HEADER,VIEW_FOOTER;
    private Context context;
    private List<PublicActiveApplyBean> data;
    private ItemClickListener itemClickListener;

    public PublicActiveApplyAdapter(Context context, List<PublicActiveApplyBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==TYPE_NORMAL){
            View view= LayoutInflater.from(context).inflate(R.layout.public_active_apply_item_layout,parent,false);
            return new MyHolder(view);
        }
        else if (viewType==TYPE_HEADER){
            // Header and footer slots wrap the single view that was added. The holder's
            // findViewById lookups return null unless that view contains the same ids, which is
            // harmless because binding skips these slots.
            return new MyHolder(VIEW_HEADER);
        }
        else if (viewType==TYPE_FOOTER){
            return new MyHolder(VIEW_FOOTER);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // Header and footer slots carry no bean data and are left as they were added.
        if (isHeaderView(position)||isFooterView(position)){
            return;
        }
        holder.title.setText(data.get(position).getTitle());
        holder.startTime.setText(data.get(position).getStartTime());
        holder.endTime.setText(data.get(position).getEndTime());

        //根据审批状态显示相关的颜色
        switch (data.get(position).getType()){
            // A null type throws NullPointerException at the switch. Codes other than the four
            // listed leave the status text and color as the holder last had them.
            case ""://未找到
                holder.status.setText("未找到状态");
                holder.status.setTextColor(context.getResources().getColor(R.color.text_f43e3e));
                break;
            case "1"://待审批
                holder.status.setText("待审批");
                holder.status.setTextColor(context.getResources().getColor(R.color.text_5687bf));
                break;
            case "2"://已通过
                holder.status.setText("已通过");
                holder.status.setTextColor(context.getResources().getColor(R.color.text_09ba07));
                break;
            case "3"://不通过
                holder.status.setText("不通过");
                holder.status.setTextColor(context.getResources().getColor(R.color.text_f43e3e));
                break;
            default:
                break;
        }

        //Item点击事件
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time. setItemClickListener must be called
                // before the first tap, because the listener is called without a null check.
                itemClickListener.onItemClickListener(v,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 5 beans plus a header and a footer give 7 slots, with the header at 0 and the
        // footer at 6.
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
        // The header is checked first, so with a header and a footer but no data, position 0 is
        // the header and position 1 is the footer.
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
            // Only one header is supported; a second call throws and keeps the first header.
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
            // The footer is stored before the index is computed, so getItemCount already includes
            // it and count minus one is its new last position.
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
        // Uses getItemCount, so the footer always sits in the last slot, however many rows there
        // are.
        return haveFooterView()&&position==getItemCount()-1;
    }

    /**
     * Looks up the row widgets once per created view. The header and footer are wrapped by the
     * same class.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private TextView title,status,startTime,endTime;

        public MyHolder(View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.title);
            status=(TextView)itemView.findViewById(R.id.status);
            startTime=(TextView)itemView.findViewById(R.id.startTime);
            endTime=(TextView)itemView.findViewById(R.id.endTime);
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
