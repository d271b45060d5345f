/*
 * Shows a paged list of approval items and opens a detail screen for a tapped row. showList builds
 * the query map and asks PubCommonServiceImpl to run the list procedure with mHandler. The handler
 * turns each returned row map into a CityApplyListEntity and appends it to the inherited data
 * list, then updates the load-more button and the page counter. An ApproveEvent with isBack() true
 * resets the list to page 1 and reloads it.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lorroza.cus.client.pub.adapter.CityApplyListAdapter;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseApproveActivity;
import net.welvalix.sifa.aclient.entity.CityApplyListEntity;
import net.welvalix.sifa.aclient.event.ApproveEvent;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApproveListActivity extends BaseApproveActivity<CityApplyListEntity>{

	/**
	 * Created in initAdapter over the inherited data list; the handler and refreshList call
	 * notifyDataSetChanged on it, so it must already exist when a result or event arrives.
	 */
	private CityApplyListAdapter adapter;
	@Override
	protected void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				PubDataList dataList = (PubDataList) msg.obj;
				switch (msg.what) {
				// 0: 第一页, 1: 加载更多
				case 0:
				case 1:
					// A what of 0 is a first-page result, so the old rows are cleared before new
					// ones are appended; a what of 1 keeps them and adds to the end.
					if(msg.what==0){
						data.clear();
					}
					adapter.notifyDataSetChanged();
					// showList creates the dialog only for page 1, hence the isShowing check
					// before dismissing.
					if(mDialog.isShowing()){
						mDialog.dismiss();
					}
					progressBar.setVisibility(View.GONE);
					loadMoreBtn.setVisibility(View.VISIBLE);
					// Rows are read only when the response code is "00"; any other code or a null
					// response falls to the final else.
					if (dataList != null
							&& "00".equals(dataList.getCode())) {
						List<Map<String, Object>> newData = dataList.getData();
						if (newData != null && newData.size() > 0) {
							for(int i=0;i<newData.size();i++){
								CityApplyListEntity bean = new CityApplyListEntity();
								bean.setROUTE((String)newData.get(i).get("ROUTE"));
								bean.setSTART_TIME((String)newData.get(i).get("START_TIME"));
								bean.setTOWN_CORR_LEADER_VIEW((String)newData.get(i).get("TOWN_CORR_LEADER_VIEW"));
								bean.setROWNUMINDEX((Double)newData.get(i).get("ROWNUMINDEX"));
								bean.setREGULAR_TIME((String)newData.get(i).get("REGULAR_TIME"));
								bean.setTOWN_NAME((String)newData.get(i).get("TOWN_NAME"));
								bean.setEND_TIME((String)newData.get(i).get("END_TIME"));
								bean.setCITY_CORR_LEADER_VIEW((String)newData.get(i).get("CITY_CORR_LEADER_VIEW"));
								bean.setDESTINATION((String)newData.get(i).get("DESTINATION"));
								bean.setFREQUENCY((String)newData.get(i).get("FREQUENCY"));
								bean.setCITY_NAME((String)newData.get(i).get("CITY_NAME"));
								bean.setQTYPE((String)newData.get(i).get("QTYPE"));
								bean.setCHECKRES((String)newData.get(i).get("CHECKRES"));
								bean.setTEL((String)newData.get(i).get("TEL"));
								bean.setID((String)newData.get(i).get("ID"));
								bean.setAPPLY_REASON((String)newData.get(i).get("APPLY_REASON"));
								bean.setREMARK((String)newData.get(i).get("REMARK"));
								bean.setBASIS((String)newData.get(i).get("BASIS"));
								bean.seteMPLOYEE_NAME((String)newData.get(i).get("EMPLOYEE_NAME"));
								data.add(bean);
							
							}
							// A full page means more rows may follow: with a pageSize of 10, 10
							// rows keep load-more enabled, while 7 rows disable it and show the
							// end-of-list label.
							if (newData.size() == pageSize) {
								loadMoreBtn.setEnabled(true);
								loadMoreBtn.setText(getResources().getString(R.string.more_data));
							} else {
								// 禁用加载按钮
								loadMoreBtn.setEnabled(false);
								loadMoreBtn.setText("我也是有底线的~~~");
							}
							// 数据加载完毕后通知刷新
							adapter.notifyDataSetChanged();
						} else {
							// 如果页数大于1 则当前页减1
							if (page > 1) {
								page--;
								// 禁用加载按钮
								loadMoreBtn.setEnabled(false);
								loadMoreBtn.setText("我也是有底线的~~~");
							} else {
								loadMoreBtn.setEnabled(false);
								loadMoreBtn.setText("列表无数据~~~");
							}
							ToastUtil.showMsg2Bottom(ApproveListActivity.this,
									"列表无数据");
						}
					} else {
						// 如果页数大于1 则当前页减1
						if (page > 1) {
							page--;
							// 禁用加载按钮
							loadMoreBtn.setEnabled(false);
							loadMoreBtn.setText("我也是有底线的~~~");
						} else {
							// 禁用加载按钮
							loadMoreBtn.setEnabled(false);
							loadMoreBtn.setText("列表无数据~~~");
						}
						// On an error code the service message is shown; a null response only
						// updates the button.
						if (dataList != null) {
							ToastUtil.showMsg2Bottom(ApproveListActivity.this,
									dataList.getMsg());
						}
					}

					break;
				}
			}
		};
	}

	@Override
	protected void initAdapter() {
		adapter = new CityApplyListAdapter(this, data, true,false);
		listView.setAdapter(adapter);
		// A tap passes that row's entity under "data" and a boolean "flag" that is true only when
		// type is 0, the same type sent as QSTATE.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ApproveListActivity.this, CityApplyInfoActivity.class);
				intent.putExtra("data", (Serializable)data.get(position));
				LoggerUtils.i("传递的数据="+data.get(position).toString());
				if(type==0)
				intent.putExtra("flag", true);
				else intent.putExtra("flag", false);
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void showList(String serach, int pageNo) {
		// Only the first page shows a progress dialog; later pages show none.
		if(pageNo==1){
			mDialog = new ProgressDialog(this);
			mDialog.setTitle("正在获取列表...");
			mDialog.show();
		}
		// This local map shadows the inherited data list and holds only the request parameters.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("IUSERID", userInfo.getUserId());
		data.put("ICOMID", userInfo.getCompId());
		data.put("QSEARCH", serach);
		data.put("QPAGENO",pageNo);
		data.put("QPAGERECORDCOUNT", pageSize);
		data.put("QSTATE", type);
		
		PubCommonServiceImpl pubCommonServiceImpl = new PubCommonServiceImpl(
				WelcomeActivity.welcomeActivity);
		// The last argument, 0 for page 1 and 1 otherwise, mirrors the two msg.what cases the
		// handler distinguishes.
		pubCommonServiceImpl.loadDataList(data,"SF_CLIENT_PKS.QUERY_APPROVAL_LIST" , mHandler,
				pageNo==1?0:1);
	}
	
	/**
	 * Runs on the main thread. When isBack() is true, the list is emptied, page is reset to 1 and
	 * searchContent is requested again, which also shows the progress dialog again.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshList(ApproveEvent event){
		if(event.isBack()){
			data.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			showList(searchContent, page);
		}
		
	}

	@Override
	protected String getActivityTitle() {
		return "经常性跨市县活动审批事项查询";
	}

}
