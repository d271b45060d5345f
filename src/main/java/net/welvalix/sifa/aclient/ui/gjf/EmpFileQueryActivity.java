/*
 * Shows a keyword search over the same person query as EmpFileQActivity, handing paging, the
 * footer button and item clicks to a GetListData task. The search button copies the text into
 * keyword, and exec then sends the parameters that requestStr builds from it. Clicked rows open
 * DetailBrowse with the detail layout and fields set by setDetailView.
 */
package net.welvalix.sifa.aclient.ui.gjf;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lorroza.cus.client.pub.adapter.GetListData;
import com.lorroza.cus.client.pub.ui.DetailBrowse;
import com.lorroza.cus.client.pub.view.XListView;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;

public class EmpFileQueryActivity extends Activity {
	private XListView listView = null;
	private GetListData mDataTask;
	/**
	 * Holds the last search text so requestStr reads it when the task asks for parameters.
	 */
	private String keyword = "";
	private EditText titletxt;
	private ImageButton searchbtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gjf_qemplist);
		listView = (XListView)this.findViewById(R.id.personlist);
		
		View loadmore = getLayoutInflater().inflate(R.layout.load_more, null);
		// The footer holds the load-more button and progress bar whose ids are given to
		// GetListData.
		listView.addFooterView(loadmore);

		titletxt = (EditText) this.findViewById(R.id.title);
		searchbtn = (ImageButton) this.findViewById(R.id.searchbtn);
		// The listener uses mDataTask, which is assigned later in onCreate, before any click can
		// happen.
		searchbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				keyword = titletxt.getText().toString();
				// Only non-empty text starts a query; empty text sets keyword back to "" and
				// leaves the list as it is.
				if (!"".equals(keyword) && keyword != null){
					mDataTask.exec(requestStr(), "");
				}else{
					keyword = "";
				}	
			}
		});
		
		// Column keys map to view ids by position, so both arrays must stay the same length and
		// order. SF_GJF_QEMF rows are persons, shown as EmpFileQActivity shows them.
		mDataTask = new GetListData(EmpFileQueryActivity.this,
				R.layout.gjf_qemplist_item, 
				new String[] { "EFNAME", "TELCODE", "COMNAME", "CNO", "CORRSTATE" }, 
				new int[] {R.id.name_text, R.id.tel_text, R.id.com_text, R.id.card_text, R.id.state_text}, 
				listView, loadmore, R.id.load_more_btn, R.id.progressBar1, 
				DetailBrowse.class, 
				"LIST");
		
		// The detail screen maps eight keys to eight view ids by position. The final string names
		// the procedure given to GetListData for that screen.
		mDataTask.setDetailView(
				R.layout.shareinfo, 
				R.string.messageDetailTitle,
				new String[] { "ACTIVITY_TITLE", "MESSAGE_ITEM","MESSAGE_TYPE_NAME", "CREATE_TIME", "MESSAGE_CONTENT", "USER_NAME", "EXP_DATE", "sql_get_message_or_share_client"},
				new int[] {R.id.activity_title, R.id.infotitle, R.id.type, R.id.creattime, R.id.content, R.id.author, R.id.exptime, R.id.attashowlist},
				"MESSAGE_INFO_PKS.UPDATE_MESSAGE_STATED");

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private Map<String, Object> requestStr() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sqlType", "sql");
		params.put("sqlKey", "SF_GJF_QEMF");
		// The text is sent as typed, without trimming.
		params.put("qtext", keyword);
		return params;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back closes the screen directly and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
}
