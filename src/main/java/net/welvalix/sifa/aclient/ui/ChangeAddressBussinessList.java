/*
 * Shows the user's earlier change requests as a list, 10 per page, with previous and next page
 * buttons. Both buttons and onCreate call postShareInfoList, which sends the request for page
 * current and opens a progress dialog. The handler closes the dialog and, when the reply succeeds,
 * passes the data to listViewPrint. listViewPrint takes the real page number and page count from
 * the reply, sets which buttons show, fills the rows and links each row to the detail screen. The
 * page state sits in the string fields current and total and is shared by all of these steps.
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

/**
 * 外出务工、经商、学习执行地变更列表
 */
public class ChangeAddressBussinessList extends BaseActivity
{

	private DatabaseHelper dbHelper;

	private Handler handler = null;	
	
	private ProgressDialog pDialog = null;
	
	private EmpMove[] empMovelists = null;
	
	private TextView activityTitle;
		
	//列表
	private ListView listView = null;
	
	//查询关键词
	private String keyword;
	
	//当前页数
	private String current = "1";
	
	//总页数
	private String total;	
	
	//上页按钮
	private ImageButton lastpagebtn;
	
	//下页按钮
	private ImageButton nextpagebtn;

	private String compId;

	private String userId;

	private StringBuilder reqxml = null;

	private Intent intent;
	
	private int curListPostion = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeaddressbusinesslist);
		dbHelper = new DatabaseHelper(this);
		UserInfo user = dbHelper.getUserInfo();
		userId = user.getUserId();
		compId = user.getCompId();
					
		//上下页按钮初始化
		lastpagebtn = (ImageButton) findViewById(R.id.lastpagbtn);
		nextpagebtn = (ImageButton) findViewById(R.id.nextpagbtn);
				
		//列表
		listView = (ListView) findViewById(R.id.changebussinesslist);

		// 隐藏上页按钮
		lastpagebtn.setVisibility(View.INVISIBLE);
		// 隐藏下页按钮
		nextpagebtn.setVisibility(View.INVISIBLE);

		activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText("外出务工、学习、经商执行地变更记录");

		// keyword is still null here, so it always becomes "" before the first request.
		if ("".equals(keyword) || keyword ==null)
		{
			keyword = "";
		}

		// 下页点击事件
		nextpagebtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Each press loads the next page with an empty keyword.
				int currentPage = Integer.parseInt(current);
				// For example, "2" becomes "3"; listViewPrint then replaces it with the page
				// number the server reports.
				current = String.valueOf(currentPage + 1);

				{
					keyword = "";
					if ("".equals(keyword) || keyword == null)
					{
						keyword = "";
					}
					postShareInfoList(keyword);
				}
			}
		});

		// 上页点击事件
		lastpagebtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				// Same as the next-page button, for the page before.
				int currentPage = Integer.parseInt(current);
				current = String.valueOf(currentPage - 1);

				{
					keyword = "";
					if ("".equals(keyword) || keyword == null)
					{
						keyword = "";
					}
					postShareInfoList(keyword);
				}
			}
		});

		//处理service返回的信息
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{

				pDialog.dismiss();
				
				PubData pubData = (PubData) msg.obj;
				// A null reply gives a null map, so a failed call falls into the no-data branch
				// and both page buttons are hidden.
				Map<String, Object> datasMap = pubData == null ? null : pubData.getData();

				if (datasMap != null && "00".equals(pubData.getCode())) {

					listViewPrint(datasMap, pubData.getPage());
				} else {
					ToastUtil.showMsg2Bottom(ChangeAddressBussinessList.this, "没有搜索到任何数据 ");
					lastpagebtn.setVisibility(View.INVISIBLE);
					nextpagebtn.setVisibility(View.INVISIBLE);
				}
			}
		};
		postShareInfoList(keyword);
	}	
	
	//提交service请求
	private void postShareInfoList(String text)
	{
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("keyword",text);
		// The what value 1 passed below is not checked, because this handler deals with only one
		// kind of reply.
		param.put("type","2");
		Page page=new Page();
		page.setPageRecordCount("10");
		// The request sends current as the page number, so current must hold the wanted page
		// before this method is called.
		page.setCurrentPage(current);
		param.put("page",page);
		new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(param,"SF_CLIENT_PKS.GET_CHANGEADDR_LIST_INFO_PAGE", handler,1);
	
		//加进度框
		pDialog = new ProgressDialog(ChangeAddressBussinessList.this);
		pDialog.setTitle("获取列表信息");
		pDialog.setMessage("正在获取列表信息,请稍候...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();
	}
	
	/**
	 * 打印列表数据
	 * @param datasMap
	 */
	private void listViewPrint(Map<String, Object> datasMap, Page page){
		//列表长度
		int listLegth = 0;
		List<?> reData = (List<?>)datasMap.get("LIST");
		
		if(reData != null){
			listLegth = reData.size();
		}
		
		// The reply's page says where the list stands; an empty list is its own last page.
		current = page == null ? "1" : page.getCurrentPage();
		System.out.println("current=" + current);
		
		total = page == null || "0".equals(page.getPageCount()) ? current : page.getPageCount();
		System.out.println("total=" + total);
		
		// 若只有一页，两个按钮都隐藏
		if (("1").equals(current) && total.equals(current)) {
			lastpagebtn.setVisibility(View.INVISIBLE);
			nextpagebtn.setVisibility(View.INVISIBLE);
		} else if (("1").equals(current)) {
			lastpagebtn.setVisibility(View.INVISIBLE);
			nextpagebtn.setVisibility(View.VISIBLE);
		} else if (total.equals(current)) {
			lastpagebtn.setVisibility(View.VISIBLE);
			nextpagebtn.setVisibility(View.INVISIBLE);
		}else {
			lastpagebtn.setVisibility(View.VISIBLE);
			nextpagebtn.setVisibility(View.VISIBLE);
		};
		
		List<Map<String, Object>> shareInfoListData =new ArrayList<Map<String, Object>>();
		//组装数据
		for (int i = 0; i < listLegth; i++) {
			
			HashMap<String, Object> map=new HashMap<String, Object>();
			// The stored reason codes are turned back into the labels used on the form, and any
			// other code is shown as it is.
			String itemname=(String)((Map<String, Object>)reData.get(i)).get("MOVE_REASON");
			if("01".equals(itemname)){
				itemname = "外出务工";
			}else if("02".equals(itemname)){
				itemname = "外出学习";
			}else if("03".equals(itemname)){
				itemname = "外出经商";
			}
			String itemtypeinit = (String)((Map<String, Object>)reData.get(i)).get("APPLICAT_TIME");
			// APPLICAT_TIME must have at least 8 characters. Characters 0-3, 4-5 and 6-7 are
			// joined with hyphens, and a shorter value throws StringIndexOutOfBoundsException.
			String itemtype =itemtypeinit.substring(0,4)+"-"+itemtypeinit.substring(4,6)+"-"+itemtypeinit.substring(6,8);
			map.put("itemname",itemname);
			map.put("itemtype", itemtype);
			// The itemtime slot is used to show the new home address.
			map.put("itemtime", (String)((Map<String, Object>)reData.get(i)).get("NEW_HOMEADDR"));			
			map.put("downimg", R.drawable.ico_more);
			shareInfoListData.add(map);
		}
		// The keys and the view ids are matched by position, so both arrays must stay in the same
		// order.
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), shareInfoListData,
				R.layout.shareinfolistitem, new String[]
						{ "itemname", "itemtype", "itemtime", "downimg" },
						new int[]
								{ R.id.itemname, R.id.itemtype, R.id.itemtime, R.id.downimg });
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  			   
		    // pos indexes reData directly because the rows were built in the same order. Each
		    // record is copied into a HashMap (Gson gives its own map type) to pass it on.
		    public void onItemClick(AdapterView<?> arg0, View v, int pos,long arg3) {
					intent = new Intent(ChangeAddressBussinessList.this,ChangeAddressBusinessDetail.class);//跳转到变更详情页面
					//转递的参数
					intent.putExtra("empMoveInfo", new HashMap<String,Object>((Map<String,Object>)reData.get(pos)));	
					//跳转
					startActivity(intent);
		    }			            
		  });  
		
		//没有获取到数据
		if(reData == null || reData.size() == 0){
			ToastUtil.showMsg2Bottom(this, "列表无数据");
		}
	}
	

	
	/**
	 * 查询列表信息
	 * @param text 查询关键词
	 */
	private void getShareInfoList(final String text)
	{
		// The thread sends a message whose obj is null, which handleMessage reports as no data.
		pDialog.show();
		
		new Thread(){
			public void run() {			

				empMovelists = null;
				
				//返回界面
				Message message = handler.obtainMessage();
				if (empMovelists == null) {
					message.obj = null;
				} else {
					message.obj = empMovelists;
				}
				handler.sendMessage(message);
			}
		}.start();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the list instead of going to BaseActivity.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
