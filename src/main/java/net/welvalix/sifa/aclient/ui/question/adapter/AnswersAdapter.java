/*
 * Binds a list of QuestionInfo.Answers rows into answers_item_layout. Each row shows the option
 * text plus a background and a Glide-loaded icon. Which background and icon a row gets depends on
 * four things: the type, isTest and isXlpc values given at construction, each row's isCehcked
 * state, and the isRight flag. The host builds the adapter, then calls setRight and
 * setItemClickListener before rows are bound; nothing here calls a notify method, so setRight only
 * affects rows bound afterwards. In test mode rows only display results; otherwise each row
 * forwards its position to the registered ItemClickListener.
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
import net.welvalix.sifa.aclient.ui.question.bean.QuestionInfo;

public class AnswersAdapter extends RecyclerView.Adapter<AnswersAdapter.MyHolder> {
    private Context                           context;
    /**
     * Question type code. The bind switches treat 1 and 3 alike and 2 on its own; any other value
     * still gets text and background but no icon load.
     */
    private int                               type;
    private boolean                           isTest;
    /**
     * Applies to every checked row in test mode at once, so all checked rows turn green together
     * or red together.
     */
    private boolean                           isRight;
    /**
     * For types 1 and 3 this picks the "side" icon set instead of the "circle" set; type 2 uses
     * side icons whatever this flag is.
     */
    private boolean                           isXlpc;
    private String                           userCheckAnswers;
    /**
     * Read by position on each bind; getItemCount treats null as an empty list.
     */
    private List<QuestionInfo.Answers>        data;
    private AnswersAdapter.ItemClickListener itemClickListener;

    public AnswersAdapter(Context context, int type, boolean isTest, boolean isXlpc, List<QuestionInfo.Answers> data) {
        this.context = context;
        this.type = type;
        this.isTest = isTest;
        this.isXlpc = isXlpc;
        this.data = data;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    public void setUserCheckAnswers(String userCheckAnswers) {
        this.userCheckAnswers = userCheckAnswers;
    }

    @Override
    public AnswersAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.answers_item_layout, parent, false);
        return new AnswersAdapter.MyHolder(view);
    }

    @Override
    public void onBindViewHolder(AnswersAdapter.MyHolder holder, final int position) {
        // Type 3 rows show only the message; other types prefix the option value, so value "A"
        // with message "Yes" shows "A. Yes".
        if (type != 3) {
            holder.tvAnswer.setText(data.get(position).getAnswersValue() + ". " + data.get(position).getAnswersMsg());
        } else {
            holder.tvAnswer.setText(data.get(position).getAnswersMsg());
        }
        if (isTest) {// 显示用户答案，正确答案
            // In test mode only checked rows are coloured by isRight; unchecked rows drop to the
            // neutral branch further down.
            if (data.get(position).isCehcked()) {
                if (isRight) {//正确
                    holder.answerLayout.setBackground(context.getResources().getDrawable(R.drawable
                            .selected_right));
                    switch (type) {
                        case 1://单选
                        case 3://判断
                            // This repeats the outer isCehcked test, which has already passed
                            // here, so the checked green icon is the one chosen.
                            if (data.get(position).isCehcked()) {
                                if (isXlpc) {
                                    Glide.with(context).load(R.drawable.check_side_green)
                                         .into(holder.icon);
                                } else {
                                    Glide.with(context).load(R.drawable.check_circle_green)
                                         .into(holder.icon);
                                }

                            } else {
                                if (isXlpc) {
                                    Glide.with(context).load(R.drawable.uncheck_side)
                                         .into(holder.icon);
                                } else {
                                    Glide.with(context).load(R.drawable.uncheck_circle)
                                         .into(holder.icon);
                                }
                            }
                            break;
                        case 2://多选
                            if (data.get(position).isCehcked()) {
                                Glide.with(context).load(R.drawable.check_side_green)
                                     .into(holder.icon);
                            } else {
                                Glide.with(context).load(R.drawable.uncheck_side)
                                     .into(holder.icon);
                            }
                            break;
                    }


                } else {//错误
                    // The same icon layout as the right branch, but with red checked icons over
                    // the selected_error background.
                    holder.answerLayout.setBackground(context.getResources().getDrawable(R.drawable
                            .selected_error));
                    switch (type) {
                        case 1://单选
                        case 3://判断
                            if (data.get(position).isCehcked()) {
                                if (isXlpc) {
                                    Glide.with(context).load(R.drawable.check_side_red)
                                         .into(holder.icon);
                                } else {
                                    Glide.with(context).load(R.drawable.check_circle_red)
                                         .into(holder.icon);
                                }

                            } else {
                                if (isXlpc) {
                                    Glide.with(context).load(R.drawable.uncheck_side)
                                         .into(holder.icon);
                                } else {
                                    Glide.with(context).load(R.drawable.uncheck_circle)
                                         .into(holder.icon);
                                }
                            }
                            break;
                        case 2:
                            if (data.get(position).isCehcked()) {
                                Glide.with(context).load(R.drawable.check_side_red)
                                     .into(holder.icon);
                            } else {
                                Glide.with(context).load(R.drawable.uncheck_side)
                                     .into(holder.icon);
                            }
                            break;
                    }

                }
            } else {
                // Unchecked options in test mode get the neutral background and an empty icon
                // whatever isRight is.
                holder.answerLayout.setBackground(context.getResources().getDrawable(R.drawable
                        .test_unselected));
                switch (type) {
                    case 1://单选
                    case 3://判断
                        if (isXlpc) {
                            Glide.with(context).load(R.drawable.uncheck_side)
                                 .into(holder.icon);
                        } else {
                            Glide.with(context).load(R.drawable.uncheck_circle)
                                 .into(holder.icon);
                        }
                        break;
                    case 2://多选
                        Glide.with(context).load(R.drawable.uncheck_side)
                             .into(holder.icon);
                        break;
                }

            }
        } else {
            // Outside test mode a checked row is drawn in blue, showing the current selection
            // rather than a result.
            if (data.get(position).isCehcked()) {
                holder.answerLayout.setBackground(context.getResources().getDrawable(R.drawable
                        .test_selected));
                switch (type) {
                    case 1://单选
                    case 3://判断
                        if (isXlpc) {
                            Glide.with(context).load(R.drawable.check_side_blue)
                                 .into(holder.icon);
                        } else {
                            Glide.with(context).load(R.drawable.check_circle_blue)
                                 .into(holder.icon);
                        }
                        break;
                    case 2://多选
                        Glide.with(context).load(R.drawable.check_side_blue)
                             .into(holder.icon);
                        break;
                }
            } else {
                holder.answerLayout.setBackground(context.getResources().getDrawable(R.drawable
                        .test_unselected));
                switch (type) {
                    case 1://单选
                    case 3://判断
                        if (isXlpc) {
                            Glide.with(context).load(R.drawable.uncheck_side)
                                 .into(holder.icon);
                        } else {
                            Glide.with(context).load(R.drawable.uncheck_circle)
                                 .into(holder.icon);
                        }
                        break;
                    case 2://多选
                        Glide.with(context).load(R.drawable.uncheck_side)
                             .into(holder.icon);
                        break;
                }
            }

            // The handler is attached only here, so result rows in test mode ignore taps. The
            // listener must be set first, or a tap dereferences null. Position is the value
            // captured at bind time.
            holder.answerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClickListener(position);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }


    /**
     * Caches the three views of answers_item_layout so that binding skips repeated lookups.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private RelativeLayout answerLayout;
        private ImageView      icon;
        private TextView       tvAnswer;

        public MyHolder(View itemView) {
            super(itemView);


            answerLayout = (RelativeLayout) itemView.findViewById(R.id.answer_layout);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            tvAnswer = (TextView) itemView.findViewById(R.id.tv_answer);
        }

    }

    /**
     * Receives the adapter position of a tapped option; this adapter does not change any isCehcked
     * flag itself.
     */
    public interface ItemClickListener {
        void onItemClickListener(int position);
    }

    public void setItemClickListener(AnswersAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
