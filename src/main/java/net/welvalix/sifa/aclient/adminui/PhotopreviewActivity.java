/*
 * Shows the stored pictures for one state value in a GalleryFlow, and lets the user attach a text
 * description to each picture or delete one by long press. onCreate reads the state and fileName
 * extras and counts the stored pictures. With none it shows a dialog that closes the screen.
 * Otherwise it sets up an adapter sized to that count, which draws a placeholder, and starts
 * LoadImageTask. The task decodes the bitmaps in the background into the static imagesCache, keyed
 * by gallery position, and fills picName. It then messages mHandler, which refreshes the gallery
 * and replays the selection callback so the selected picture's description loads. Descriptions are
 * read and written through the file-transfer database as the pair of state and picName[pos].
 */
package net.welvalix.sifa.aclient.adminui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.entity.GalleryFlow;
import net.welvalix.sifa.aclient.entity.PictureInfo;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class PhotopreviewActivity extends BaseActivity {
	private ImageView[] images;
	private List<Map<String, Object>> ls;
	private Bitmap[] bmp;
    private String state;
    private String fileName;
    private Button save;
    private EditText edit;
    private ImageView iv;
    private TextView text;
    private DatabaseHelper dbHelper;
    public GalleryImageAdapter adapter;
    /**
     * The cache is static, so every instance of this screen shares it. Its keys are decimal
     * gallery positions plus "background_non_load". The background task writes to it while getView
     * reads it, so each access locks on the map. Back and delete both clear it before finishing.
     */
    public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
    GalleryFlow galleryFlow = null;
    private int width;
    private int height;
    /**
     * position is the next cache key LoadImageTask writes. It starts at 0 for each instance, so on
     * a first load the key equals the picture's index.
     */
    private int i = 0, position = 0;
    private String[] picName = null;// 图片名称集合
    /**
     * pos is the last gallery position that was clicked or selected; the save button writes the
     * description for picName[pos].
     */
    private int pos;
    private LoadImageTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);
        dbHelper = new DatabaseHelper(this);
        Intent intent = getIntent();
        state = intent.getStringExtra("state");
        System.out.println("state="+state);
        fileName = intent.getStringExtra("fileName");
        // 调用系统提供的DisplayMetrics类
        DisplayMetrics dm = new DisplayMetrics();
        // 取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 窗口的宽度
        width = dm.widthPixels;

        // 窗口高度
        height = dm.heightPixels;
        System.out.println("width:" + width);
        System.out.println("height:" + height);
        // The EditText is found by the message id from the filepicker library's R class, so the
        // layout must contain a view with that id for edit to be non-null.
        edit=(EditText)findViewById(droidninja.filepicker.R.id.message);
        save=(Button)findViewById(R.id.save_btn);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String edit_message = edit.getText().toString();
                // Empty text is not saved. picName[pos] needs the background load to have set
                // picName first, so a save before that waits for it.
                if (picName == null && loadTask != null) {
                    try {
                        // get() blocks the UI thread until doInBackground returns. Any exception
                        // from the wait is only printed, and the null check below then stops the
                        // save.
                        loadTask.get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A load that failed leaves no names, and there is nothing to save under.
                if (picName == null) {
                    return;
                }
                if(edit_message!=null&&!"".equals(edit_message)) {
                    // The description is stored for the pair of the screen's state and the name of
                    // the picture at pos.
                    DatabaseHelper.getFileTransferDb().updateDesc(edit_message, state, picName[pos]);
                }else {
                    ToastUtil.showMsg2Center(PhotopreviewActivity.this, "请输入图片描述");
                }
            }
        });

        // This count is read on the UI thread and only decides between the empty-dialog path and
        // building the gallery.
        int count = DatabaseHelper.getFileTransferDb().querybitmapCount(state);

        if (count == 0) {
            new AlertDialog.Builder(this).setTitle("图片预览")
                    .setMessage("无预览图片！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();

        } else {
            // A placeholder is decoded once and cached under a fixed key, and getView falls back
            // to it for any position with no loaded bitmap.
            Bitmap tempBitmap = BitmapFactory.decodeResource(
                    getResources(), R.drawable.default_movie_post);
            imagesCache.put("background_non_load", tempBitmap);
            // The adapter's size is fixed to this count. If querybitmap later returns fewer
            // pictures, the extra positions keep showing the placeholder.
            adapter = new GalleryImageAdapter(this, count, width, height);
            galleryFlow = (GalleryFlow) findViewById(R.id.gallery);
            galleryFlow.setAdapter(adapter);
            galleryFlow
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
                                                       View view, int position, long id) {
                            dialog(position);
                            // Returning false leaves the long press unconsumed after the delete
                            // dialog opens.
                            return false;
                        }

                    });

            // item条目点击事件
            galleryFlow
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            pos = position;
                            edit.setHint("请输入图片说明");
                            edit.setText("");
                            // Nothing can be looked up until LoadImageTask assigns picName.
                            if (picName == null) {
                                return;
                            }
                            System.out.println(state+"  "+picName[position]);
                            // The local String named edit shadows the field, which is why the next
                            // line reaches the EditText through PhotopreviewActivity.this.
                            String edit = DatabaseHelper.getFileTransferDb().queryDesc(state,picName[position]);
                            PhotopreviewActivity.this.edit.setText(edit);

                        }
                    });
            // 获取选中位置
            galleryFlow
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {
                            pos = position;

                            if (picName == null) {
                                return;
                            }
                            edit.setHint("请输入图片说明");
                            edit.setText("");
                            String edit = DatabaseHelper.getFileTransferDb().queryDesc(state,picName[position]);
                            // A stored description equal to the hint string is shown as the hint,
                            // which leaves the field empty; any other value becomes the text.
                            if(!"请输入图片说明".equals(edit)) {
                                PhotopreviewActivity.this.edit.setText(edit);
                            }else {
                                PhotopreviewActivity.this.edit.setHint(edit);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // With no selection, the first picture is treated as current, and
                            // later saves go to picName[0].
                            pos = 0;
                            if (picName == null) {
                                return;
                            }
                            edit.setHint("请输入图片说明");
                            edit.setText("");
                            String edit = DatabaseHelper.getFileTransferDb().queryDesc(state,picName[0]);
                            if(!"请输入图片说明".equals(edit)) {
                                PhotopreviewActivity.this.edit.setText(edit);
                            }else {
                                PhotopreviewActivity.this.edit.setHint(edit);
                            }
                        }
                    });

            loadTask = new LoadImageTask();
            loadTask.execute();

        }
    }

	/**
	 * onCancelled and onPostExecute only call super. The end of loading is signalled by the
	 * message that doInBackground sends to mHandler.
	 */
	class LoadImageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The count is queried again inside the task. If it is zero, no message is sent
				// and the gallery keeps its placeholders.
				int count = DatabaseHelper.getFileTransferDb().querybitmapCount(state);
				if (count > 0) {
					// Bitmaps are requested at the gallery cell size: on a 1080 by 1920 screen
					// that is 1080*2/5 = 432 wide and 1920/3 = 640 high, the same values getView
					// uses.
					PictureInfo[] bitmap = DatabaseHelper.getFileTransferDb()
							.querybitmap(state,
							PhotopreviewActivity.this.getApplicationContext(),
							PhotopreviewActivity.this.width * 2 / 5,
							PhotopreviewActivity.this.height / 3,fileName);
					if (bitmap != null && bitmap.length > 0) {
						// picName is assigned before it is filled; a save waits for this task
						// only while it is null.
						picName = new String[bitmap.length];
						for (int i = 0; i < bitmap.length; i++) {
							synchronized (imagesCache) {
								imagesCache.put(String.valueOf(position),
										bitmap[i].getBitMap());
							}
                            picName[i] = bitmap[i].getPicName();
							position++;
						}
					}

					// The refresh message goes out whenever the count was positive, even if
					// querybitmap returned nothing, so the adapter still redraws.
					Message message = new Message();
					message.what = 0;
					mHandler.sendMessage(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}


    /**
     * 为画廊提供图片的适配器，未加载的位置显示默认图片
     */
    public class GalleryImageAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * 宽度
         */
        int widths;

        /**
         * 高度
         */
        int heights;

        /**
         * 总数
         */
        int count;

        /**
         * This constructor leaves count at 0, so an adapter built this way reports no items.
         */
        public GalleryImageAdapter(Context c) {
            mContext = c;
        }

        public GalleryImageAdapter(Context c, int count, int widths, int heights) {
            mContext = c;
            this.widths = widths;
            this.count = count;
            this.heights = heights;
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * The item is the position itself, boxed as an Integer; getItemId returns the same number.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is made on every call, and convertView is not reused.
            ImageView imageView = new ImageView(mContext);

            // 设置bitmap对象大小
            Bitmap bitmap;
            // The lookup holds the cache lock because LoadImageTask may be writing entries at the
            // same moment.
            synchronized (imagesCache) {
                bitmap = imagesCache.get(String.valueOf(position));

                if (bitmap == null) {
                    bitmap = imagesCache.get("background_non_load");
                }
            }
            imageView.setImageBitmap(bitmap);

            imageView.setLayoutParams(new Gallery.LayoutParams(widths * 2 / 5,
                    heights / 3));

            imageView.setTag(position);

            return imageView;
        }

        /**
         * 按与中心的距离计算缩放比例：1 / 2^|zoom|
         */
        public float getScale(boolean flag, int zoom) {
            // The scale halves with each step of distance: zoom 0 gives 1, zoom 1 or -1 gives 0.5,
            // zoom 2 gives 0.25. flag does not affect the result, which always falls in (0, 1].
            float t = (float) (1 / Math.pow(2, Math.abs(zoom)));
            return Math.max(0, t);
        }

    }

    /**
     * Confirming deletes the file picname in the folder the gallery reads it from (the external
     * files directory plus fileName, as querybitmap resolves it) and its database row. It then starts a new
     * instance with the same extras to rebuild the gallery and finishes this one.
     */
    private void dialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认删除吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The picture name is looked up in the database from the gallery position and the
                // state, not taken from picName.
                String picname = DatabaseHelper.getFileTransferDb().queryimagename(position, state);
                // fileName is appended directly to the external files path, so a value such as
                // "/photos" resolves to the photos folder under it and the picture named picname
                // inside it.
                File file = new File(getExternalFilesDir("").getAbsolutePath() + fileName, picname);
                file.delete();
                // The database row is removed whatever delete() returned.
                DatabaseHelper.getFileTransferDb().deleteByPicName(picname, false);

                Intent i = new Intent();
                i.putExtra("state", state);
                i.putExtra("fileName", fileName);
                i.setClass(PhotopreviewActivity.this, PhotopreviewActivity.class);
                // The replacement screen is started before the cache is cleared. Its onCreate only
                // runs after this callback returns, so it begins with an empty static cache and no
                // stale positions.
                startActivity(i);

                if (bmp != null) {// 有图片执行回收
                    for (int j = 0; j < bmp.length; j++) {
                        bmp[j].recycle();
                    }
                }
                synchronized (imagesCache) {
                    imagesCache.clear();
                }
                finish();

            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    adapter.notifyDataSetChanged();
                    // A selection made before loading finished returned early because picName was
                    // null. Replaying onItemSelected here loads that picture's description.
                    int selected = galleryFlow.getSelectedItemPosition();
                    if (picName != null && selected != AdapterView.INVALID_POSITION) {
                        galleryFlow.getOnItemSelectedListener().onItemSelected(galleryFlow,
                                galleryFlow.getSelectedView(), selected, galleryFlow.getSelectedItemId());
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The static cache is emptied before finishing so that the next instance starts
                // without this one's bitmaps. Back is consumed, and other keys get the default
                // handling.
                if (bmp != null) {// 有图片执行回收
                    for (int i = 0; i < bmp.length; i++) {
                        bmp[i].recycle();
                    }
                }
                synchronized (imagesCache) {
                    imagesCache.clear();
                }
                PhotopreviewActivity.this.finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
