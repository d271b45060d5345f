/*
 * RecyclerView adapter that shows one title per SpLiseBean and passes row taps to an optional
 * ItemClickListener. The list is kept by reference, so changes the caller makes appear after a
 * notify call.
 */
package net.welvalix.sifa.aclient.sp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.welvalix.sifa.aclient.sp.bean.SpLiseBean;
import net.welvalix.sifa.aclient.ui.R;

/**
 * 审批菜单（司法审批、行政审批）：每项一行标题，点击时回调 ItemClickListener。
 */
public class SpAdapter extends RecyclerView.Adapter<SpAdapter.ViewHolder> {

    private Context context;
    private List<SpLiseBean> data;
    private ItemClickListener itemClickListener;

    public SpAdapter(Context context, List<SpLiseBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.sp_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.name.setText(data.get(position).getName());
        // The listener field is read at tap time, so a listener set after binding still gets taps;
        // getAdapterPosition() gives the row's current place rather than the bound one, and can be
        // -1 (NO_POSITION) while the row is being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClickListener(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface ItemClickListener {
        void onItemClickListener(View view, int position);
    }
}
