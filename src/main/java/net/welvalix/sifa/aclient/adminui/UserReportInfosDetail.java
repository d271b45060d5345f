/*
 * Shows one report from the intent extras and lets a reviewer rate it. onCreate requests the
 * report's attachment list; the reply arrives on handler with what 0 and fills urls, and init then
 * shows them in a Gallery with placeholder bitmaps. Images are loaded lazily: once a gallery
 * position has stayed selected for one second, that image and its neighbours are queued in url.
 * mHandler then starts a LoadImageTask for each queued path. Each task fills the static
 * imagesCache and asks mHandler to redraw. When STATE is "未处理" the rating panel is shown, and
 * submitting sends assess and rate with reply code what 1.
 */
package net.welvalix.sifa.aclient.adminui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.Files;
import com.lorroza.cus.client.pub.util.Net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class UserReportInfosDetail extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/* 显示标题 */
	private TextView activityTitle;
	private TextView titletext;
	private TextView timetext;
	private TextView contenttext;
	private Gallery mGallery;
	private int width;
	private int height;
	private TextView tiptext;
	private TextView address;
	private String time;
	private LinearLayout assetLinear;
	private LinearLayout uploadLinear;
	private ImageAdapter imageAdapter;
	private Button upload;
	private ProgressDialog pDialog;
	private Handler handler = null;
	private Bundle bundle;
	private TextView nameText;// 上传人
	/**
	 * Written on the UI thread by the selection listener and read by the one-second background
	 * threads, hence volatile.
	 */
	private volatile int num = 0;
	/**
	 * All attachment paths in gallery order. ImageAdapter keeps this same list object, so
	 * positions match.
	 */
	List<String> urls = new ArrayList<String>();

	/**
	 * Queue of paths waiting to load. Background threads add to it and mHandler drains it, both
	 * while holding its lock.
	 */
	List<String> url = new ArrayList<String>();

	private RadioGroup Group = null;
	private RadioButton firstButton = null;
	private RadioButton secondButton = null;
	private RadioButton thirdButton = null;
	/**
	 * Defaults match the first radio choice: assess "1" with rate "100".
	 */
	private String assess = "1";
	private String rate = "100";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userreportinfosdetail);

		activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText("结对矫正情况");

		bundle = this.getIntent().getExtras();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Full screen size in pixels, used to size gallery items. For example, 1080 wide gives
		// items 648 px wide (3/5).
		width = dm.widthPixels / 1;
		height = dm.heightPixels / 1;

		time = bundle.getString("CREATETIME");

		titletext = (TextView) findViewById(R.id.title);
		contenttext = (TextView) findViewById(R.id.content);
		timetext = (TextView) findViewById(R.id.time);
		mGallery = (Gallery) findViewById(R.id.gallery);
		assetLinear = (LinearLayout) findViewById(R.id.pingjia);
		uploadLinear = (LinearLayout) findViewById(R.id.upload);
		nameText = (TextView) findViewById(R.id.uploadname);
		tiptext = (TextView) findViewById(R.id.tiptext);
		address = (TextView) findViewById(R.id.address);
		address.setText(bundle.getString("LOC_DESC"));
		titletext.setText(bundle.getString("TITLE"));
		contenttext.setText(bundle.getString("CONTENT"));
		timetext.setText(time);
		nameText.setText(bundle.getString("UPLOADNAME"));

		// The rating and submit panels appear only for reports whose STATE is "未处理".
		if ("未处理".equals(bundle.getString("STATE"))) {
			assetLinear.setVisibility(View.VISIBLE);
			uploadLinear.setVisibility(View.VISIBLE);
		} else {
			assetLinear.setVisibility(View.GONE);
			uploadLinear.setVisibility(View.GONE);
		}
		Group = (RadioGroup) this.findViewById(R.id.group);
		firstButton = (RadioButton) this.findViewById(R.id.firstButton);
		secondButton = (RadioButton) this.findViewById(R.id.secondButton);
		thirdButton = (RadioButton) this.findViewById(R.id.thirdButton);
		upload = (Button) findViewById(R.id.applybtn);
		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getUserInfosList();

			}
		});
		Group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Maps each choice to a pair: first to 1/100, second to 2/80, third to
						// 3/70. Any other id leaves the previous values.
						if (checkedId == firstButton.getId()) {
							assess = "1";
							rate = "100";
						} else if (checkedId == secondButton.getId()) {
							assess = "2";
							rate = "80";
						} else if (checkedId == thirdButton.getId()) {
							assess = "3";
							rate = "70";
						}
					}
				});
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 图片列表
					PubDataList pubdatalist = (PubDataList) msg.obj;
					// Each row's attachPath is appended in order. On failure or no result, the
					// gallery shows a single no_pic item instead.
					if (pubdatalist != null && "00".equals(pubdatalist.getCode())) {
						for (int i = 0; i < pubdatalist.getData().size(); i++) {
							urls.add(String.valueOf(pubdatalist.getData()
									.get(i).get("attachPath")));

						}
						Files.mkdir(UserReportInfosDetail.this);

						init();
					}  else {
						
							ImageAdapter1 adapter = new ImageAdapter1(
									UserReportInfosDetail.this);
							mGallery.setAdapter(adapter);
						
					}
					break;
				case 1:
					// The progress dialog is closed before the result is checked, so it never
					// stays open after a reply.
					if (pDialog != null) {
						pDialog.dismiss();
					}
					PubData pubdata = (PubData) msg.obj;
					// Both "00" and "01" count as success and close the screen. Any other code
					// shows the service message, or a fixed text when no result came back.
					if (pubdata != null && (("00".equals(pubdata.getCode()))
							|| ("01".equals(pubdata.getCode())))) {
						ToastUtil.showMsg2Center(
								UserReportInfosDetail.this,
								"评价成功 ");
						finish();
					} else {
						ToastUtil.showMsg2Bottom(UserReportInfosDetail.this,
								pubdata != null ? pubdata.getMsg() : "评价失败");
					}
					break;
				default:
					break;
				}
			};
		};
		// The reply to this request arrives on handler with what 0.
		getUserImagesList(bundle.getString("INFOID"));
	}

	/**
	 * Shows a spinner and sends the current assess and rate for this report's INFOID. The reply
	 * arrives on handler with what 1.
	 */
	private void getUserInfosList() {
		pDialog = new ProgressDialog(UserReportInfosDetail.this);
		pDialog.setTitle("上报信息...");
		pDialog.setMessage("正在上报信息,请稍候...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();

		Map<String, Object> paramMap2 = new HashMap<String, Object>();
		paramMap2.put("QASSESS", assess);       
		paramMap2.put("QRATE", rate);        
		paramMap2.put("UPINFOID", bundle.getString("INFOID"));     
		new PubCommonServiceImpl().loadData(paramMap2,
				"sql_sf_upload_client", handler, 1);
	}

	private void getUserImagesList(String target) {

		Map<String, Object> paramMap2 = new HashMap<String, Object>();
		paramMap2.put("upInfoId", bundle.getString("INFOID"));
		new PubCommonServiceImpl().loadDataList(paramMap2,
				"sql_sf_images_list_client", handler, 0);
	}

	/**
	 * The placeholder is cached under "background_non_load" before the adapter is set, so getView
	 * always has a fallback bitmap.
	 */
	protected void init() {

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_movie_post);

		synchronized (imagesCache) {
			imagesCache.put("background_non_load", bitmap);
		}

		imageAdapter = new ImageAdapter(urls, this);

		mGallery.setAdapter(imageAdapter);

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				num = position;
				GalleryWhetherStop();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

	}

	/**
	 * Debounces gallery scrolling: each selection starts a thread that records num, sleeps 1000 ms
	 * and acts only if num is unchanged. For position 3 of 6 it queues paths 3, 2 and 4. Position
	 * 0 has no left neighbour and the last position has no right one. It then posts what 1 to
	 * mHandler. Exceptions are only printed.
	 */
	protected void GalleryWhetherStop() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					int num1 = num;
					Thread.sleep(1000);
					if (num1 == num) {
						synchronized (url) {
							url.add(urls.get(num1));
							if (num1 != 0 && urls.get(num1 - 1) != null) {
								url.add(urls.get(num1 - 1));
							}
							if (num1 != (urls.size() - 1)
									&& urls.get(num1 + 1) != null) {
								url.add(urls.get(num1 + 1));
							}
						}
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Created with the activity on the main thread, so it runs there. what 0 redraws the gallery
	 * after an image is cached. what 1 starts one LoadImageTask per queued path and then empties
	 * the queue under the same lock.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 0:
					imageAdapter.notifyDataSetChanged();
					break;
				case 1:

					synchronized (url) {
						for (int i = 0; i < url.size(); i++) {
							new LoadImageTask().execute(url.get(i));
							LoggerUtils.i(url.get(i));

						}
						url.clear();
					}

					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fallback gallery content: exactly one no_pic image, fixed at 150 by 200 px.
	 */
	private class ImageAdapter1 extends BaseAdapter {

		private Context context;

		private int[] images = { R.drawable.no_pic };

		public ImageAdapter1(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			return images[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(images[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(150, 200));
			return imageView;
		}

	}

	/**
	 * Shared by all instances, with bitmaps keyed by attachment path plus the placeholder key.
	 * Every shown read and write locks this map.
	 */
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	/**
	 * Builds a new ImageView on each call, using the cached bitmap for the path or the placeholder
	 * when none is cached yet.
	 */
	private class ImageAdapter extends BaseAdapter {

		int mGalleryItemBackground;

		private Context context;

		private List<String> imageUrls;

		public ImageAdapter(List<String> urls2, Context context) {

			this.imageUrls = urls2;

			this.context = context;
			// Reads the background resource id at index 0 of the Gallery1 styleable, defaulting to
			// 0. The TypedArray is then recycled.
			TypedArray typedArray = context
					.obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = typedArray.getResourceId(0, 0);
			typedArray.recycle();
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(context);
			Bitmap bmp;
			synchronized (imagesCache) {
				bmp = imagesCache.get(imageUrls.get(position));
				if (bmp == null) {
					bmp = UserReportInfosDetail.imagesCache
							.get("background_non_load"
									+ "");
				}
			}

			imageView.setImageBitmap(bmp);

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView
					.setLayoutParams(new Gallery.LayoutParams(width * 3 / 5, height / 2));
			imageView.setBackgroundResource(mGalleryItemBackground);
			return imageView;
		}
	}

	/**
	 * Loads one image in the background. If Files.compare(url) is true the bytes come from
	 * Files.readImage. Otherwise they are downloaded with Net, cached, and written with
	 * Files.saveImage. Either way it then posts what 0 so the gallery redraws. Errors are printed
	 * and the result may be null.
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The redraw is already requested from doInBackground, so nothing more happens here.
			super.onPostExecute(result);

		}

		@Override
		protected Bitmap doInBackground(String... args) {
			Bitmap bitmap = null;
			try {
				String url = args[0];
				if (Files.compare(url)) {
					byte[] buf = Files.readImage(url);

					bitmap = BitmapFactory
							.decodeByteArray(buf, 0, buf.length);
					synchronized (imagesCache) {
						imagesCache.put(url, bitmap);
					}

				} else {
					Net n = new Net();
					byte[] data = n.downloadResource(
							UserReportInfosDetail.this, url);
					bitmap = BitmapFactory
							.decodeByteArray(data, 0, data.length);
					synchronized (imagesCache) {
						imagesCache.put(url, bitmap);
					}
					Files.saveImage(url, data);
				}
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Only logs the clicked position.
		LoggerUtils.i("第" + position + "个被点击了");
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly instead of going through the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
