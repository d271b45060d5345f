/*
 * Shows a list of JlBean entries in a RecyclerView, each with start and end dates, unit and job.
 * Both dates are formatted through CommUtils.showDate before display. As in the family list, the
 * type set through setType decides whether each card's delete control is shown. A tap on it hands
 * the view and position to the DeleteClickListener. setType must be called before binding.
 */
package net.welvalix.sifa.aclient.ui.check_in.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.check_in.bean.JlBean;
import net.welvalix.sifa.aclient.util.CommUtils;

public class JlAdapter extends RecyclerView.Adapter<JlAdapter.MyHolder> {

    private Context context;
    private List<JlBean> data;
    private DeleteClickListener deleteClickListener;
    /**
     * When this equals "04" the delete control is hidden on every card.
     */
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    public JlAdapter(Context context, List<JlBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with the parent for layout parameters but not attached; RecyclerView attaches
        // it.
        View view = LayoutInflater.from(context).inflate(R.layout.jl_item_layout,viewGroup,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder myHolder, final int i) {
        // Both dates go through CommUtils.showDate, while unit and job are shown as stored.
        myHolder.startTime.setText("起时: " + CommUtils.showDate(data.get(i).getStartTime()));
        myHolder.endTime.setText("止时: " + CommUtils.showDate(data.get(i).getEndTime()));
        myHolder.unit.setText("所在单位: " + data.get(i).getUnit());
        myHolder.job.setText("职务（职业）: " + data.get(i).getJob());
        // Visibility is set in both branches so that recycled cards don't keep another row's
        // state.
        if (type.equals("04")){
            myHolder.delete.setVisibility(View.GONE);
        }else {
            myHolder.delete.setVisibility(View.VISIBLE);
            myHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position this card had when it was bound.
                    deleteClickListener.onDeleteListener(v,i);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Zero items when the list is null.
        return data == null ? 0 : data.size();
    }

    class MyHolder extends RecyclerView.ViewHolder{
            private TextView startTime;
            private TextView endTime;
            private TextView unit;
            private TextView job;
            private TextView delete;

        public MyHolder(@NonNull View view) {
            super(view);

            startTime = view.findViewById(R.id.startTime);
            endTime = view.findViewById(R.id.endTime);
            unit = view.findViewById(R.id.unit);
            job = view.findViewById(R.id.job);
            delete = view.findViewById(R.id.delete);
        }
    }

    public interface DeleteClickListener{
        public void onDeleteListener(View view,int pos);
    }
    public void setDeleteClickListener(DeleteClickListener deleteClickListener){
        this.deleteClickListener = deleteClickListener;
    }
}
