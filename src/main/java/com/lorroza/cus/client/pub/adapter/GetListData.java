/*
 * Wires a ListView to a SimpleAdapter over a list of maps, together with a "load more" button and
 * a progress bar, and runs GetDataAsynTask for the first and following pages. exec clears the
 * rows, merges the caller's parameters with SQL settings from Config, resets the page to 1 and
 * starts a task behind a progress dialog. The button's click handler advances the page and starts
 * another task that shares the same list, adapter and request map. Tapping a row starts cls with
 * the row's map as extras plus any detail settings stored by the setDetailView methods. exec must
 * run before the button is tapped, because the click handler writes into requestParam.
 */
package com.lorroza.cus.client.pub.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.lorroza.cus.client.pub.entity.Page;
import com.lorroza.cus.client.pub.util.Config;
import com.lorroza.cus.client.pub.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetListData {
    protected Context context;
    protected BaseAdapter adapter;
    protected Button moreBtn;
    protected ProgressBar progressBar;
    protected List<Map<String, Object>> list;
    protected ProgressDialog dialog;
    protected GetDataAsynTask task;
    protected Page page;
    /**
     * The page size as a string, because Page stores its counts as strings.
     */
    protected final String PAGERECORDNUM = "10";
    protected int listNum ;
    protected Map<String, Object> requestParam;
    /**
     * Extras merged into the intent of every row tap; it is created lazily by the setDetailView
     * methods.
     */
    protected Bundle detailMap;
    /**
     * True until the first click on the load-more button, which jumps to page 2 and records the
     * last row's ENDTAG; later clicks only increment the page.
     */
    protected Boolean sumTag =true;
    protected String resListName;
    protected ListView listView;

    protected Class<?> cls;
    public void setSumTag(Boolean sumTag) {
        this.sumTag = sumTag;
    }

    public GetListData(Context context,int resource, String[] from,int[] to,ListView listView,View parent,int moreBtnId,int progressBarId,Class<?> cls){
        this.context = context;
        initMoreBtn(parent,moreBtnId,progressBarId);

        page = new Page();
        page.setPageRecordCount(PAGERECORDNUM);
        resListName = "LIST";

        // Must be assigned before initAdapter, which installs the adapter and the item click
        // listener on it.
        this.listView = listView;

        this.cls = cls;
        initAdapter(resource,from,to,cls);
    }

    public GetListData(Context context,int resource, String[] from,int[] to,ListView listView,View parent,int moreBtnId,int progressBarId,Class<?> cls,String resListName){
        this.context = context;
        initMoreBtn(parent,moreBtnId,progressBarId);

        page = new Page();
        page.setPageRecordCount(PAGERECORDNUM);
        this.resListName = "LIST";

        this.listView = listView;

        this.cls = cls;
        initAdapter(resource,from,to,cls);
        // The argument replaces the "LIST" default set above and is handed to every task as the
        // result key.
        this.resListName = resListName;
    }

    public GetListData(Context context,int resource, String[] from,int[] to,ListView listView,View parent,int moreBtnId,int progressBarId,Class<?> cls,String resListName, Page page){
        this.context = context;
        initMoreBtn(parent,moreBtnId,progressBarId);

        // A null page gets a fresh 10-row page; a given page keeps its own size and current page
        // until exec resets it to 1.
        if(page == null){
            this.page = new Page();
            this.page.setPageRecordCount(PAGERECORDNUM);
        }else{
            this.page = page;
        }
        this.resListName = "LIST";

        this.listView = listView;

        this.cls = cls;
        initAdapter(resource,from,to,cls);
        this.resListName = resListName;
    }
    public Page getPage() {
        return page;
    }
    public void setPage(Page page) {
        this.page = page;
    }
    /**
     * A title is stored only when positive, so passing 0 leaves in place any title stored by an
     * earlier call.
     */
    public void setDetailView(int detailResource,int detailTitle,String[] detailFrom,int[] detailTo){
        if(detailMap==null){
            detailMap  = new Bundle();
        }
        detailMap.putStringArray("detailFrom", detailFrom);
        detailMap.putIntArray("detailTo", detailTo);
        detailMap.putInt("detailResource", detailResource);
        if(detailTitle>0){
            detailMap.putInt("detailTitle", detailTitle);
        }
    }
    public void setDetailViewMedia(int detailResource,int detailTitle,String[] detailFrom,int[] detailTo,int detailKeyIndex,int showParts){
        if(detailMap==null){
            detailMap  = new Bundle();
        }
        detailMap.putStringArray("detailFrom", detailFrom);
        detailMap.putIntArray("detailTo", detailTo);
        detailMap.putInt("detailResource", detailResource);
        detailMap.putInt("detailKeyIndex", detailKeyIndex);
        detailMap.putInt("detailShowParts", showParts);
        if(detailTitle>0){
            detailMap.putInt("detailTitle", detailTitle);
        }
    }
    public void setDetailView(int detailResource,int detailTitle,String[] detailFrom,int[] detailTo,String[] sqlConfigs){
        if(detailMap==null){
            detailMap  = new Bundle();
        }
        detailMap.putStringArray("detailFrom", detailFrom);
        detailMap.putIntArray("detailTo", detailTo);
        detailMap.putInt("detailResource", detailResource);
        if(detailTitle>0){
            detailMap.putInt("detailTitle", detailTitle);
        }
        detailMap.putStringArray("sqlConfigs", sqlConfigs);
    }

    /**
     * Requires one of the setDetailView methods to have run first, because only they create
     * detailMap.
     */
    public void setListeners(String[] listeners){
        detailMap.putStringArray("listeners",listeners);
    }
    public void setDetailView(int detailResource,int detailTitle,String[] detailFrom,int[] detailTo,String sqlConfig){
        if(detailMap==null){
            detailMap  = new Bundle();
        }
        detailMap.putStringArray("detailFrom", detailFrom);
        detailMap.putIntArray("detailTo", detailTo);
        detailMap.putInt("detailResource", detailResource);
        if(detailTitle>0){
            detailMap.putInt("detailTitle", detailTitle);
        }
        // Wraps the single config in a one-element array under the same key the array overload
        // uses, so the detail screen reads both the same way.
        String[] sqlConfigs = {sqlConfig};
        detailMap.putStringArray("sqlConfigs", sqlConfigs);
    }
    public void exec(Map<String, Object> param,String sqlName){
        dialog = createDialog();
        dialog.show();
        // Clears the old rows and notifies the adapter so they disappear before the dialog-backed
        // reload.
        list.clear();
        adapter.notifyDataSetChanged();
        if(this.requestParam==null){
            this.requestParam  = new HashMap<String, Object>();
        }
        // requestParam keeps entries from earlier exec calls; putAll overwrites only keys that are
        // passed again.
        this.requestParam.putAll(param);
        // The SQL settings are skipped when sqlName is null, empty or the literal text "null".
        if(sqlName != null && !"".equals(sqlName) && !"null".equals(sqlName)){
            this.requestParam.putAll(Config.getSqlInfo(this.context,sqlName));
        }
        page.setCurrentPage("1");
        // "proc" requests drop ENDTAG; all others reset it to an empty string, discarding any
        // value a previous load-more click stored.
        if(requestParam.containsKey("sqlType") && "proc".equals(requestParam.get("sqlType"))){
            requestParam.remove("ENDTAG");
        }else{
            requestParam.put("ENDTAG", "");
        }
        moreBtn.setEnabled(true);
        requestParam.put("page", page);
        if(task!=null){
            task = null;
        }
        // A new task is created each time because an AsyncTask can be executed only once.
        task = new GetDataAsynTask(this.context,this.list,this.adapter,moreBtn,progressBar,dialog,resListName);
        task.execute(requestParam);
        // The caller's map is emptied after its entries are copied, so it cannot be passed again
        // with its old contents.
        param.clear();
    }

    protected void initAdapter(int resource,String[] from,int[] to,Class<?> cls){
        list = new ArrayList<Map<String, Object>>();
        adapter  = new SimpleAdapter(context, list, resource, from, to);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int position,
                                    long id) {
                // Ignores taps on positions past the last data row.
                if(position>=list.size()){
                    return ;
                }
                if(cls==null){
                    return ;
                }
                Intent intent = new Intent(context, cls);
                Bundle bundle1 = new Bundle();
                // The row map is converted by XmlUtil.map2Bundle; detailMap is added after it, so
                // its keys win when both contain the same key.
                Map<String, Object> map = (Map<String, Object>)p.getAdapter().getItem(position);
                bundle1.putAll(XmlUtil.map2Bundle(map));
                if (detailMap!=null) {
                    bundle1.putAll(detailMap);
                }
                intent.putExtras(bundle1);
                context.startActivity(intent);
            }
        });
    }
    private void initMoreBtn(View parent,int moreBtnId, int progressBarId){
        moreBtn = (Button) parent.findViewById(moreBtnId);
        progressBar = (ProgressBar) parent.findViewById(progressBarId);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click sets page "2" and copies ENDTAG from the last loaded row; later
                // clicks parse and increment the page, e.g. "2" becomes "3". sumTag is not reset
                // by exec, so after a new exec the next click goes from "1" to "2" by increment.
                if (sumTag) {
                    page.setCurrentPage("2");
                    if (list!=null&&list.size()>0) {
                        requestParam.put("ENDTAG",String.valueOf(list.get(list.size()-1).get("ENDTAG")));
                    }
                    sumTag=false;
                } else {
                    page.setCurrentPage(String.valueOf(Integer.valueOf(page.getCurrentPage())+1));
                }
                requestParam.put("page", page);
                if(task!=null){
                    task = null;
                }
                task = new GetDataAsynTask(context,list,adapter,moreBtn,progressBar,dialog,resListName);
                task.execute(requestParam);
            }
        });
    }
    /**
     * The dialog cannot be cancelled, so it stays until the task dismisses it in onPostExecute.
     */
    private ProgressDialog createDialog(){
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setTitle("获取列表数据");
        dialog.setMessage("数据获取中...");
        return dialog;
    }
    public List<Map<String, Object>> getList() {
        return list;
    }

    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }
}
