/*
 * Adapts an array of drawable resource ids to a list or grid, with one ImageView per id.
 */
package net.welvalix.sifa.aclient.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private Integer[] mImageIds;

	public ImageAdapter(Context c) {
		mContext = c;
	}

	public ImageAdapter(Context c, Integer[] images) {
		mContext = c;
		mImageIds = images;

	}

	public int getCount() {
		return mImageIds.length;
	}

	public Object getItem(int position) {
		// The position serves as both item and id, since no other data is kept per entry.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Reuses a recycled view when one is passed in. Otherwise it creates a view that fills its
		// cell and scales the image to fit, centred.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}

		imageView.setImageResource(mImageIds[position]);
		return imageView;
	}

}
