/*
 * Loads one page of rows in the background and appends them to a caller-owned list backing a
 * BaseAdapter, then updates a "load more" button to show whether more pages remain. doInBackground
 * picks PubCommonServiceImpl.loadDataList, wrapping its rows into a PubData under resListName, or
 * loadData, depending on the request's sqlType. onPreExecute and onPostExecute each call
 * rotateLoadView, so the button and progress bar swap once before and once after the request. Only
 * codes "00" and "01" count as success; any other code, or a null result, shows the failure tip.
 */
package com.lorroza.cus.client.pub.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lorroza.cus.client.pub.entity.Page;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.WqUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class GetDataAsynTask extends AsyncTask<Map<String, Object>, Void, PubData>{
    private Context context;
    private String noData,noMoreData,moreData,dataFail;
    private List<Map<String, Object>> list;
    private BaseAdapter adapter;
    /**
     * The key under which the rows are read from the result's data map; the constructor always
     * overwrites this default, even with null.
     */
    private String resListName="LIST";
    private Button moreBtn;
    private ProgressBar progressBar;
    private ProgressDialog dialog;
    public GetDataAsynTask(Context context,List<Map<String, Object>> list,BaseAdapter adapter,Button moreBtn,ProgressBar progressBar, ProgressDialog dialog,String resListName){
        this.moreBtn = moreBtn;
        this.adapter = adapter;
        this.context = context;
        this.dialog = dialog;
        this.list = list;
        this.progressBar = progressBar;
        this.resListName = resListName;
        // Empty arguments install all four default tips; the caller may override them afterwards
        // with its own setTip call.
        setTip("","","","");
    }
    public void setTip(String noData,String noMoreData,String moreData,String dataFail){
        // Each blank argument falls back separately, so setTip("", "done", "", "") changes only
        // the no-more-data text.
        this.noData = (WqUtils.isNotEmpty(noData)?noData:"没有符合条件的数据!");
        this.noMoreData = (WqUtils.isNotEmpty(noMoreData)?noMoreData:"没有更多数据!");
        this.moreData = (WqUtils.isNotEmpty(moreData)?moreData:"点击加载更多");
        this.dataFail = (WqUtils.isNotEmpty(dataFail)?dataFail:"数据请求失败!");
    }
    private void rotateLoadView(){
        // GONE becomes VISIBLE and any other state becomes GONE, so the button and bar alternate
        // only if exactly one of them starts as GONE.
        moreBtn.setVisibility(moreBtn.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
        progressBar.setVisibility(progressBar.getVisibility()==View.GONE?View.VISIBLE:View.GONE);

    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        rotateLoadView();
	}

	@Override
	protected void onPostExecute(PubData result) {
		LoggerUtils.i("result="+result);
        if(dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
        rotateLoadView();
        if(result != null){
            if("00".equals(result.getCode()) || "01".equals(result.getCode())){
                // The rows are read from the data map under resListName; for the sql path
                // doInBackground stored them under the same key.
                List<Map<String, Object>> relist = (List<Map<String, Object>>) result.getData().get(resListName);
                Page page =result.getPage();
                // A full page, e.g. 10 rows for a page size of 10, is appended, and the total
                // count then decides whether more can be loaded.
                if(relist != null && !relist.isEmpty() && relist.size() >= Integer.valueOf(page.getPageRecordCount())){
                    list.addAll(relist);
                    adapter.notifyDataSetChanged();
                    // This compares the rows loaded so far with the total. For example, 10 rows of
                    // 25 keeps the button enabled.
                    if(list.size() < Integer.valueOf(page.getAllRecordCount())){
                        moreBtn.setText(moreData);
                        moreBtn.setEnabled(true);
                    }else{
                        moreBtn.setText(noMoreData);
                        moreBtn.setEnabled(false);
                    }
                } else if(relist != null && relist.size() < Integer.valueOf(page.getPageRecordCount())){
                    list.addAll(relist);
                    adapter.notifyDataSetChanged();

                    if(list != null && list.size() > 0){
                        moreBtn.setText(noMoreData);
                    }else{
                        moreBtn.setText(noData);
                    }
                    moreBtn.setEnabled(false);

                }else{
                    ToastUtil.showMsg2Bottom(context, noMoreData);
                    moreBtn.setText(noMoreData);
                    moreBtn.setEnabled(false);
                }
            }else{
                ToastUtil.showMsg2Bottom(context, dataFail);
            }

        }else{
            ToastUtil.showMsg2Bottom(context, dataFail);
        }
	}

	@Override
	protected PubData doInBackground(Map<String, Object>... params) {
        // A missing or "sql" sqlType goes through loadDataList. Any other type, such as "proc",
        // returns loadData's PubData as it is, so that PubData must already hold the rows under
        // resListName. Only params[0] is read.
        if("sql".equals(params[0].get("sqlType")) || params[0].get("sqlType") == null){
            PubData result = new PubData();
            PubDataList list = new PubCommonServiceImpl().loadDataList(params[0]);
            result.setCode(list.getCode());
            result.setPage(list.getPage());
            Map<String, Object> data = new HashMap<String, Object>();
            data.put(resListName, list.getData());
            result.setData(data);
            return result;
        }else{
            PubData result = new PubCommonServiceImpl().loadData(params[0]);
            return result;
        }
	}
}
