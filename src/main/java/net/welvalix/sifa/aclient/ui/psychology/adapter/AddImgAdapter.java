/*
 * Shows chosen images in a RecyclerView, where each ImgBean is either a picture loaded from its
 * path or an add slot drawn with a fixed add icon. Clicks are not handled here but forwarded to
 * the ImgListener given through setImgListener. Tapping the add slot reports its position, and
 * tapping a picture's delete view reports that view and position. The adapter keeps a reference to
 * the caller's list, so the caller edits that list and then notifies the adapter. The listener has
 * to be set before the first click, since the click handlers call it directly.
 */
package net.welvalix.sifa.aclient.ui.psychology.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.psychology.bean.ImgBean;

public class AddImgAdapter extends RecyclerView.Adapter<AddImgAdapter.MyHolder> {
    private Context                    context;
    private List<ImgBean>              data;
    private    ImgListener imgListener;

    public AddImgAdapter(Context context, List<ImgBean> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public AddImgAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.add_img_layout, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddImgAdapter.MyHolder holder, int position) {
        // Holders are recycled, so each branch sets the icon's click listener and the delete
        // view's visibility. The picture branch clears the icon listener so a holder that once
        // showed the add slot stops reporting adds.
        if (data.get(position).isAdd()) {
            Glide.with(context).load(R.drawable.add_img).into(holder.icon);
            // INVISIBLE rather than GONE keeps the delete view's layout space, so add cells and
            // picture cells keep the same layout.
            holder.delete.setVisibility(View.INVISIBLE);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgListener.onAddImgListener(position);
                }
            });
        } else {
            Glide.with(context).load(data.get(position).getPath()).into(holder.icon);
            holder.icon.setOnClickListener(null);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgListener.onDeleteImgListener(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is counted as empty instead of failing.
        return data == null ? 0 : data.size();
    }

    /**
     * Holds the icon image and the delete text view, found once for each inflated add_img_layout
     * cell.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView  delete;

        public MyHolder(View nView) {
            super(nView);
            icon = (ImageView) nView.findViewById(R.id.icon);
            delete = nView.findViewById(R.id.delete);
        }
    }

    /**
     * 监听
     */
    public interface ImgListener {
        /**
         * 新增照片监听
         *
         * @param position
         */
        void onAddImgListener(int position);

        /**
         * 删除照片监听
         *
         * @param view
         * @param position
         */
        void onDeleteImgListener(View view, int position);
    }

    public void setImgListener(ImgListener imgListener) {
        this.imgListener = imgListener;
    }
}
