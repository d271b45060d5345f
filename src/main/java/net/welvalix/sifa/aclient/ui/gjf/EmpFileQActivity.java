/*
 * Runs a paged search for people by name or ID number and opens the chosen person's detail screen.
 * The search button resets paging and calls getpersonlist, which sends page 1 with message code 0.
 * Pulling up to load more calls onLoadMore, which advances current and sends the next page with
 * code 1. The shared handler appends the rows from either reply to list, which backs the one
 * adapter it creates on first success. The type extra picks the title and is passed on to the
 * detail screen.
 */
package net.welvalix.sifa.aclient.ui.gjf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.util.ToastUtil;

/**
 * 矫正人员查询
 *
 */
public class EmpFileQActivity extends BaseActivity implements XListView.IXListViewListener{
	private ImageButton search_btn;
	private EditText search_edit;
	private XListView listview;
    private Handler mHandler;
    /**
     * One-based number of the page last requested; a new search resets it to 1 and each load-more
     * adds one before sending.
     */
    private int current = 1;
    /**
     * Page count reported by the server's first-page reply, compared with current to stop
     * load-more once the last page has been fetched.
     */
    private int total = 1;
    private TextView activityTitle;
    private ProgressDialog pDialog = null;
    private SimpleAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gjf_qemplist);
		activityTitle = (TextView) findViewById(R.id.activity_title);
		// -1 when the extra is absent, which leaves the layout's own title in place.
		int type = getIntent().getIntExtra("type",-1);
		if(type == 1){
			activityTitle.setText("法律文书送达");
		} else if(type == 0){
			activityTitle.setText("社区矫正对象查询");
		}
		search_edit = (EditText)this.findViewById(R.id.search_edit);
		search_btn = (ImageButton)this.findViewById(R.id.search_btn);
		listview = (XListView)this.findViewById(R.id.personlist);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		// Only pull-up loading is used, so onRefresh has nothing to do.
		listview.setPullRefreshEnable(false);
		mHandler = new Handler();
		pDialog = new ProgressDialog(this);
		pDialog.setTitle("获取详细信息");
		pDialog.setMessage("正在获取详细信息,请稍候...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				String ename = search_edit.getText().toString().trim();
				if(ename.length()>0){
					// A new search starts again at page 1 and re-enables load-more, which an
					// earlier last page or failed reply may have turned off.
					current = 1;
					listview.setPullLoadEnable(true);
					// Clearing before the request makes the new results replace the old rather
					// than follow them; notifying at once keeps the view from showing rows that
					// are gone.
					list.clear();
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					getpersonlist();
				} else {
					ToastUtil.showMsg2Bottom(EmpFileQActivity.this, "请输入完整的姓名或身份证号查询！ ");
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(EmpFileQActivity.this,EmpFileDetailActivity.class);
				// The clicked position is one above the row's index in list, so position 1 opens
				// list.get(0).
				intent.putExtra("EFNAME", (String) list.get(arg2-1).get("EFNAME"));
				intent.putExtra("PID", (String) list.get(arg2-1).get("ID"));
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
	}
	/**
	 * The same list object is handed to the SimpleAdapter, so the handler only needs to change it
	 * and call notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private void getpersonlist(){
		// Dismissed by the handler when the reply arrives.
		pDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("qtext", search_edit.getText().toString().trim());
		Map<String, Object> mm = new HashMap<String, Object>();
		mm.put("currentPage", current);
		mm.put("pageRecordCount", 100);
		params.put("page", mm);
		PubCommonServiceImpl pubService = new PubCommonServiceImpl();
		pubService.loadDataList(params, "SF_GJF_QEMF",handler, 0);
	}
	private void onLoad(){
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// The fetch starts two seconds after the pull, and the footer is reset once the request
		// has been sent.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				current++;
				geneItems("onLoadMore");
				onLoad();
			}
		}, 2000);
	}
	
	private void geneItems(final String method) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("qtext", search_edit.getText().toString().trim());
		Map<String, Object> mm = new HashMap<String, Object>();
		mm.put("currentPage", current);
		mm.put("pageRecordCount", 100);//每页100条数据
		params.put("page", mm);
		PubCommonServiceImpl pubService = new PubCommonServiceImpl();
		pubService.loadDataList(params, "SF_GJF_QEMF",handler, 1);
	}
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Runs for every reply, including load-more replies sent while the dialog was not
			// shown.
			pDialog.dismiss();
			switch (msg.what) {
			case 0:
				PubDataList dl = (PubDataList) msg.obj;
				// A missing reply or a code other than "00" empties the list and stops load-more;
				// the server message is shown only when a reply exists.
				if(dl==null||(!"00".equals(dl.getCode()))){
					listview.setPullLoadEnable(false);
					list.clear();
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					if(dl!=null){
						ToastUtil.showMsg2Bottom(EmpFileQActivity.this, dl.getMsg());
					}
					return;
				}
				// For example, a page count of "3" makes total 3, so load-more stays on until
				// current reaches 3. A single page turns it off here, because the first-page
				// branch compares total only with 1.
				total = Integer.parseInt(dl.getPage().getPageCount());
				if(total==1){
					listview.setPullLoadEnable(false);
				}
				list.addAll(dl.getData());
				if(adapter==null){
					adapter = new SimpleAdapter(EmpFileQActivity.this, list, R.layout.gjf_qemplist_item,new String[]{"EFNAME","TELCODE","COMNAME","CNO","CORRSTATE"}, new int[]{R.id.name_text,R.id.tel_text,R.id.com_text,R.id.card_text,R.id.state_text});
				    listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;

			case 1://加载更多
				PubDataList dl2 = (PubDataList) msg.obj;
				if(dl2!=null&&"00".equals(dl2.getCode())){
					list.addAll(dl2.getData());
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					} else {
						adapter = new SimpleAdapter(EmpFileQActivity.this, list, R.layout.gjf_qemplist_item,new String[]{"EFNAME","TELCODE","COMNAME","CNO","CORRSTATE"}, new int[]{R.id.name_text,R.id.tel_text,R.id.com_text,R.id.card_text,R.id.state_text});
						listview.setAdapter(adapter);
					}
					// Scrolls to the last row, which is the final row of the page just appended.
					listview.setSelection(list.size()-1);
					if(current>=total){
						listview.setPullLoadEnable(false);
					}
				} else {
					listview.setPullLoadEnable(false);
					if(dl2!=null){
						ToastUtil.showMsg2Bottom(EmpFileQActivity.this, dl2.getMsg());
					}
				}
				break;

			default:
				break;
			}
		};
	};
}
