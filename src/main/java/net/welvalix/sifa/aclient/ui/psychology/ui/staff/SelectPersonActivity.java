/*
 * Lets the user search personnel by name and pick one person from a paged list. onCreate builds
 * the views and the progress dialog, then asks the service for page 1 through getpersonlist. Each
 * pull-to-load-more, after a 2000 ms delay, raises current and asks for the next page through
 * geneItems. Replies come back on handler, tagged what 0 for a first page or what 1 for a later
 * page; the handler appends rows to list and creates or refreshes the SimpleAdapter. Tapping a row
 * posts the chosen name and id over EventBus and closes the screen.
 */
package net.welvalix.sifa.aclient.ui.psychology.ui.staff;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.event.ObjectEvent;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class SelectPersonActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private TextView activityTitle;
	private EditText content;
	private ImageButton search;
	private XListView listview;
	/**
	 * One-based page number of the next request, sent as QPAGENO. A new search resets it to 1, and
	 * each load-more raises it by one before its request is sent.
	 */
	private int current = 1;
	/**
	 * Set from the reply's TOTALCOUNT on each first-page result. A value of 1 turns pulling off,
	 * and a load-more reply turns pulling off once current reaches this value.
	 */
	private int total = 1;
	private int pageSize = 20;
	/**
	 * Used only to delay load-more requests by 2000 ms on the UI thread.
	 */
	private Handler mHandler;
	private SimpleAdapter adapter;
	private ProgressDialog pDialog = null;

	/**
	 * Backing rows for the SimpleAdapter, which keeps this same list object. Rows are therefore
	 * added or cleared in place and followed by notifyDataSetChanged, never replaced with a new
	 * list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Receives service replies and dismisses the progress dialog first, for both tags. This is why
	 * pDialog must exist before any request is sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			switch (msg.what) {
			case 0:
				PubData dinfo = (PubData) msg.obj;
				// 根据返回码判断是否错误
				if (dinfo != null && "00".equals(dinfo.getCode())) {
					// TOTALCOUNT is cast to String and parsed, so a missing or non-numeric value
					// throws here.
					total = Integer.parseInt((String) dinfo.getData().get("TOTALCOUNT"));
					if (total == 1) {
						listview.setPullLoadEnable(false);
					}
					// Rows are appended, so a fresh search must clear list before it requests page
					// 1.
					list.addAll((List) dinfo.getData().get("LIST"));
					if (adapter == null) {
						adapter = new SimpleAdapter(SelectPersonActivity.this,
								list, R.layout.correct_person_listitem,
								new String[] { "EMPLOYEE_NAME", "TERMINALCODE",
										"CARD_NO" }, new int[] {
										R.id.name_text, R.id.tel_text,
										R.id.card_text });
						listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

				} else {
					listview.setPullLoadEnable(false);
					// 当所查询的清单没有结果的时候不允许刷新数据，只显示最后一页
					list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					ToastUtil.showMsg2Bottom(SelectPersonActivity.this,
							"没有获取到人员列表！ ");
				}
				break;
			case 1: {
				PubData dinfoPage = (PubData) msg.obj;
				if (dinfoPage != null && "00".equals(dinfoPage.getCode())) {

					list.addAll((List) dinfoPage.getData().get("LIST"));
					if (adapter != null) {
						adapter.notifyDataSetChanged(); // 利用notifyDataSetChanged（）更新列表
					} else {
						adapter = new SimpleAdapter(SelectPersonActivity.this,
								list, R.layout.correct_person_listitem,
								new String[] { "EMPLOYEE_NAME", "TERMINALCODE",
										"CARD_NO" }, new int[] {
										R.id.name_text, R.id.tel_text,
										R.id.card_text });
						listview.setAdapter(adapter);
					}
					// Example: with total 3, the load-more that brings current to 3 turns further
					// pulling off.
					if (current >= total) {
						listview.setPullLoadEnable(false);
					}
				} else {
					// Any reply that is not a success during paging is treated as the end of the
					// data.
					listview.setPullLoadEnable(false);
					ToastUtil.showMsg2Bottom(SelectPersonActivity.this, "已经是最后一页!");
				}

			}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correct_per_chs);
		initView();
		// XListView触发事件
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);// 设置允许上拉
		listview.setPullRefreshEnable(false);// 设置不允许下拉
		mHandler = new Handler();

		// Built before getpersonlist runs, because that call shows it and the reply handler
		// dismisses it.
		pDialog = new ProgressDialog(this);
		pDialog.setTitle("获取详细信息");
		pDialog.setMessage("正在获取详细信息,请稍候...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		getpersonlist();
		initListener();
	}

	private void initView() {
		activityTitle = (TextView) findViewById(R.id.activity_title);
		content = (EditText) findViewById(R.id.search_edit);
		search = (ImageButton) findViewById(R.id.search_btn);
		listview = (XListView) findViewById(R.id.personlist);
		activityTitle.setText("心理矫治");
	}

	private void initListener() {
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				// A new search restarts paging at page 1 and turns pulling back on, since a last
				// page may have turned it off. It also clears the old rows at once, so they are
				// gone while the query runs.
				current = 1;
				listview.setPullLoadEnable(true);
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getpersonlist();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Rows are read at position minus one, so position 1 maps to the first entry of
				// list and a tap at position 0 would index -1. The selected name and
				// EMPLOYEEFILEID are posted to any EventBus subscriber before this screen closes.
				String id = (String) list.get(position - 1).get("EMPLOYEEFILEID");
				String name = (String) list.get(position - 1).get("EMPLOYEE_NAME");
				EventBus.getDefault().post(new ObjectEvent(name, id));
				finish();
			}
		});
	}

	// 获取人员列表
	private void getpersonlist() {
		// Requests the page in current with the trimmed search text and the logged-in user's
		// company id. The reply reaches handler as what 0, so it is handled as a first page.
		pDialog.show();
		Map<String, Object> qdata = new HashMap<String, Object>();
		qdata.put("QEMPNAME", content.getText().toString().trim());
		qdata.put("QCOMPID", CrashApplication.getDb().getUserInfo().getCompId());
		qdata.put("QPAGENO", current);
		qdata.put("QPAGERECORDCOUNT", pageSize);
		new PubCommonServiceImpl().loadData(qdata,
				"SF_CLIENT_PSYCHOLOGICAL_PKS.QUERY_PERSONNEL_LIST", handler,
				0);
	}

	/**
	 * Stops the list's refresh and load-more indicators once a page request has been sent.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * Left empty because pull-to-refresh is turned off in onCreate.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// onLoad runs right after the request is sent, not when the reply arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				++current;
				geneItems("onLoadMore");
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Sends the same query as getpersonlist but shows no progress dialog, and tags it what 1 so
	 * the handler appends the page. The code argument is not read.
	 */
	private void geneItems(String code) {
		Map<String, Object> qdata = new HashMap<String, Object>();
		qdata.put("QEMPNAME", content.getText().toString().trim());
		qdata.put("QCOMPID", CrashApplication.getDb().getUserInfo().getCompId());
		qdata.put("QPAGENO", current);
		qdata.put("QPAGERECORDCOUNT", pageSize);
		new PubCommonServiceImpl().loadData(qdata,
				"SF_CLIENT_PSYCHOLOGICAL_PKS.QUERY_PERSONNEL_LIST", handler,
				1);
	}

}
