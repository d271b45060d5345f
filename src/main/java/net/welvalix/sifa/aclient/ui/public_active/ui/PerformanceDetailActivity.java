/*
 * Shows the detail of one record chosen by the "id" intent extra, with its images. onCreate reads
 * the id, binds the views, builds a main-thread Handler and then asks PubCommonServiceImpl for the
 * record, tagging the request with 1. The handler fills the text views from the first row under
 * LIST. It turns each FILE_LIST path into an image URL and appends it to imgData. The inner
 * Imgadapter renders imgData with Glide, and a tap opens PhotoActivity on the whole list.
 */
package net.welvalix.sifa.aclient.ui.public_active.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.photo.PhotoActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class PerformanceDetailActivity extends BaseActivity {
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvApplyTime;
    private TextView tvAddress;
    private TextView tvIconTitle;
    private RecyclerView list;

    private Handler mHandler;
    private Imgadapter adapter;
    /**
     * Image URLs shared by the handler, which only appends to it, and Imgadapter, which reads it
     * by position; nothing here ever clears it.
     */
    private List<String> imgData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_detail);

        // May be null if the caller put no "id" extra; it is sent unchanged as QID.
        String id = getIntent().getStringExtra("id");

        initView();
        // Must run before getData, because getData hands mHandler to the service; calling getData
        // first would pass a null handler.
        initHandler();
        getData(id);
    }

    private void initView(){
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        tvApplyTime = findViewById(R.id.tv_apply_time);
        tvAddress = findViewById(R.id.tv_address);
        tvIconTitle = findViewById(R.id.tv_icon_title);
        list = findViewById(R.id.list);
        // Image title and list start hidden and only appear once a reply carries at least one file
        // entry.
        tvIconTitle.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        list.setLayoutManager(manager);
        adapter = new Imgadapter();
        list.setAdapter(adapter);
    }

    private void initHandler(){
        // The no-argument Handler binds to the Looper of the creating thread, which is the main
        // thread here, so handleMessage may touch views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The value 1 matches the tag that getData passes to loadData.
                if (msg.what == 1) {
                    PubData rs = (PubData)msg.obj;

                    // Code "00" means success. Any other code with a non-null result shows the
                    // server message, and a null result is ignored without feedback.
                    if(rs != null && rs.getCode().equals("00")){
                        Map<String,Object> map = rs.getData();
                        // The reply map carries two lists: LIST holds the record fields and
                        // FILE_LIST holds the attached images.
                        List<Map<String,Object>> dataList = (List<Map<String, Object>>) map.get("LIST");
                        List<Map<String,Object>> imgList = (List<Map<String, Object>>) map.get("FILE_LIST");
                        // Only the first row is shown; any further rows are ignored.
                        if (dataList != null && dataList.size() > 0){
                            Map<String,Object> data = dataList.get(0);
                            String title = (String) data.get("INFO_TITLE");
                            String content = (String) data.get("CONTENT");
                            String applyTime = (String) data.get("QDATE");
                            String startTime = (String) data.get("QSTART_TIME");
                            String endTime = (String) data.get("QEND_TIME");
                            String address = (String) data.get("LOC_DESC");
                            // Null fields are shown as empty text instead of passing null to
                            // setText.
                            tvTitle.setText(title == null ? "" : title);
                            tvContent.setText(content == null ? "" : content);
                            tvApplyTime.setText(applyTime == null ? "" : applyTime);
                            tvStartTime.setText(startTime == null ? "" : startTime);
                            tvEndTime.setText(endTime == null ? "" : endTime);
                            tvAddress.setText(address == null ? "" : address);
                        }
                        if (imgList != null && imgList.size() > 0){
                            // Each QPATH is appended to a fixed server prefix. For example, a path
                            // "a/b.jpg" becomes the prefix followed by "a/b.jpg". A null path
                            // turns into the text "null" through string concatenation.
                            for (int i = 0;i < imgList.size();i ++){
                                String path = (String) imgList.get(i).get("QPATH");
                                imgData.add("http://app.example/" + path);
                            }

                            tvIconTitle.setVisibility(View.VISIBLE);
                            list.setVisibility(View.VISIBLE);
                            // Notifies after all URLs are appended so the adapter re-reads the new
                            // count in one pass.
                            adapter.notifyDataSetChanged();
                        }else{
                            tvIconTitle.setVisibility(View.GONE);
                            list.setVisibility(View.GONE);
                        }
                    }else if (rs != null){
                        ToastUtil.showMsg2Bottom(PerformanceDetailActivity.this,rs.getMsg());
                    }
                }
            }
        };
    }

    /**
     * Sends only QID under a fixed query name; the result is delivered to mHandler with tag 1.
     */
    private void getData(String id){
        Map<String,Object> param = new HashMap();
        param.put("QID",id);
        // A new service instance is created per call and given the static
        // WelcomeActivity.welcomeActivity rather than this activity.
        PubCommonServiceImpl commonService = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        commonService.loadData(param,"SF_CLIENT_PUBLIC_PKS.QUERY_UPINFO",mHandler,1);
    }

    /**
     * Shows one row per entry in imgData, reading the outer list directly rather than holding a
     * copy.
     */
    private class Imgadapter extends RecyclerView.Adapter<Imgadapter.MyHolder> {

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PerformanceDetailActivity.this).inflate(R.layout.img_layout,parent,false);
            MyHolder holder = new MyHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, int position) {
            // Shows a colour placeholder while the image loads and rounds its corners with a
            // 30-pixel radius.
            RequestOptions options = new RequestOptions().placeholder(R.color.agreement_content_color)
                    .optionalCircleCrop().transform(new RoundedCorners(30));
            Glide.with(PerformanceDetailActivity.this).load(imgData.get(position)).apply(options).into(holder.icon);
            //图片点击事件
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast holds because imgData is created as an ArrayList. PhotoActivity
                    // receives the full URL list plus a start index.
                    ArrayList<String> list = (ArrayList<String>) imgData;
                    // indexOf returns the first equal entry, so the index equals position unless
                    // the same URL appears earlier. For example, with identical URLs at 0 and 2,
                    // tapping row 2 sends 0.
                    int index = list.indexOf(list.get(position));
                    Intent intent = new Intent(PerformanceDetailActivity.this, PhotoActivity.class);
                    intent.putStringArrayListExtra("list",list);
                    intent.putExtra("pos",index);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 on a null list so the RecyclerView can lay out before any data exists.
            return imgData == null ? 0 : imgData.size();
        }

        class MyHolder extends RecyclerView.ViewHolder{
            private ImageView icon;
            public MyHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
            }
        }
    }
}
