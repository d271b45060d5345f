/*
 * Pages through supervision reports, 20 per request. postShareInfoList shows a spinner and asks
 * for one page. On reply 1 the handler stores the rows in list, and listViewPrint rebuilds the
 * adapter and sets the previous and next buttons from the server's Page. Those buttons request one
 * page away from current. Tapping a row opens CommandInfoDetail with that row and closes this
 * screen.
 */
package net.welvalix.sifa.aclient.adminui;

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
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class CommandInfoListActivity extends BaseActivity {
	
	private Handler handler = null;
	/**
	 * A new dialog is made for each request; the handler dismisses whichever one is current.
	 */
	private ProgressDialog pDialog = null;
	private ListView listView = null;
	private List<Map<String, Object>> list;
	private ImageButton lastpagebtn, nextpagebtn;
	private String keyword = "";
	/**
	 * The page number as a string, as the server's Page reports it.
	 */
	private String current = "1";
	private String total;
	private Intent intent;
	private TextView activityTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showinfolist);

		lastpagebtn = (ImageButton) findViewById(R.id.lastpagbtn);
		nextpagebtn = (ImageButton) findViewById(R.id.nextpagbtn);
		listView = (ListView) findViewById(R.id.sharelists);
		// Both buttons stay hidden until a page has arrived and listViewPrint has decided which to
		// show.
		lastpagebtn.setVisibility(View.INVISIBLE);
		nextpagebtn.setVisibility(View.INVISIBLE);
		activityTitle=(TextView)findViewById(R.id.activity_title);
		activityTitle.setText("监管记录");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					PubDataList pdl = (PubDataList) msg.obj;
					List<Map<String, Object>> newList = pdl.getData();
					// On failure both buttons are hidden, but the adapter is left alone, so
					// earlier rows stay on screen.
					if (newList == null || !"00".equals(pdl.getCode())) {
						ToastUtil.showMsg2Bottom(CommandInfoListActivity.this,
								pdl.getMsg());
						lastpagebtn.setVisibility(View.INVISIBLE);
						nextpagebtn.setVisibility(View.INVISIBLE);
						return;
					} else {
						// list must be replaced before listViewPrint, because item taps index into
						// list.
						list = newList;
						listViewPrint(pdl.getPage());
					}
					break;
				}
			}
		};
		if ("".equals(keyword) || keyword == null) {
			keyword = "";
		}
		postShareInfoList(keyword, 1);
		// 下一页的点击事件
		nextpagebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, with current "3" this requests page 4.
				int pagNum = Integer.parseInt(current);
				pagNum += 1;
				keyword = "";
				if ("".equals(keyword) || keyword == null) {
					keyword = "";
				}
				postShareInfoList(keyword, pagNum);

			}
		});

		// 上一页的点击事件
		lastpagebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With current "3" this requests page 2. The button is hidden on page 1, so the UI
				// never asks for page 0.
				int pagNum = Integer.parseInt(current);
				pagNum -= 1;
				keyword = "";
				if ("".equals(keyword) || keyword == null) {
					keyword = "";
				}
				postShareInfoList(keyword, pagNum);

			}
		});
	}

	private void postShareInfoList(String keyword, int pagNum) {

		pDialog = new ProgressDialog(this);
		pDialog.setTitle("获取列表信息");
		pDialog.setMessage("正在获取列表信息,请稍候...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("keyword", keyword);
		Page page = new Page();
		// Page number and page size are sent as strings.
		page.setCurrentPage(pagNum + "");
		page.setPageRecordCount("20");
		params.put("page", page);
		PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl(
				WelcomeActivity.welcomeActivity);
		// Reply code 1 matches the only case the handler handles.
		pubCommonService.loadDataList(params,
				"SQL_SF_GET_SUPERVISE_FEED_BACK_LIST", handler,
				1);
	}

	private void listViewPrint(Page page) {
		int length = 0;
		if (list != null) {
			length = list.size();
		}
		current = page.getCurrentPage();
		System.out.println("current=" + current);
		total = page.getPageCount();
		System.out.println("total=" + total);
		// With one page, neither button shows. On the first page only next shows, on the last only
		// previous, and otherwise both. For example, total "5" and current "5" shows only
		// previous.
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
		// Each row's TITLE, EMPLOYEEFILENAME and FEED_BACK_TIME_NEW go to the item's name, type
		// and time views, with a fixed arrow icon.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();

			Object title = list.get(i).get("TITLE");
			map.put("itemname", title);

			Object receiveperson = list.get(i).get("EMPLOYEEFILENAME");
		
			map.put("itemtype", receiveperson);

			Object releaseTime = list.get(i).get(
					"FEED_BACK_TIME_NEW");
			map.put("itemtime", releaseTime);

			map.put("downimg", R.drawable.ico_more);
			data.add(map);
		}
		// 创建一个适配器
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
				data, R.layout.showinfolistitem, new String[] { "itemname",
						"itemtype", "itemtime", "downimg" }, new int[] {
						R.id.itemname, R.id.itemtype, R.id.itemtime,
						R.id.downimg });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position matches list because data was built from list in the same order.
				intent = new Intent(CommandInfoListActivity.this,
						CommandInfoDetail.class);
				// The whole row is passed, so CommandInfoDetail can read its keys, including ID.
				intent.putExtra("tSfSuperviseFeedBack",
						XmlUtil.map2Bundle(list.get(position)));
				startActivity(intent);
				// This screen finishes, so it is not kept under the detail screen.
				CommandInfoListActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the list and consumes the key.
			CommandInfoListActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
