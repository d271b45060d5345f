/*
 * Runs a service request off the UI thread and hands the result to a listener. The listener's
 * marker subinterface decides whether params[0] goes to loadDataList or to loadData. A single
 * PubData is wrapped as a one-row PubDataList, so both cases reach doAfter as the same type.
 * doBefore runs before the background work and doAfter runs after it, both on the UI thread.
 */
package com.lorroza.cus.client.pub.service;

import android.os.AsyncTask;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.PubDataList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyAsynLoadTask extends AsyncTask<String, Void, PubDataList> {

	/**
	 * Must be non-null, because onPreExecute and onPostExecute call it without a check.
	 */
	public MyAsyLoaderInterface myAsyLoaderInterface;

	public MyAsynLoadTask(MyAsyLoaderInterface myAsyLoaderInterface) {
		this.myAsyLoaderInterface = myAsyLoaderInterface;
	}

	@Override
	protected PubDataList doInBackground(String... params) {
		// A listener that implements only MyAsyLoaderInterface matches neither branch and receives
		// null in doAfter.
		if (this.myAsyLoaderInterface != null) {
			if (this.myAsyLoaderInterface instanceof MyAsyLoaderListInterface) {
				return new PubCommonServiceImpl().loadDataList(params[0]);
			} else if (this.myAsyLoaderInterface instanceof MyAsyLoaderDataInterface) {
				PubDataList p = new PubDataList();
				PubData d = new PubCommonServiceImpl().loadData(params[0]);
				if (d != null) {
					List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
					dataList.add(d.getData());
					p.setData(dataList);
					p.setCode(d.getCode());
					p.setPage(d.getPage());
					return p;
				} else {
					return null;
				}
			}
		}

		return null;
	}

	public interface MyAsyLoaderListInterface extends MyAsyLoaderInterface {
	}

	public interface MyAsyLoaderDataInterface extends MyAsyLoaderInterface {
	}

	/**
	 * doAfter receives null when the request failed or when its code was rejected.
	 */
	public interface MyAsyLoaderInterface {
		public void doBefore();

		public void doAfter(PubDataList dataList);
	}

	@Override
	protected void onPreExecute() {
		this.myAsyLoaderInterface.doBefore();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(PubDataList result) {
		this.myAsyLoaderInterface.doAfter(result);
		super.onPostExecute(result);
	}
}
