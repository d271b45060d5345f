/*
 * Binds list entries to a RecyclerView, each row showing a title and a person's name followed by a
 * mobile number. It supports one optional header view and one optional footer view in the first
 * and last slots. These slots are counted in getItemCount, typed by getItemViewType and skipped
 * when binding. Row taps go, with their position, to a listener set through setItemClickListener.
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
import net.welvalix.sifa.aclient.ui.public_active.bean.PublicActiveApplyListBean;

public class PublicActiveApplyListAdapter extends RecyclerView.Adapter<PublicActiveApplyListAdapter.MyHolder> {
    /**
     * Only these three codes are produced by getItemViewType, so onCreateViewHolder never reaches
     * its null return.
     */
    private int TYPE_NORMAL = 1000;
    private int TYPE_HEADER = 1001;
    private int TYPE_FOOTER = 1002;
    /**
     * Each stays null until it is added; a non-null one adds one slot to the count.
     */
    private View VIEW_HEADER,VIEW_FOOTER;
    private Context context;
    private List<PublicActiveApplyListBean> data;
    private ItemClickListener itemClickListener;

    public PublicActiveApplyListAdapter(Context context, List<PublicActiveApplyListBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==TYPE_NORMAL){
            View view= LayoutInflater.from(context).inflate(R.layout.public_active_apply_list_item_layout,parent,false);
            return new MyHolder(view);
        }
        else if (viewType==TYPE_HEADER){
            return new MyHolder(VIEW_HEADER);
        }
        else if (viewType==TYPE_FOOTER){
            return new MyHolder(VIEW_FOOTER);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // Header and footer slots are not bound.
        if (isHeaderView(position)||isFooterView(position)){
            return;
        }
        holder.title.setText(data.get(position).getTitle());
        // Example: a name N and a mobile 123 give "N ( 123 )". A null field prints as the word
        // null through string concatenation.
        holder.nameAndMobile.setText(data.get(position).getName()+" ( "+data.get(position).getMobile()+" )");

        //Item点击事件
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be set before any tap.
                itemClickListener.onItemClickListener(v,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 3 beans plus a header give 4 slots, with the header at 0.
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
            // The footer is assigned first, so getItemCount already includes it when its index is
            // computed.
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
        // Because this uses getItemCount, the footer moves to follow the data as the data grows.
        return haveFooterView()&&position==getItemCount()-1;
    }

    /**
     * Holds the title, name-and-mobile and clickable layout views of one row. For a header or
     * footer view, these lookups return null.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private TextView title,nameAndMobile;

        public MyHolder(View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.title);
            nameAndMobile=(TextView)itemView.findViewById(R.id.nameAndMobile);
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
