/*
 * Turns a TextView into a single-choice picker. The constructor asks PubCommonServiceImpl for the
 * options of an attribute code; a Handler takes the reply, drops hidden values, builds the title
 * array and shows the first option. showDialog lists those titles in a dialog built once and
 * reused, and a click updates the selected index, the TextView and lastPos. That index is the
 * shared state read by getValue, getText, getSelected and the row adapter's check mark.
 */
package com.lorroza.cus.client.pub.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.WqUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class SelectAdapter {
	private TextView content;
	private Context context;
	private AlertDialog dialog;
	private String[] dataTitle1;
	private int spstyleSelecd;
	/**
	 * Position of the last choice made in code or by a click; during a SelectListener callback it
	 * still holds the previous choice, because it is updated after the listener runs.
	 */
	private int lastPos;
	private Handler handler;
	private SelectListener selectListener;
	private SuccessListener successListener;
	/**
	 * Each listener is called only when its flag is true, so a true flag needs its listener set
	 * before the event.
	 */
	private boolean isSelectListener = false;
	private boolean isNeedSuccessListener = false;
	private String hideValue;
	private List<Map<String, Object>> data;

	public void setNeedSuccessListener(boolean isNeedSuccessListener) {
		this.isNeedSuccessListener = isNeedSuccessListener;
	}

	public void setSelectListener(boolean isSelectListener) {
		this.isSelectListener = isSelectListener;
	}

	public List<Map<String, Object>> getData() {
		return data;
	}

	public SelectAdapter(Context context, final TextView content,
			String attrCode, String hideValue) {
		this.content = content;
		this.context = context;
		this.hideValue = hideValue;

		// The no-argument Handler attaches to the constructing thread's Looper, so the reply is
		// handled on that thread; it acts only on what == 1, the code passed with the request
		// below.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					PubDataList pdl = (PubDataList) msg.obj;
					data = pdl.getData();
					// Anything but code 00 with a non-null list shows the network-error toast and
					// leaves the titles unset, so showDialog does nothing.
					if (data == null || !"00".equals(pdl.getCode())) {

						ToastUtil.showMsg2Bottom(SelectAdapter.this.context,
								"网络异常");
					} else {
						if (data != null) {
							if (WqUtils.isNotEmpty(SelectAdapter.this.hideValue)) {
								// The i-- after each removal keeps the index on the element that
								// shifted into the freed slot, so adjacent matches are not
								// skipped; the pattern is anchored, so a hideValue of 1|2 drops
								// VALUE 1 and VALUE 2.
								for (int i = 0; i < data.size(); i++) {
									String _value = String.valueOf(data.get(i)
											.get("VALUE"));
									// 如果以正则表达式判断有相同的元素，则要移除掉该元素避免显示
									if (_value.matches("^"
											+ SelectAdapter.this.hideValue
											+ "$")) {
										data.remove(i);
										i--;
									}
								}
							}

							// Titles are built after filtering, so title index i and data index i
							// refer to the same option, which getValue and getText rely on.
							dataTitle1 = new String[data.size()];
							for (int i = 0; i < data.size(); i++) {
								dataTitle1[i] = String.valueOf(data.get(i)
										.get("TEXT"));
							}
							spstyleSelecd = 0;
							SelectAdapter.this.content
									.setText(dataTitle1[spstyleSelecd]);
							if (isNeedSuccessListener) {
								successListener.onSuccessListener();
							}
							lastPos = 0;
						}
					}
				}

			}
		};
		if (attrCode != null && !attrCode.equals("")) {
			Map<String, Object> paras = new HashMap<String, Object>();
			paras.put("attrCode", attrCode);
			PubCommonServiceImpl service = new PubCommonServiceImpl();
			service.loadDataList(paras, "selected_attr_valueByComID", handler,
					1);

		}
	}

	public SelectAdapter(Context context, final TextView content, String attrCode) {
		this(context, content, attrCode, "");
	}

	/**
	 * Replaces the titles without touching data, so getValue, getText and getSelected keep reading
	 * the loaded list; the first title is shown and selected.
	 */
	public void setDataTitle1(String[] dataTitle) {
		this.dataTitle1 = dataTitle;
		spstyleSelecd = 0;
		lastPos = 0;
		content.setText(dataTitle1[0]);
	}

	public void setDataTitle1(String[] dataTitle, int pos) {
		this.dataTitle1 = dataTitle;
		spstyleSelecd = pos;
		lastPos = pos;
		content.setText(dataTitle1[spstyleSelecd]);
	}

	public Map<String, Object> getSelected() {
		return data.get(spstyleSelecd);
	}

	public String getValue() {
		return String.valueOf(data.get(spstyleSelecd).get("VALUE"));
	}

	public String getText() {
		return String.valueOf(data.get(spstyleSelecd).get("TEXT"));
	}

	public int getSpstyleSelecd() {
		return spstyleSelecd;
	}

	public int getLastPos() {
		return lastPos;
	}

	public void setSpstyleSelecd(int spstyleSelecd) {
		this.spstyleSelecd = spstyleSelecd;
	}

	public void showDialog() {
		if (dataTitle1 == null) {
			return;
		}
		// The dialog and its list adapter are made on the first call only; later calls just show
		// it again, so the list keeps the title array it was built with.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(context).create();
			dialog.show();
			dialog.getWindow().setContentView(R.layout.select_dialog_layout);
			ListView list = (ListView) dialog.findViewById(R.id.list);

			final MyAdapter adapter = new MyAdapter(context, dataTitle1);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A click stores the position, redraws rows so the check mark moves, notifies
					// the listener while lastPos still holds the previous choice, then closes the
					// dialog.
					spstyleSelecd = position;
					content.setText(dataTitle1[position]);
					adapter.notifyDataSetChanged();
					if (isSelectListener) {
						selectListener.itemSelectListener(position);
					}
					lastPos = position;
					dialog.dismiss();
				}
			});

			Window win = dialog.getWindow();
			win.setGravity(Gravity.CENTER);
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;

			WindowManager.LayoutParams params = win.getAttributes();
			// Width is 80% of the screen and height is 60% only for more than 8 titles; e.g. 1080
			// by 1920 px with 9 titles gives 864 by 1152, while 8 titles wrap to content.
			params.width = (int) (width * 0.8);

			if (dataTitle1.length > 8) {
				params.height = (int) (dm.heightPixels * 0.6);
			} else
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;

			win.setAttributes(params);

		} else {
			dialog.show();

		}
	}

	private class MyAdapter extends BaseAdapter {
		private String[] data;
		private Context context;

		public MyAdapter(Context context, String[] data) {
			super();
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder mHolder = null;
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.select_item_layout, parent, false);
				mHolder = new MyHolder();
				mHolder.ivSelect = (ImageView) convertView
						.findViewById(R.id.iv_select);
				mHolder.tvText = (TextView) convertView
						.findViewById(R.id.text);
				convertView.setTag(mHolder);

			} else {
				mHolder = (MyHolder) convertView.getTag();

			}

			// The row at the outer selected index gets select_true and every other row
			// select_false, so each bind resets the image of a recycled row.
			if (position == spstyleSelecd) {
				mHolder.ivSelect.setImageResource(R.drawable.select_true);

			} else {
				mHolder.ivSelect.setImageResource(R.drawable.select_false);
			}

			mHolder.tvText.setText(data[position]);

			return convertView;
		}

		class MyHolder {
			private ImageView ivSelect;
			private TextView tvText;
		}
	}

	public void setSelectListener(SelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public void setSuccessListener(SuccessListener successListener) {
		this.successListener = successListener;
	}

	public static interface SelectListener {
		void itemSelectListener(int position);
	}

	public static interface SuccessListener {
		void onSuccessListener();
	}

}
