/*
 * Runs one data load off the main thread: the first map passed in goes to a new
 * PubCommonServiceImpl, whose PubData becomes the task result; the lifecycle overrides only
 * delegate to AsyncTask.
 */
package com.lorroza.cus.client.pub.adapter;

import android.os.AsyncTask;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;

import java.util.Map;

public class PubDataAsynTask extends AsyncTask<Map<String, Object>, Void, PubData>{

	@Override
	protected PubData doInBackground(Map<String, Object>... params) {
		
		return new PubCommonServiceImpl().loadData(params[0]);


	}
	
	/**
	 * Overload taking one map, passed on as the single varargs element that doInBackground reads
	 * as params[0].
	 */
	public void execute(Map<String, Object> params){
		super.execute(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onCancelled(PubData result) {
		super.onCancelled(result);
	}

	@Override
	protected void onPostExecute(PubData result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
	
}
