/*
 * Fills a Spinner with attribute values loaded asynchronously for an attribute code and reports
 * the chosen row. The constructor builds a Handler, then requests the list with message code 1.
 * When the list arrives with result code "00", rows whose VALUE matches hideValue are dropped,
 * TEXT fields become the entries and spstyleSelecd follows the selection. getSelected, getValue
 * and getText read data at that index, so call them only after the list has loaded.
 */
package com.lorroza.cus.client.pub.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.WqUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class AttrSpecAdapter {

	private Context c;
	private Spinner sp_style;
	private int spstyleSelecd;
	private ArrayAdapter<String> arrayAdapter;
	private List<Map<String, Object>> data;

	private Handler handler;
	private String hideValue;

	public AttrSpecAdapter(Context c, Spinner sp_style, String attrCode, final String hideValue) {
		this.sp_style = sp_style;
		this.c = c;
		this.hideValue = hideValue;

		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					PubDataList pd=(PubDataList)msg.obj;
					data = pd.getData();
					// Null data or any result code other than "00" shows the network-error toast.
					if(data!=null && "00".equals(pd.getCode())){
						if(data!=null){
							if(WqUtils.isNotEmpty(hideValue)){
								for(int i=0;i<data.size();i++){
									String code=String.valueOf(data.get(i).get("VALUE"));
									// Whole-value regex match, so a hideValue of "1|2" hides rows
									// with VALUE 1 and 2.
									if(code.matches("^"+hideValue+"$")){
										data.remove(i);
										// Step back so the row shifted into index i is checked
										// too; removing index 2 of four rows moves the fourth
										// there.
										i--;
									}
								}
							}
							String[] arr=new String[data.size()];
							for(int i=0;i<data.size();i++){
								arr[i]=String.valueOf(data.get(i).get("TEXT"));
							}
							arrayAdapter = new ArrayAdapter<>(AttrSpecAdapter.this.c, android.R.layout.simple_spinner_item, arr);
							arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_items_mutiline); // 设置下拉列表的形式
							AttrSpecAdapter.this.sp_style.setAdapter(arrayAdapter); // spinner组件与适配器组件关联
							// spstyleSelecd also starts at 0, so the first row counts as chosen
							// until the user picks another.
							AttrSpecAdapter.this.sp_style.setSelection(0);
							AttrSpecAdapter.this.sp_style.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
									spstyleSelecd = i;
								}
								@Override
								public void onNothingSelected(AdapterView<?> adapterView) {
									spstyleSelecd = 0;
								}
							});
						}
					}else{
						ToastUtil.showMsg2Bottom(c, "网络异常");
					}
				}
			}
		};

		//按属性代码请求属性值列表
		Map param=new HashMap();
		param.put("attrCode", attrCode);
		new PubCommonServiceImpl().loadDataList(param, "selected_attr_valueByComID", handler,1);
	}

	public AttrSpecAdapter(Context c, Spinner sp_style, String attrCode) {
		this(c, sp_style, attrCode, "");
	}

	public Map<String, Object> getSelected(){
		return data.get(spstyleSelecd);
	}

	public String getValue(){
		return String.valueOf(data.get(spstyleSelecd).get("VALUE"));
	}
	public String getText(){
		return String.valueOf(data.get(spstyleSelecd).get("TEXT"));
	}
}
