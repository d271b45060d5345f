/*
 * Confirms and submits a course enrollment or enrollment cancellation, then reports the result.
 * setBn must supply the Bundle before any click. onClick shows a confirmation dialog. On confirm,
 * btnupClick sends the course ID to PubCommonServiceImpl with this listener's handler and the
 * button id, then shows a progress dialog. The handler closes that dialog, checks the returned
 * code, shows a toast and closes the Activity on success.
 */
package net.welvalix.sifa.aclient.ui.edu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.ui.IDiyOnClickListener;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class DiyOnClickListener implements IDiyOnClickListener {
	private ProgressDialog dialog;
	/**
	 * STATUS "1" switches all wording to cancelling enrollment, and ID becomes the COURSEID sent;
	 * a click before setBn fails on the null Bundle.
	 */
	private Bundle bn;
	/**
	 * Set only in btnupClick from the clicked view and later cast to Activity, so the view must
	 * belong to an Activity.
	 */
	private Context context;
	@Override
	public void setBn(Bundle bn) {
		this.bn = bn;
	}
	//提交数据时显示的进度对话框
	private ProgressDialog createDialog() {
	    ProgressDialog progressDialog = new ProgressDialog(context);
	    progressDialog.setCancelable(false);
	    progressDialog.setTitle("提交数据");
	    progressDialog.setMessage("数据提交中...");
	    return progressDialog;
	  }
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog before any branch, so it disappears on success and
			// failure alike.
			if(dialog!=null){
			    dialog.dismiss();
			    dialog=null;
		    }
			PubData data=(PubData)msg.obj;
			switch (msg.what) {
			case R.id.btnup:
				// Only code "01" counts as success; a null result or any other code shows the
				// network error and keeps the screen open.
				if(data!=null&&"01".equals(data.getCode())){
					ToastUtil.showMsg2Bottom(context, (("1".equals(bn.getString("STATUS")))?"取消报名":"报名")+"成功!");
					((Activity)context).finish();
				}else{
					ToastUtil.showMsg2Bottom(context, "网络异常");
				}
				break;
			default:
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnup:
			String msg="确定"+(("1".equals(bn.getString("STATUS")))?"取消报名":"报名")+"吗？";
			final View view=v;
			new AlertDialog.Builder(v.getContext())
			.setTitle(msg)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
									//按钮事件
					btnupClick(view);
				}
			})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();

			break;

		default:
			break;
		}
		
	}
    private void btnupClick(View view){
    	// Captured before the request because the handler needs this context for its toasts and
    	// for finishing.
    	context=view.getContext();
    	Map<String,String> params = new HashMap<String,String>();
    	params.put("COURSEID", bn.getString("ID"));
		PubCommonServiceImpl service = new PubCommonServiceImpl();
		service.loadData(params, "SF_EDU.BMKG_CLIENT", handler, view.getId());
		dialog = createDialog(); 
		dialog.show();
    }


}
