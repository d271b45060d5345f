/*
 * Image viewer built on a ViewPager whose adapter creates one ImageView per page and loads its
 * address through ImageLoader. The address list and start index come from the Intent and are
 * normalised before the pager is set up. A page-change listener keeps the title counter in step.
 * The explicit showTitle after setCurrentItem covers a start page that does not change the
 * selection, such as index 0.
 */
package net.welvalix.sifa.aclient.ui.photo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorroza.cus.client.pub.util.ImageLoader;

import java.util.ArrayList;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;

/**
 * 图片浏览：extras "list" 为图片地址（本地路径或 http 地址），"pos" 为先显示的一张；左右滑动切换，标题显示“第几张/共几张”。
 */
public class PhotoActivity extends BaseActivity {

    private ArrayList<String> list;
    private TextView title;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        title = (TextView) findViewById(R.id.activity_title);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);

        list = getIntent().getStringArrayListExtra("list");
        // A missing extra becomes an empty list, so the pager has no pages and the title reads
        // "无图片".
        if (list == null) {
            list = new ArrayList<>();
        }
        int pos = getIntent().getIntExtra("pos", 0);
        // 调用方用 indexOf 求位置，找不到时为 -1
        if (pos < 0 || pos >= list.size()) {
            pos = 0;
        }
        // The loader is given the path of the app's external files directory and a placeholder
        // drawable to show while an image loads.
        imageLoader = new ImageLoader(this, getExternalFilesDir("").getAbsolutePath(), R.drawable.new_pic_loading, false, false);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is the ImageView itself, so a reference comparison is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A fresh ImageView is made for each page the pager instantiates, and destroyItem
                // removes it again. Only pages the pager keeps alive stay in the container.
                ImageView image = new ImageView(PhotoActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageLoader.DisplayImage(list.get(position), image, PhotoActivity.this);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        pager.setCurrentItem(pos, false);
        showTitle(pos);
    }

    private void showTitle(int position) {
        // Shows a one-based position, so position 0 of three images gives "1/3".
        title.setText(list.isEmpty() ? "无图片" : (position + 1) + "/" + list.size());
    }
}
