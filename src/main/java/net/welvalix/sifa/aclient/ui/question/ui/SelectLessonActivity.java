/*
 * Shows a paged, searchable course list, lets the user tick one course, and submits that choice to
 * the server. getData sends the page number, page size and search text through
 * PubCommonServiceImpl, and the reply arrives on mHandler as message 1 and is appended to data.
 * The footer button raises page and requests again. commit sends the ticked row as message 2, and
 * on success the id is posted on EventBus before the activity closes. Searching resets data, the
 * tick, the page and mHandler together, so replies to requests sent before the search are ignored.
 */
package net.welvalix.sifa.aclient.ui.question.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorroza.cus.client.pub.entity.Page;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.question.adapter.SelectLessonAdapter;
import net.welvalix.sifa.aclient.ui.question.bean.SelectLessonBean;
import net.welvalix.sifa.aclient.ui.question.event.SelectLessonEvent;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择课程页面
 */
public class SelectLessonActivity extends BaseActivity implements View.OnClickListener{
    private TextView sure;
    private ImageButton search;
    private RecyclerView listView;
    private EditText content;
    private View loadMoreView; //加载更多视图
    private Button loadMoreBtn; //加载更多按钮
    private ProgressBar bar;    //加载进度

    private Handler mHandler;
    /**
     * Index into data of the ticked row, or -1 when none is ticked; commit refuses to submit while
     * it is -1, and it must be reset whenever data is cleared so it never points past the list.
     */
    private int mPos=-1;    //选中的课程
    /**
     * Set by commit just before the submit request so the reply handler can post the same id after
     * the server accepts it.
     */
    private String mCommitId;    //已提交的课程id
    /**
     * Search text sent as QNAME; empty until the first search, and kept for later load-more pages
     * so they stay within the same search.
     */
    private String Qname="";
    private SelectLessonAdapter adapter;
    private List<SelectLessonBean> data;
    /**
     * page is the 1-based page last requested; pageSize is both the request size and the test for
     * whether another page may exist.
     */
    private int page=1,pageSize= 10;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_lesson);
        data= new ArrayList<>();
        initHandler();
        initView();
    }

    private void initView(){
        content=(EditText) findViewById(R.id.content);
        search=(ImageButton) findViewById(R.id.search);
        listView=(RecyclerView) findViewById(R.id.list);
        sure=(TextView) findViewById(R.id.tv_sure);

        //为按钮增加监听器
        search.setOnClickListener(this);
        sure.setOnClickListener(this);

        //加载初始化数据（首页）
        getData();
        adapter =new SelectLessonAdapter(this, data);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);

        //加载更多视图
        loadMoreView=getLayoutInflater().inflate(R.layout.load_more,null);
        loadMoreBtn=loadMoreView.findViewById(R.id.load_more_btn);
        bar=(ProgressBar) loadMoreView.findViewById(R.id.progressBar1);

        loadMoreBtn.setOnClickListener(this);
        //添加到底部
        adapter.addFooterView(loadMoreView);

        // Single choice: the tapped row becomes the only checked row and its position is kept in
        // mPos for commit; tapping position 2 after position 0 unchecks row 0, checks row 2 and
        // sets mPos to 2.
        adapter.setItemClickListener(new SelectLessonAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                mPos=position;
                for(int i=0;i<data.size();i++){
                    if(i==position)
                        data.get(i).setChecked(true);
                    else
                        data.get(i).setChecked(false);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化 Handler
     */
    private void initHandler(){
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch(msg.what){
                    case 1: //加载获取数据列表
                        // After a search replaces mHandler, a late reply for the old query reaches
                        // the old handler and is dropped here instead of mixing old rows into the
                        // new list.
                        if(this!=mHandler){
                            break;
                        }
                        PubDataList dl=(PubDataList) msg.obj;
                        //隐藏进度条
                        bar.setVisibility(View.GONE);
                        if(dl!=null&&dl.getCode().equals("00")){
                            List<Map<String,Object>> list=dl.getData();
                            if(list.size()>0){
                                for(int i=0;i<list.size();i++){
                                    String orgId=(String) list.get(i).get("ORG_ID");
                                    // Numeric fields are cast to Double, so the reply must carry
                                    // them as Double objects or a ClassCastException is thrown;
                                    // only the id, subject name and REF_LEN go into the bean, and
                                    // each new row starts unchecked.
                                    double status=(Double)list.get(i).get("STATUS");
                                    String subjectName=(String)list.get(i).get("SUBJECT_NAME");
                                    String id=(String)list.get(i).get("ID");
                                    String remark=(String)list.get(i).get("REMARK");
                                    double refLen=(Double)list.get(i).get("REF_LEN");
                                    double rowNumIndex=(Double)list.get(i).get("ROWNUMINDEX");
                                    SelectLessonBean linkedOrgMap=new SelectLessonBean(id,subjectName,refLen,false);
                                    data.add(linkedOrgMap);
                                }
                                // A full page means another may exist: with pageSize 10, ten rows
                                // re-enable the button while seven rows disable it with the
                                // end-of-list text. When the total is an exact multiple of ten,
                                // the next click returns zero rows and takes the empty branch
                                // below.
                                if(list.size()==pageSize){
                                    loadMoreBtn.setEnabled(true);
                                    loadMoreBtn.setText("点击加载更多");
                                }else{
                                    loadMoreBtn.setEnabled(false);
                                    loadMoreBtn.setText("我也是有底线的~~~~");
                                }
                            }else{
                                ToastUtil.showMsg2Bottom(SelectLessonActivity.this,"暂无数据");
                                loadMoreBtn.setText("暂无数据");
                                loadMoreBtn.setEnabled(false);
                                // page was already raised by the load-more click, so an empty page
                                // is rolled back to keep page equal to the last page that returned
                                // rows.
                                if(page>1){
                                    page--;
                                }
                            }
                        }else{
                            ToastUtil.showMsg2Bottom(SelectLessonActivity.this,"加载错误");
                            loadMoreBtn.setText("暂无数据");
                            loadMoreBtn.setEnabled(false);
                            //当前页面数据异常就将页码退回上一页
                            if(page>1){
                                page--;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:         //选择操作结束后返回数据
                        PubData pds1=(PubData) msg.obj;
                        // OUT_CODE decides the outcome: 01 means accepted, 02 means the same
                        // course was chosen again within seven days, and any other value is a
                        // general failure; the activity stays open in every case except 01.
                        if(pds1!=null && pds1.getCode().equals("00")){
                            String Out_Code =(String)pds1.getData().get("OUT_CODE");
                            if(Out_Code.equals("01")){
                                ToastUtil.showMsg2Bottom(SelectLessonActivity.this, "操作成功");
                                // The id saved by commit() is posted to subscribers before
                                // finishing.
                                EventBus.getDefault().post(new SelectLessonEvent(true,mCommitId));
                                finish();
                            }else if(Out_Code.equals("02")){
                                ToastUtil.showMsg2Bottom(SelectLessonActivity.this, "七天内重复选择该课程，操作失败");
                            }else{
                                ToastUtil.showMsg2Bottom(SelectLessonActivity.this, "操作失败");
                            }
                        }else{
                            ToastUtil.showMsg2Bottom(SelectLessonActivity.this, "加载错误");
                        }
                        break;
                }
            }
        };
    }


    private void getData(){
        Page page1=new Page();
        page1.setCurrentPage(String.valueOf(page));
        page1.setPageRecordCount(String.valueOf(pageSize));
        Map<String,Object> map1=new HashMap<String,Object>();
        map1.put("QNAME",Qname);
        map1.put("page",page1);
        //获取课程列表
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadDataList(map1, "SF_LHC_EXAM_CLIENT_PKS.QUERY_XZ_COURSE_LIST", mHandler,1);
    }


    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.search://查询
                hideSoftKeyboard();//隐藏输入法
                Qname =content.getText().toString();
                // A new search discards the rows, the tick, the page counter and the handler, so
                // the next reply fills an empty list from page 1 and any reply still pending for
                // the old query is ignored by the check in handleMessage.
                data.clear();
                //列表已清空，之前的选中项失效
                mPos=-1;
                adapter.notifyDataSetChanged();
                page=1;
                initHandler();
                getData();
                break;
            case R.id.load_more_btn:
                //设置按钮文字
                loadMoreBtn.setText("正在加载中...");
                // The button stays disabled while loading so repeated taps cannot request pages
                // twice; the reply re-enables it only when a full page came back.
                loadMoreBtn.setEnabled(false);
                //加载进度条显示
                bar.setVisibility(View.VISIBLE);
                page+=1;
                getData();
                break;
            case R.id.tv_sure:
                commit();
                break;
        }
    }

    /**
     * Requires a ticked row; it sends the user id plus the row's id and name, and the reply comes
     * back on mHandler as message 2.
     */
    private void commit(){
        if(mPos>-1){
            Map<String,Object> map=new HashMap<>();
            map.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
            mCommitId=data.get(mPos).getId();
            map.put("QID", mCommitId);
            map.put("QNAME", data.get(mPos).getName());
            new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(map, "SF_LHC_EXAM_CLIENT_PKS.ADD_COURSE", mHandler,2);
        }else{
            ToastUtil.showMsg2Bottom(SelectLessonActivity.this, "请选择课程");
        }
    }
}
