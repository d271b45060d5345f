/*
 * Draws an answer card: one numbered cell per UserSelectAnswersInfo. In test mode a cell is green
 * or red from isRight; otherwise it is blue or grey from isChange. Displayed numbers start at
 * count + 1, which lets one card continue the numbering of an earlier range. Every cell, in either
 * mode, forwards its adapter position to the ItemClickListener, which must be set before a cell is
 * tapped.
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
import net.welvalix.sifa.aclient.ui.question.bean.UserSelectAnswersInfo;

public class AnswersCardAdapter extends RecyclerView.Adapter<AnswersCardAdapter.MyHolder> {
    private Context                                context;
    private List<UserSelectAnswersInfo>            data;
    private ItemClickListener                      itemClickListener;
    private boolean                                isTest;
    /**
     * Offset added to each position to form the displayed number.
     */
    private int                                    count;

    public AnswersCardAdapter(Context context, int count, boolean isTest, List<UserSelectAnswersInfo> data) {
        this.context = context;
        this.count = count;
        this.isTest = isTest;
        this.data = data;

    }


    @Override
    public AnswersCardAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.answers_card_item_layout, parent, false);
        return new AnswersCardAdapter.MyHolder(view);
    }

    @Override
    public void onBindViewHolder(AnswersCardAdapter.MyHolder holder, final int position) {
        // The displayed number is count + position + 1; with count 20, position 0 shows 21.
        holder.tvPostion.setText(String.valueOf(count + position+1));
        if (isTest) {
            // Only isRight is read in test mode; isChange is ignored there.
            if (data.get(position).isRight()) {
                holder.tvDetail.setText("正确");
                holder.tvPostion.setTextColor(context.getResources().getColor(R.color.text_09ba07));
                holder.tvDetail.setTextColor(context.getResources().getColor(R.color.text_09ba07));
                holder.layout.setBackground(context.getResources().getDrawable(R.drawable.answers_card_green_bg));
            } else {
                holder.tvDetail.setText("错误");
                holder.tvPostion.setTextColor(context.getResources().getColor(R.color.text_f43e3e));
                holder.tvDetail.setTextColor(context.getResources().getColor(R.color.text_f43e3e));
                holder.layout.setBackground(context.getResources().getDrawable(R.drawable.answers_card_red_bg));
            }
        } else {//做题
            // Outside test mode only isChange decides the label and colour; isRight is ignored.
            if (data.get(position).isChange()) {//改变了答案
                holder.tvDetail.setText("已答");
                holder.tvPostion.setTextColor(context.getResources().getColor(R.color.text_5687bf));
                holder.tvDetail.setTextColor(context.getResources().getColor(R.color.text_5687bf));
                holder.layout.setBackground(context.getResources().getDrawable(R.drawable.answers_card_blue_bg));
            } else {//没改变答案
                holder.tvDetail.setText("未答");
                holder.tvPostion.setTextColor(context.getResources().getColor(R.color.text_9fa4b8));
                holder.tvDetail.setTextColor(context.getResources().getColor(R.color.text_9fa4b8));
                holder.layout.setBackground(context.getResources().getDrawable(R.drawable.answers_card_bg));
            }
        }
        // This reports the raw adapter position, not the displayed number, so a receiver that
        // needs the numbered index must add count itself.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClickListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return data == null ? 0 : data.size();
    }

    /**
     * Holds the number text, the status text and the tappable background layout of one card cell.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private TextView       tvPostion;
        private TextView       tvDetail;
        private RelativeLayout layout;

        public MyHolder(View itemView) {
            super(itemView);
            tvPostion = (TextView) itemView.findViewById(R.id.tv_position);
            tvDetail = (TextView) itemView.findViewById(R.id.tv_detail);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
        }
    }

    public interface ItemClickListener {
        void onItemClickListener(int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
