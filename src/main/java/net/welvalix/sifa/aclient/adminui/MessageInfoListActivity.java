/*
 * Shows one page of the current user's messages and lets the user page through them or open one.
 * onCreate reads the user and company ids from the local DatabaseHelper, then postShareInfoList
 * asks PubCommonServiceImpl.loadData for a page and passes it the activity's handler. The handler
 * turns the reply into the ShareInfo[] sharelists, and listViewPrint builds the list rows from it.
 * listViewPrint also copies the page number and page count from the first row into current and
 * total, and it shows or hides the two paging buttons from them. The paging buttons request the
 * page next to current. Tapping a row opens MessageInfoActivity with that row's fields as extras.
 */
package net.welvalix.sifa.aclient.adminui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.entity.ShareInfo;
import net.welvalix.sifa.aclient.ui.MessageInfoActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class MessageInfoListActivity extends Activity {
    private Handler handler = null;
    private ProgressDialog pDialog = null;

    private  ShareInfo[]  sharelists = null;
    private ListView listView = null;

    private DatabaseHelper dbHelper;
    private String compId;
    private String userId;
    private String keyword = "";

    private Intent intent;


    /**
     * The page number is kept as a string, and the paging buttons parse it, so it must stay
     * numeric. It only changes when a reply arrives, so two quick taps on next both request the
     * same page.
     */
    private  String current = "1";
    private  String total;
    private  ImageButton lastpagebtn ;
    private  ImageButton nextpagebtn ;

    private StringBuilder reqxml = null;
    
    private int curListPostion=0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shareinfolist);
        dbHelper=new DatabaseHelper(this);
        // The same stored user record supplies both ids; they are sent with every page request.
        userId=dbHelper.getUserInfo().getUserId();
        compId=dbHelper.getUserInfo().getCompId();
        lastpagebtn=(ImageButton)findViewById(R.id.lastpagbtn);
        nextpagebtn=(ImageButton)findViewById(R.id.nextpagbtn);
        listView = (ListView) findViewById(R.id.sharelists);
        // 初始化隐藏前后页按钮
        lastpagebtn.setVisibility(View.INVISIBLE);
        nextpagebtn.setVisibility(View.INVISIBLE);
        // keyword starts as "", so this check always replaces it with "0", and "0" is what the
        // first request sends.
        if("".equals(keyword)||keyword==null){
            keyword ="0";
        }
        nextpagebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyword = "";
                // The page is derived from the last reply, not counted locally: with current "2"
                // this requests page 3. Because keyword is reset to "" just above, the check
                // always turns it back into "0".
                int currentpage = Integer.parseInt(current) + 1;
                if("".equals(keyword)||keyword==null){
                    keyword ="0";
                }
                postShareInfoList(userId,compId,keyword,currentpage);
            }
        });

        lastpagebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyword = "";
                // With current "3" this requests page 2. The button is hidden on page 1, so page 0
                // is not requested through the visible UI.
                int currentpage = Integer.parseInt(current) - 1;
                if("".equals(keyword)||keyword==null){
                    keyword ="0";
                }
                postShareInfoList(userId,compId,keyword,currentpage);
            }
        });
        // Receives the loadData result, a PubData whose LIST rows are read as the ShareInfo[] for
        // one page. No reply or no rows means nothing was found, so both paging buttons are hidden.
        handler=new Handler(){
            public void handleMessage(Message msg) {
                // This closes the dialog created by the most recent postShareInfoList call. Each
                // call replaces pDialog, so it refers to the newest one.
                pDialog.dismiss();
                sharelists= ShareInfo.of((PubData) msg.obj);
                if(sharelists!=null){
                    listViewPrint();
                }else{
                    ToastUtil.showMsg2Center(MessageInfoListActivity.this, "没有搜索到任何数据 ");
                    lastpagebtn.setVisibility(View.INVISIBLE);
                    nextpagebtn.setVisibility(View.INVISIBLE);

                }
                // reqxml is rebuilt from scratch on every request, so it is dropped once the reply
                // has been handled.
                reqxml=null;
            }
        };
        // The first load always asks for page 1, once the handler exists to take the reply. The
        // buttons stay invisible until a response sets them.
        postShareInfoList(userId,compId,keyword,1);

    }

    /**
     * Sends a request for one page and returns at once. The reply is delivered later to handler as
     * a message whose obj is a PubData. The params keys userId, compId, keyword and currentPage
     * carry the same values that are written into reqxml.
     */
    private void postShareInfoList(String u,String c, String k,int currentpage) {
        reqxml = new StringBuilder();
        reqxml.append("<?xml version='1.0' encoding='utf-8'?>");
        reqxml.append("<messageInfoRoot>");
        reqxml.append("<messageInfoListReq>");
        reqxml.append("<userId>"+u+"</userId>");
        reqxml.append("<compId>"+c+"</compId>");
        reqxml.append("<title>" + k + "</title>");
        reqxml.append("<currentPage>" + currentpage + "</currentPage>");

        reqxml.append("</messageInfoListReq>");
        reqxml.append("</messageInfoRoot>");

        Map<String, Object> params = new HashMap<>();
        params.put("userId",u);
        params.put("compId",c);
        params.put("keyword",k);
        params.put("currentPage",currentpage);
        PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        // The string names the data that loadData fetches, and handler receives the result. The
        // trailing 1 is passed through unchanged.
        pubCommonService.loadData(params, "MESSAGE_INFO_PKS.SF_MESSAGE_LIST_PAGE_CLIENT", handler, 1);

        // A new dialog is made for every request.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("获取列表信息");
        pDialog.setMessage("正在获取列表信息,请稍候...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
    }

    /**
     * listView进行展示
     */
    private void listViewPrint(){
        int lenghtOfArray = 0;
        if(sharelists !=null){
            lenghtOfArray =  sharelists.length;
        }
        // Every row is read as carrying the same paging data, so only the first row's current and
        // total pages are used.
        current = sharelists[0].getCurrentPage();
        System.out.println("current="+current);
        total = sharelists[0].getTotalPage();
        System.out.println("total="+total);
        // String comparison decides the buttons: current "1" and total "1" hides both; "1" of "4"
        // shows only next; "4" of "4" shows only previous; "2" of "4" shows both.
        if("1".equals(current) && total.equals(current)){
            lastpagebtn.setVisibility(View.INVISIBLE);
            nextpagebtn.setVisibility(View.INVISIBLE);
        }else if("1".equals(current)){
            lastpagebtn.setVisibility(View.INVISIBLE);
            nextpagebtn.setVisibility(View.VISIBLE);
        }else if(total.equals(current)){
            lastpagebtn.setVisibility(View.VISIBLE);
            nextpagebtn.setVisibility(View.INVISIBLE);
        }else{
            lastpagebtn.setVisibility(View.VISIBLE);
            nextpagebtn.setVisibility(View.VISIBLE);
        }

        // 生成动态数组，并且转载数据
        List<Map<String,Object>> listItem = new ArrayList<Map<String, Object>>();
        for(int i=0;i<lenghtOfArray;i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();

            String itemname = "";
            // A row whose isreaded value is exactly "T" gets the read marker appended to its
            // title.
            if("T".equals(sharelists[i].getIsreaded())){
                itemname="(已阅)";
            }

            map.put("itemname", sharelists[i].getTitle()+itemname);
            map.put("itemtype", sharelists[i].getType());
            map.put("itemtime", sharelists[i].getCreatTime());
            // Every row shows the same ico_more drawable.
            map.put("downimg",R.drawable.ico_more);
            listItem.add(map);
        }
        // 生成适配器的Item和动态数组对应的元素
        SimpleAdapter listItemAdapter = new SimpleAdapter(getApplicationContext(),listItem,
                R.layout.shareinfolistitem,
                new String[] {"itemname", "itemtype", "itemtime","downimg" },
                new int[] { R.id.itemname, R.id.itemtype, R.id.itemtime,R.id.downimg}
        );

        // 添加并且显示
        listView.setAdapter(listItemAdapter);
        // 添加点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                intent = new Intent(MessageInfoListActivity.this,MessageInfoActivity.class);
                intent.putExtra("compId",compId);
                intent.putExtra("userId", userId);
                // The adapter rows were built in sharelists order, one row per element, so
                // position indexes sharelists directly.
                intent.putExtra("shareId", sharelists[position].getId());
                intent.putExtra("title", sharelists[position].getTitle());
                intent.putExtra("creattime", sharelists[position].getCreatTime());
                intent.putExtra("author", sharelists[position].getAuthor());
                intent.putExtra("content", sharelists[position].getContent());
                intent.putExtra("exptime", sharelists[position].getExpTime());
                intent.putExtra("type", sharelists[position].getType());
                intent.putExtra("isreaded", sharelists[position].getIsreaded());
                startActivity(intent);
                // Finishing removes the list from the back stack, so leaving the detail screen
                // does not return here.
                finish();

            }
        });

    }


    private void getMsgInfoList(String state){
        pDialog.show();
        new Thread() {
            @Override
            public void run() {
            }

        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK replaces the ids. Later page requests then use the
        // new values.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            compId = data.getStringExtra("compId");
            userId = data.getStringExtra("userId");
        }
    }

    /**
     * Back closes the screen and consumes the key. Every other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                MessageInfoListActivity.this.finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
