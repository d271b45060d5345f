/*
 * Shows a paged, searchable list of submitted applications and opens the detail screen for a
 * tapped row. It fills hooks of BaseApproveActivity and shares that class's inherited fields data,
 * page, pageSize, listView, mDialog, progressBar and loadMoreBtn. showList() sends a page request
 * to SF_2021_PKS.XZBP_LIST, and mHandler turns the reply into SfApplyBean rows and sets the
 * load-more button. Reply code 0 marks a fresh first page, which replaces the list, and code 1
 * marks a further page, which is appended.
 */
package net.welvalix.sifa.aclient.sp.ui.approval;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseApproveActivity;
import net.welvalix.sifa.aclient.sp.adapter.SfApplyAdapter;
import net.welvalix.sifa.aclient.sp.bean.SfApplyBean;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//行政拟批列表
public class XzApplyListActivity extends BaseApproveActivity<SfApplyBean> {

    private SfApplyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the inherited radio group and sets the search box hint to a name search.
        hideRadioGroup();
        content.setHint("输入姓名搜索");
    }

    @Override
    protected void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Map<String,Object> content;
                // Code 0 clears the list before the reply is checked, so a failed refresh leaves
                // it empty; the dialog and progress bar are closed for both codes.
                if(msg.what == 0 || msg.what == 1){//刷新或加载更多
                    if(msg.what == 0){
                        data.clear();
                    }
                    adapter.notifyDataSetChanged();

                    if(mDialog.isShowing())
                        mDialog.dismiss();//加载框消失

                    progressBar.setVisibility(View.GONE);
                    loadMoreBtn.setVisibility(View.VISIBLE);

                    PubData pubData = (PubData)msg.obj;
                    if(pubData != null && pubData.getCode().equals("00")){

                        // Rows are under LIST. A missing data map, an empty list and a non-"00"
                        // code all reach the same page rollback, differing only in the toast text.
                        content = pubData.getData();
                        if(content != null){
                            List<Map<String,Object>> applayListData = (List<Map<String,Object>>) content.get("LIST");

                            if(applayListData != null && applayListData.size() > 0){
                                for(int i=0;i<applayListData.size();i++){
                                    String punishStatus = (String) applayListData.get(i).get("PUNISHSTATUS");
                                    String status = (String) applayListData.get(i).get("STATUS");//申请状态
                                    String id = (String) applayListData.get(i).get("ID");//申请表id
                                    String employeeFileId = (String) applayListData.get(i).get("EMPLOYEEFILEID");//人员档案ID
                                    String applicattime = (String) applayListData.get(i).get("APPLICATTIME");//提交时间
                                    String  employeename = (String) applayListData.get(i).get("EMPLOYEENAME");//人员姓名
                                    // Each row becomes one SfApplyBean, and the last constructor
                                    // argument is passed as an empty string here.
                                    SfApplyBean applayInfo = new SfApplyBean(punishStatus,status,id,employeeFileId,
                                            applicattime,employeename,"");
                                    data.add(applayInfo);
                                }

                                // A full page means more may follow: with a page size of 10, 10
                                // rows keep load more enabled while 7 rows disable it as the end
                                // of the list.
                                if(applayListData.size() == pageSize){
                                    loadMoreBtn.setEnabled(true);
                                    loadMoreBtn.setText(getResources().getString(R.string.more_data));
                                } else {
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("我也是有底线的~~~");
                                }

                                adapter.notifyDataSetChanged();
                            }else{
                                // An empty later page steps page back by one, so it again names
                                // the last page that had rows, e.g. an empty page 3 sets page back
                                // to 2. On page 1 the button instead reports an empty list.
                                if(page > 1){
                                    page--;
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("我也是有底线的~~~");
                                }else{
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("列表无数据~~~");
                                }
                                ToastUtil.showMsg2Bottom(XzApplyListActivity.this, "列表无数据");
                            }
                        }else{
                            if(page > 1){
                                page--;
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("我也是有底线的~~~");
                            }else{
                                loadMoreBtn.setEnabled(false);
                                loadMoreBtn.setText("列表无数据~~~");
                            }
                            ToastUtil.showMsg2Bottom(XzApplyListActivity.this, "列表无数据");
                        }
                    }else{
                        if(page > 1){
                            page--;
                            loadMoreBtn.setEnabled(false);
                            loadMoreBtn.setText("我也是有底线的~~~");
                        }else{
                            loadMoreBtn.setEnabled(false);
                            loadMoreBtn.setText("列表无数据~~~");
                        }

                        ToastUtil.showMsg2Bottom(XzApplyListActivity.this, "接口请求错误");
                    }
                }
            }
        };
    }

    @Override
    protected void initAdapter() {
        adapter = new SfApplyAdapter(this,data,true,false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                // Passes the tapped row's id and a fixed title to XzInfoActivity; position indexes
                // data directly.
                Intent intent = new Intent(XzApplyListActivity.this,XzInfoActivity.class);
                intent.putExtra("id",data.get(position).getId());
                intent.putExtra("title","行政报批详情");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void showList(String search, int pageNo) {
        // Only the first page shows a blocking dialog, which mHandler dismisses when the reply
        // arrives; further pages show none.
        if(pageNo == 1){//重新请求
            mDialog = new ProgressDialog(this);
            mDialog.setTitle("正在获取列表...");
            mDialog.show();
        }

        // Company and user ids come from the logged-in user; QSEARCH carries the typed name
        // filter, and pageSize sets how many rows the server returns per page.
        Map<String,Object> content = new HashMap<String, Object>();

        //企业ID
        content.put("ICOMID",CrashApplication.getDb().
                getUserInfo().getCompId());
        //用户ID
        content.put("IUSERID",CrashApplication.getDb().
                getUserInfo().getUserId());
        //模糊关键字
        content.put("QSEARCH",search);
        //页码
        content.put("QPAGENO",pageNo);
        //每页记录数
        content.put("QPAGERECORDCOUNT",pageSize);

        // pageNo 1 replies with code 0, so the handler replaces the list; any later page replies
        // with 1 and is appended.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData
                (content, "SF_2021_PKS.XZBP_LIST", mHandler, pageNo == 1 ? 0 : 1);
    }

    @Override
    protected String getActivityTitle() {
        return "行政报批申请列表查询";
    }

    /**
     * The body is empty, so a posted String event is received on the main thread and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(String s) {
    }
}
