package net.welvalix.sifa.aclient.ui.photo;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;

/**
 * 图片浏览：extra "list" 是图片地址（http 地址或本地路径）的列表，"pos" 是先显示的一张；左右滑动翻页，标题显示“第几张/共几张”。
 */
public class PhotoActivity extends BaseActivity {
    private ArrayList<String> list;
    private TextView activityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        list = getIntent().getStringArrayListExtra("list");
        if (list == null) {
            list = new ArrayList<>();
        }
        // 调用方用 indexOf 求位置，找不到时为 -1，按第一张显示
        int pos = Math.max(0, Math.min(getIntent().getIntExtra("pos", 0), list.size() - 1));
        activityTitle = (TextView) findViewById(R.id.activity_title);
        ViewPager2 pager = (ViewPager2) findViewById(R.id.pager);
        pager.setAdapter(new PhotoAdapter());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                activityTitle.setText((position + 1) + "/" + list.size());
            }
        });
        pager.setCurrentItem(pos, false);
        activityTitle.setText(list.isEmpty() ? "" : (pos + 1) + "/" + list.size());
    }

    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(PhotoActivity.this);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Glide.with(PhotoActivity.this).load(list.get(position))
                    .placeholder(R.drawable.video_blackground)
                    .into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
