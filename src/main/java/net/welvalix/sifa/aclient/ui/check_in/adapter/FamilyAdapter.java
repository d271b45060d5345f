/*
 * Shows a list of FamilyBean records in a RecyclerView, one card per record, each field prefixed
 * by a fixed label. Each card has a delete control whose visibility depends on the type string set
 * through setType. A tap on it passes the view and the bound position to the DeleteListener.
 * setType has to be called before the first bind, and setDeleteListener before any delete tap.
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
import net.welvalix.sifa.aclient.ui.check_in.bean.FamilyBean;

public class FamilyAdapter extends RecyclerView.Adapter<FamilyAdapter.MyHolder> {

    private Context context;
    private List<FamilyBean> data;
    private DeleteListener deleteListener;
    /**
     * Compared with "04" in onBindViewHolder: that value hides the delete control, and any other
     * value shows it.
     */
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    public FamilyAdapter(Context context, List<FamilyBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false gives the card the parent's layout
        // parameters and leaves attaching to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.family_item_layout, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder myHolder, final int i) {
        // Each line joins a label with the bean's value by string concatenation, so a null field
        // shows as the text "null".
        myHolder.gx.setText("关系: " + data.get(i).getGx());
        myHolder.name.setText("姓名: " + data.get(i).getName());
        myHolder.birthday.setText("出生日期: " + data.get(i).getBirthday());
        myHolder.zzmm.setText("政治面貌: " + data.get(i).getZzmm());
        myHolder.unit.setText("工作单位: " + data.get(i).getUnit());
        myHolder.job.setText("职务(职业): " + data.get(i).getJob());
        myHolder.address.setText("地址: " + data.get(i).getAddress());
        myHolder.mobile.setText("电话: " + data.get(i).getMobile());
        // Both branches set the visibility explicitly because a recycled holder may carry the
        // state of a different row.
        if (type.equals("04")) {
            myHolder.delete.setVisibility(View.GONE);
        } else {
            myHolder.delete.setVisibility(View.VISIBLE);
            myHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when this card was bound.
                    deleteListener.onDeleteListener(v, i);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty RecyclerView.
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up each field view once, when the card is inflated, so that binding only sets text.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private TextView gx;
        private TextView name;
        private TextView birthday;
        private TextView zzmm;
        private TextView unit;
        private TextView job;
        private TextView address;
        private TextView mobile;
        private TextView delete;

        public MyHolder(@NonNull View view) {
            super(view);
            gx = view.findViewById(R.id.gx);
            name = view.findViewById(R.id.name);
            birthday = view.findViewById(R.id.birthday);
            zzmm = view.findViewById(R.id.zzmm);
            unit = view.findViewById(R.id.unit);
            job = view.findViewById(R.id.job);
            address = view.findViewById(R.id.address);
            mobile = view.findViewById(R.id.mobile);
            delete = view.findViewById(R.id.delete);
        }
    }

    public interface DeleteListener {
        public void onDeleteListener(View view, int pos);
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
