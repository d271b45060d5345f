/*
 * Lists survey-assessment approval items for the current user page by page, using the search text,
 * paging fields, dialog, list view and footer button inherited from BaseApproveActivity. showList
 * sends the company id, user id, type filter, search text and paging to a server procedure, and
 * the reply arrives on mHandler as message 0 for page 1 and 1 for later pages. The handler clears
 * the list on message 0, appends parsed rows and sets the footer button from the row count.
 * Tapping a row opens SurveyAssessInfoActivity with that row, and an AssessEvent asking for
 * refresh reloads from page 1.
 */
package net.welvalix.sifa.aclient.ui.survey_assess;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseApproveActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.survey_assess.adapter.SurveyAdapter;
import net.welvalix.sifa.aclient.ui.survey_assess.bean.SurveyAssessBean;
import net.welvalix.sifa.aclient.ui.survey_assess.event.AssessEvent;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 调查评估审批列表页面
 */
public class SurveyAssessListActivity extends BaseApproveActivity<SurveyAssessBean> {
    private SurveyAdapter adapter;

    @Override
    protected void initHandler(){
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg){
                // The cast runs before the switch, so every message sent to this handler must
                // carry a PubData or null.
                PubData pds=(PubData) msg.obj;

                switch(msg.what){
                    case 0:
                    case 1: {
                        //判断是刷新还是加载更多
                        if (msg.what == 0) {
                            data.clear();
                        }
                        adapter.notifyDataSetChanged();

                        // The dialog shown by showList for page 1 is closed before the reply is
                        // examined, so it also closes on empty or error replies.
                        if(mDialog.isShowing()){
                            mDialog.dismiss();
                        }

                        if(pds!=null && pds.getCode().equals("00")){
                            Map<String, Object> data1=pds.getData();
                            if(data1!=null){
                                // Rows sit under the LIST key of the reply map, each a map of
                                // string fields copied into one SurveyAssessBean.
                                List<Map<String, Object>> list = (List<Map<String, Object>>) data1.get("LIST");
                                if(list != null && list.size() > 0){
                                    for(int i=0;i<list.size();i++){
                                        String id = (String) list.get(i).get("ID");//id
                                        String departmentId = (String) list.get(i).get("DEPARTMENT_ID");
                                        String employeefileid  = (String) list.get(i).get("EMPLOYEEFILEID");
                                        String employeename = (String) list.get(i).get("EMPLOYEENAME");
                                        String crimename = (String) list.get(i).get("CRIMENAME");
                                        String delegateTime = (String) list.get(i).get("DELEGATE_TIME");
                                        String statusName =(String) list.get(i).get("STATUSNAME");
                                        String status =(String) list.get(i).get("STATUS");
                                        String qType =(String) list.get(i).get("QTYPE");

                                        SurveyAssessBean surveyAssessBean=new SurveyAssessBean(id, departmentId, employeefileid,
                                                employeename, crimename, delegateTime, statusName, status, qType);

                                        data.add(surveyAssessBean);
                                    }
                                    // A full page leaves loading more enabled and a shorter one
                                    // marks the end; with pageSize 10, ten rows keep the button
                                    // active and six disable it.
                                    if(list.size()==pageSize){
                                        loadMoreBtn.setEnabled(true);
                                        loadMoreBtn.setText(getResources().getString(R.string.more_data));
                                    }else{
                                        loadMoreBtn.setEnabled(false);
                                        loadMoreBtn.setText("我也是有底线的~~~");
                                    }
                                    adapter.notifyDataSetChanged();
                                }else{
                                    // An empty later page rolls page back to the last page that
                                    // had rows and marks the end, while an empty first page means
                                    // the list itself is empty; the same rule repeats below for a
                                    // missing data map and for an error reply.
                                    if(page>1){
                                        page--;
                                        loadMoreBtn.setEnabled(false);
                                        loadMoreBtn.setText("我也是有底线的~~~");
                                    }else{
                                        loadMoreBtn.setEnabled(false);
                                        loadMoreBtn.setText("列表无数据~~~");
                                    }
                                    ToastUtil.showMsg2Bottom(SurveyAssessListActivity.this, "列表无数据");
                                }
                            }else{
                                if(page>1){
                                    page--;
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("我也是有底线的~~~");
                                }else{
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("列表无数据~~~");
                                }
                                ToastUtil.showMsg2Bottom(SurveyAssessListActivity.this, "列表无数据");
                            }
                        }else{
                            if(page>1){
                                page--;
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("我也是有底线的~~~");
                            }else{
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("列表无数据~~~");
                            }
                            // The server's own message is shown when a reply exists; only a null
                            // reply falls back to the generic load-error text.
                            ToastUtil.showMsg2Bottom(SurveyAssessListActivity.this, pds!=null ? pds.getMsg() : "加载错误");
                        }
                        break;
                    }
                }

            }
        };
    }

    @Override
    protected void initAdapter() {
        adapter =new SurveyAdapter(this ,data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SurveyAssessListActivity.this,SurveyAssessInfoActivity.class);
                // The row is passed whole as a Serializable extra, so SurveyAssessBean must
                // implement Serializable or the cast throws; flag is true only when type is 0.
                intent.putExtra("data", (Serializable) data.get(i));
                if(type==0){
                    //跳转详情
                    intent.putExtra("flag",true);
                }else{
                    intent.putExtra("flag",false);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 获取列表
     * @param search 查询字段
     * @param pageNo 页码
     */
    @Override
    protected void showList(String search, int pageNo){
        // Only a page-1 request shows the dialog and uses message 0, which makes the handler clear
        // the list; later pages use message 1 and append.
        if(pageNo==1){
            mDialog= new ProgressDialog(this);
            mDialog.setTitle("正在获取列表...");
            mDialog.show();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ICOMID", CrashApplication.getDb().getUserInfo().getCompId());
        params.put("IUSERID", CrashApplication.getDb().getUserInfo().getUserId());
        params.put("QSTATE", type);
        params.put("QSEARCH", search);
        params.put("QPAGENO",pageNo);
        params.put("QPAGERECORDCOUNT",pageSize);
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(params, "SF_2021_PKS.DCPG_LIST",mHandler ,pageNo==1?0:1);
    }

    /**
     * 刷新事件
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(AssessEvent event){
        // ThreadMode.MAIN delivers this on the main thread; a refresh event empties the list,
        // resets page to 1 and reloads with the current searchContent.
        if(event.isRefresh()){
            data.clear();
            adapter.notifyDataSetChanged();
            page=1;
            showList(searchContent,page);
        }
    }

    @Override
    protected String getActivityTitle() {
        return "调查评估审批";
    }
}
