/*
 * Feeds a list view one row per map of monthly assessment data, showing year, month and result
 * name from fixed keys and colouring the result by its code. Rows are inflated once and then
 * recycled, with a holder kept in the view tag that caches the three text views.
 */
package com.lorroza.cus.client.pub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;

public class MonthAssessAdapter extends BaseAdapter{
	private Context context ;
	private List<Map<String, Object>> data ;
	
	public MonthAssessAdapter(Context context , List<Map<String, Object>>data){
		this.context = context ;
		this.data = data ;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view never asks getItem or getView for a
		// position.
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder myHolder ;
		// With no recycled row, inflate one and cache its views in a holder; otherwise reuse the
		// holder saved in the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.month_item, parent, false);
			myHolder = new MyHolder();
			myHolder.year = (TextView) convertView.findViewById(R.id.year);
			myHolder.month = (TextView) convertView.findViewById(R.id.month);
			myHolder.status = (TextView) convertView.findViewById(R.id.status);
			
			convertView.setTag(myHolder);
		}else{
			myHolder = (MyHolder) convertView.getTag();
		}

		Map<String, Object> map = data.get(position);
		myHolder.year.setText((String)map.get("EXAMINE_YEAR"));
		myHolder.month.setText((String)map.get("EXAMINE_MONTH"));
		myHolder.status.setText((String)map.get("KH_RESULT_NAME"));
		String resultCode = (String)map.get("KH_RESULT");
		// Result codes 1, 2 and 3 each pick a colour resource; any other code leaves the text
		// colour as it was, which on a recycled row is the colour set for an earlier item.
		switch (resultCode) {
		case "1":
			myHolder.status.setTextColor(context.getResources().getColor(R.color.text_09ba07));
			break;
		case "2":
			myHolder.status.setTextColor(context.getResources().getColor(R.color.text_5687bf));
			break;
		case "3":
			myHolder.status.setTextColor(context.getResources().getColor(R.color.text_f43e3e));
			
			break;

		default:
			break;
		}
		return convertView;
	}
	
	class MyHolder{
		private TextView year , month , status;
	}

}
