/*
 * Shows residence-change records as a paged list of ten rows per page, and opens a detail screen
 * for a tapped row. onCreate sets up the page buttons and a Handler, then requests page one.
 * postShareInfoList sends the paging request to the service with that Handler and shows a progress
 * dialog. The Handler dismisses the dialog and passes a successful reply to listViewPrint, which
 * takes the page number and page count from the reply, decides which page buttons show and
 * rebuilds the adapter. The fields current and keyword are shared by the button listeners and each
 * request.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.Page;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.entity.EmpMove;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class ChangeAddressFollowList extends BaseActivity {
	private TextView activityTitle;
	/**
	 * 上一页
	 */
	private ImageButton lastpagebtn;
	/**
	 * 下一页
	 */
	private ImageButton nextpagebtn;
	/**
	 * 操作回调
	 */
	private Handler handler = null;
	/**
	 * 提示正在获取列表信息
	 */
	private ProgressDialog pDialog = null;
	/**
	 * 服务返回的每人变更实体集合
	 */
	private EmpMove[] empMovelists = null;
	/**
	 * 列表
	 */
	private ListView listView = null;
	/**
	 * 当前页
	 */
	private String current = "1";
	/**
	 * 服务请求参数
	 */
	private StringBuilder reqxml = null;
	/**
	 * 当前列表选中项位置
	 */
	private int curListPostion = 0;

	private Intent intent;

	/**
	 * 本地数据库连接
	 */
	private DatabaseHelper dbHelper;
	private String userId;
	private String compId;
	private String keyword;
	/**
	 * Page count from the last reply, kept as a string and compared with current using equals, so
	 * both must be written with the same digits for the last-page test to match.
	 */
	private String total;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeaddressbusinesslist);
		dbHelper = new DatabaseHelper(this);
		UserInfo userinfo = dbHelper.getUserInfo();
		this.userId = userinfo.getUserId();
		this.compId = userinfo.getCompId();
		lastpagebtn = (ImageButton) findViewById(R.id.lastpagbtn);
		nextpagebtn = (ImageButton) findViewById(R.id.nextpagbtn);
		listView = (ListView) findViewById(R.id.changebussinesslist);
		// Both page buttons stay hidden until a reply says whether there is a page before or after
		// this one.
		lastpagebtn.setVisibility(View.INVISIBLE);
		nextpagebtn.setVisibility(View.INVISIBLE);
		// 活动标题
		activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText("随亲生活居住地变更记录");
		// keyword has no initial value, so the first request always sends "0".
		if ("".equals(keyword) || null == keyword) {
			keyword = "0";
		}
		nextpagebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Steps forward one page before the request; when the reply arrives, listViewPrint
				// overwrites current with the page the server reports.
				current = String.valueOf(Integer.parseInt(current) + 1);
				// keyword is reset to "" and then to "0", so each page button sends the first
				// load's request for another page.
				keyword = "";
				if ("".equals(keyword) || null == keyword) {
					keyword = "0";
				}
				postShareInfoList(keyword);// 请求数据,异步方式调用，重新加载数据
			}
		});
		lastpagebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Steps back one page; this button is only made visible when the last reply's page
				// was not "1".
				current = String.valueOf(Integer.parseInt(current) - 1);
				keyword = "";
				if ("".equals(keyword) || null == keyword) {
					keyword = "0";
				}
				postShareInfoList(keyword);// 请求数据,异步方式调用，重新加载数据
			}
		});
		// 操作处理
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Dismisses the dialog that the latest postShareInfoList call created and stored
				// in pDialog.
				pDialog.dismiss();
				PubData json = (PubData) msg.obj;
				Map<String, Object> list_1 = json == null ? null : (Map<String, Object>) json
						.getData();
				// Only code "00" with a data map counts as success; a null reply, a null map or
				// any other code hides both page buttons and shows a no-data toast.
				if (list_1 != null && "00".equals(json.getCode())) {
					listViewPrint(list_1, json.getPage());
				} else {
					ToastUtil.showMsg2Bottom(ChangeAddressFollowList.this, "没有搜索到任何数据 ");
					lastpagebtn.setVisibility(View.INVISIBLE);
					nextpagebtn.setVisibility(View.INVISIBLE);
				}
			}
		};
		postShareInfoList(keyword);
	}

	// 居住地变更记录列表请求
	private void postShareInfoList(String keyword) {
		// Request parameters are keyword, type "1" and a Page asking for ten records from page
		// current.
		Map<String, Object> empReturn = new HashMap<String, Object>();
		empReturn.put("keyword", keyword);
		empReturn.put("type", "1");
		Page page = new Page();
		page.setPageRecordCount("10");
		page.setCurrentPage(current);
		empReturn.put("page", page);
		PubCommonServiceImpl pubs = new PubCommonServiceImpl(
				WelcomeActivity.welcomeActivity);
		// The reply comes back to handler as a Message, which is why the dialog is dismissed there
		// rather than here.
		pubs.loadData(empReturn, "SF_CLIENT_PKS.GET_CHANGEADDR_LIST_INFO_PAGE",
				handler, 1);
		// A new dialog is built for each request and replaces the previous one in pDialog.
		pDialog = new ProgressDialog(ChangeAddressFollowList.this);
		pDialog.setTitle("获取列表信息");
		pDialog.setMessage("正在获取列表信息,请稍候...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();
	}

	// 列表信息打印
	@SuppressWarnings("unchecked")
	private void listViewPrint(Map<String, Object> data, Page page) {
		// Rows sit under the key "LIST"; a missing list counts as zero rows.
		final List<Map<String, Object>> dataList = (List<Map<String, Object>>) data
				.get("LIST");
		int datalistsize = (dataList != null) ? dataList.size() : 0;
		// The reply's page says where the list stands; an empty list is its own last page.
		current = page == null ? "1" : page.getCurrentPage();
		System.out.println("current=" + current);
		total = page == null || "0".equals(page.getPageCount()) ? current : page.getPageCount();
		System.out.println("total=" + total);
		// Example: current "1" with total "1" hides both buttons; "1" of "3" shows only next; "3"
		// of "3" shows only last; "2" of "3" shows both.
		if ("1".equals(current) && total.equals(current)) {
			lastpagebtn.setVisibility(View.INVISIBLE);
			nextpagebtn.setVisibility(View.INVISIBLE);
		} else if ("1".equals(current)) {
			lastpagebtn.setVisibility(View.INVISIBLE);
			nextpagebtn.setVisibility(View.VISIBLE);
		} else if (total.equals(current)) {
			lastpagebtn.setVisibility(View.VISIBLE);
			nextpagebtn.setVisibility(View.INVISIBLE);
		} else {
			lastpagebtn.setVisibility(View.VISIBLE);
			nextpagebtn.setVisibility(View.VISIBLE);
		}

		List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < datalistsize; i++) {
			Map<String, Object> empitem = new HashMap<String, Object>();
			String itemname = (String) ((Map<String, Object>) (dataList.get(i)))
					.get("MOVE_REASON");
			// Reason code "04" is shown as its label; any other value is shown unchanged.
			if ("04".equals(itemname)) {
				itemname = "随亲生活";
			}
			String empitemtime = (String) ((Map<String, Object>) (dataList.get(i)))
					.get("APPLICAT_TIME");
			// APPLICAT_TIME needs at least eight characters: the first four, the next two and the
			// next two are joined with hyphens and the rest is dropped, and a shorter or null
			// value throws here.
			String itemtime = empitemtime.substring(0, 4) + "-"
					+ empitemtime.substring(4, 6) + "-"
					+ empitemtime.substring(6, 8);
			String itemtype = (String) ((Map<String, Object>) (dataList.get(i)))
					.get("NAME");
			// SimpleAdapter binds by key, so the itemtype view shows the formatted time and the
			// itemtime view shows NAME.
			empitem.put("itemname", itemname);
			empitem.put("itemtype", itemtime);
			empitem.put("itemtime", itemtype);
			empitem.put("downimg", R.drawable.ico_more);
			listitem.add(empitem);
		}
		SimpleAdapter adapter = new SimpleAdapter(this.getApplicationContext(),
				listitem, R.layout.shareinfolistitem, new String[] {
						"itemname", "itemtype", "itemtime", "downimg" },
				new int[] { R.id.itemname, R.id.itemtype, R.id.itemtime,
						R.id.downimg });
		listView.setAdapter(adapter);
		// The listener captures this reply's dataList, so a tap opens a row from the list
		// currently shown.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(ChangeAddressFollowList.this,
						ChangeAddressFollowDetail.class);
				// A HashMap copy is passed because putExtra needs a Serializable value; the detail
				// screen gets the whole raw row, not the formatted fields.
				intent.putExtra("empMoveInfo",
						new HashMap<String, Object>(dataList.get(position)));
				startActivity(intent);
			}
		});
		// A successful reply with no rows still replaces the list with an empty adapter before
		// this toast.
		if (datalistsize == 0) {
			ToastUtil.showMsg2Bottom(this, "列表无数据");
		}
	}

	// 获取列表信息
	private void getShareInfoList(final String keyword) {
		pDialog.show();
		new Thread() {
			public void run() {
				empMovelists = null;
				Message msg = handler.obtainMessage();
				msg.obj = (empMovelists == null) ? null : empMovelists;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the key; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
