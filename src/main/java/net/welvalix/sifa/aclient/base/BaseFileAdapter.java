/*
 * List adapter that shows each attachment as an image thumbnail, a video entry or an audio entry,
 * chosen from the text after the last dot of its path. Thumbnails and playback use URLs built by
 * prefixing the stored path with one fixed server address. Tapping an image opens PhotoActivity
 * with every image URL in the list and the index of the tapped one. Tapping a video opens
 * VideoPlayerActivity with its file name and URL. Rows are recycled through a view holder kept as
 * each row's tag.
 */
package net.welvalix.sifa.aclient.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.welvalix.sifa.aclient.entity.FileBean;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.VideoPlayerActivity;
import net.welvalix.sifa.aclient.ui.photo.PhotoActivity;

public class BaseFileAdapter extends BaseAdapter {
    /**
     * Stored as given; a null list counts as empty in getCount.
     */
    private List<FileBean> data;
    private Context context;

    public BaseFileAdapter(Context context, List<FileBean> list) {
        this.context = context;
        this.data = list;
    }

    @Override
    public int getCount() {
        return null == data ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row brings its
        // holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.accessory_item_layout,
                    parent, false);

            holder = new MyHolder();
            holder.picIcon = (ImageView) convertView.findViewById(R.id.photo);
            holder.picLayout = (RelativeLayout) convertView.findViewById(R.id.picLayout);
            holder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.audioLayout);
            holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.videoLayout);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        final String path_old = data.get(position).getATTACHMENT_PATH();
        // The extension keeps the dot: "docs/a.JPG" gives ".JPG". Matching is by substring in
        // lower or upper case, so ".jpeg" and ".JPG" both count as images.
        String oldType = path_old.substring(path_old.lastIndexOf("."));
        if (oldType.contains("png") || oldType.contains("jpeg")
                || oldType.contains("jpg") || oldType.contains("PNG")
                || oldType.contains("JPEG") || oldType.contains("JPG")) {
            // Each branch sets all three layouts because a recycled row may still be showing
            // another type.
            holder.picLayout.setVisibility(View.VISIBLE);
            holder.videoLayout.setVisibility(View.GONE);
            holder.audioLayout.setVisibility(View.GONE);
            Glide.with(context).load("http://sifa.example/"
                    + path_old)
                    .placeholder(R.drawable.video_blackground)
                    .into(holder.picIcon);
            // The listener is set again on each bind so that a recycled row opens its current
            // file.
            holder.picLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> imgPaths = new ArrayList<String>();
                    // Rebuilds the image-only list at click time from the whole data set, using
                    // the same extension test and prefix as above.
                    for (int i = 0; i < data.size(); i++) {
                        String path = data.get(i).getATTACHMENT_PATH();
                        String oldType = path.substring(path.lastIndexOf("."));
                        if (oldType.contains("png") || oldType.contains("jpeg")
                                || oldType.contains("jpg") || oldType.contains("PNG")
                                || oldType.contains("JPEG") || oldType.contains("JPG")) {
                            imgPaths.add("http://sifa.example/" + path);
                        }
                    }

                    // Index in the image-only list: for a.jpg, b.mp4, c.png, tapping c.png gives
                    // 1. The prefix must match the one used at 483 for indexOf to find the entry.
                    int pos = imgPaths.indexOf("http://sifa.example/" + path_old);
                    Intent intent = new Intent(context, PhotoActivity.class);
                    // The cast holds because imgPaths is created as an ArrayList.
                    intent.putStringArrayListExtra("list", (ArrayList<String>) imgPaths);
                    intent.putExtra("pos", pos);
                    context.startActivity(intent);
                }
            });
        } else if (oldType.contains("mp4") || oldType.contains("MP4")) {
            holder.picLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.audioLayout.setVisibility(View.GONE);
            holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                    String path = data.get(position).getATTACHMENT_PATH();
                    // The title is the name after the last slash: "up/clip.mp4" gives "clip.mp4".
                    // A path with no slash is used whole, since -1 + 1 is 0.
                    intent.putExtra("title", path.substring(path.lastIndexOf("/") + 1));
                    intent.putExtra("path", "http://sifa.example/" + path);
                    context.startActivity(intent);
                }
            });
        } else if (oldType.contains("amr") || oldType.contains("AMR")) {
            holder.picLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.GONE);
            holder.audioLayout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class MyHolder {
        ImageView picIcon;
        RelativeLayout picLayout, audioLayout, videoLayout;
    }
}
