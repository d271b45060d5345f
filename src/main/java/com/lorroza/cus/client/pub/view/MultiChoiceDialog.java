/*
 * Shows a multi-choice list built from a list of maps, labelling each row with the value under a
 * given key, and hands the ticked maps to a callback when the confirm button is pressed. One
 * constructor takes the list directly; the other requests it from a URL and fills the labels and
 * checked flags when a response with code "00" arrives on the handler. alertDialog passes the
 * current label and flag arrays to the builder, so it should run only after that data is present.
 */
package com.lorroza.cus.client.pub.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultiChoiceDialog{
	private Context context;
	private String title;
	private String[] items = null;
	/**
	 * Checked state by index, parallel to items and listMap.
	 */
	private boolean[] selectedItems = null;
	private List<Map<String, Object>> listMap = null;
	/**
	 * Ticked maps in the order they were ticked; the callback receives this same list.
	 */
	private List<Map<String, Object>> mSelectedItems = new ArrayList<Map<String, Object>>();
	private String sureBtnText;
	private MultiDialogReturnInterface imDialogReturn;

	private Handler handler;
	
	//需要加载数据
	public MultiChoiceDialog(Context context, String title, String sureBtnText, String viewId, String url,
			Map<String, Object> paramMap, final MultiDialogReturnInterface imDialogReturn) {
		this.context = context;
		this.title = title;
		this.sureBtnText = sureBtnText;
		this.imDialogReturn = imDialogReturn;
		// The no-argument Handler binds to the looper of the thread running the constructor, so
		// the response is handled there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			    PubDataList dataList = (PubDataList)msg.obj;
			    if (dataList != null) {
			        if ("00".equals(dataList.getCode())) {
						listMap = dataList.getData();
						items = new String[listMap.size()];
						selectedItems = new boolean[listMap.size()];
						for(int i=0; i<listMap.size(); i++) {
							// String.valueOf turns a missing key into the text "null".
							items[i] = String.valueOf(listMap.get(i).get(viewId));
							selectedItems[i] = false;
						}
					}
			    }
			}
		};
		PubCommonServiceImpl pRequestData = new PubCommonServiceImpl();
		pRequestData.loadDataList(paramMap, url, handler, -1);
	}
	
	// 如果无需加载数据
	public MultiChoiceDialog(Context context, String title, String sureBtnText, List<Map<String, Object>> data,
			String viewId, final MultiDialogReturnInterface imDialogReturn) {
		this.context = context;
		this.title = title;
		this.listMap = data;
		this.sureBtnText = sureBtnText;
		this.imDialogReturn = imDialogReturn;
		
		items = new String[listMap.size()];
		selectedItems = new boolean[listMap.size()];
		for(int i=0; i<listMap.size(); i++) {
			items[i] = String.valueOf(listMap.get(i).get(viewId));
			selectedItems[i] = false;
		}
	}
	
	public interface MultiDialogReturnInterface {
		void returnData(List<Map<String, Object>> data);
	}
	
	public void alertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener =  new DialogInterface.OnMultiChoiceClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				if(isChecked) {
					selectedItems[which] = true;
					mSelectedItems.add(listMap.get(which));
				}else if(mSelectedItems.contains(listMap.get(which))) {
					selectedItems[which] = false;
					mSelectedItems.remove(listMap.get(which));
				}
			}
		};
		// sureBtnText is used as a key for Config, which supplies the button label.
		builder.setPositiveButton(Config.getConfigInfo(context, sureBtnText), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both selection fields persist, so showing the dialog again keeps earlier ticks
				// and the same returned list.
				if(imDialogReturn != null) imDialogReturn.returnData(mSelectedItems);
			}
		});
		builder.setMultiChoiceItems(items, selectedItems, onMultiChoiceClickListener);
		builder.create().show();
	}

}
