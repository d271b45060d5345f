/*
 * Displays the details of one record fetched from a remote service. onCreate binds the views,
 * builds the Handler, then sends the request, so the Handler exists before initData passes it to
 * the service. The service replies with a Message whose what is 1. The Handler fills the text
 * fields from the first row of the reply's "LIST" and passes "ATTACHMENTLIST" to the attachment
 * view. Most optional fields come as a title/value pair of views, shown or hidden together
 * depending on whether the value has text.
 */
package net.welvalix.sifa.aclient.sp.ui.approval;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.view.AttachmentShowListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.ToastUtil;

/**
 * 社区矫正人员信息详情页面
 */

public class SfInfoActivity extends BaseActivity {
    private TextView activityTitle;
    private TextView tvName;
    /**
     * Shows STATUSNAME as text, while its colour is chosen separately from the STATUS code in the
     * Handler.
     */
    private TextView tvStatu;
    /**
     * Title and value views like this pair are always hidden or shown together, so a label never
     * appears without its value.
     */
    private TextView tvAliasTitle;
    private TextView tvAlias;
    private TextView tvSex;
    private TextView tvSfs;
    private TextView tvRjTimeTitle;
    private TextView tvRjTime;
    private TextView tvBirthday;
    private TextView tvJg;
    private TextView tvAddress;
    private TextView tvZm;
    private TextView tvYpxq;
    private TextView tvXqqzTitle;
    private TextView tvXqqz;
    private TextView tvSqjzType;
    private TextView tvSqjzTime;
    private TextView tvJcType;
    private TextView tvJcyj;
    private TextView tvSs;
    private TextView tvSfsIdeaTitle;
    private TextView tvSfsIdea;
    private TextView tvSfjIdeaTitle;
    private TextView tvSfjIdea;
    private TextView tvJzIdeaTitle;
    private TextView tvJzIdea;
    /**
     * Hidden unless the reply carries a non-empty ATTACHMENTLIST.
     */
    private AttachmentShowListView fileList;

    /**
     * Receives the service result on the thread that created it; it must be assigned before
     * initData runs, because that method hands this reference to loadData.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sf_info);

        // initHandler must precede initData; otherwise a null mHandler would be passed to the
        // service call.
        initView();
        initHandler();
        initData();
    }

    private void initView() {
        // The title extra is used as-is if it already contains the suffix 详情, otherwise the suffix
        // is appended; for example "矫正" becomes "矫正详情", while "矫正详情" stays unchanged.
        String mTitle = getIntent().getStringExtra("title");
        activityTitle = (TextView) findViewById(R.id.activity_title);
        if (mTitle.contains("详情")) {
            activityTitle.setText(mTitle);
        } else {
            activityTitle.setText(mTitle + "详情");
        }

        tvName = (TextView) findViewById(R.id.tv_name);
        tvStatu = (TextView) findViewById(R.id.tv_statu);
        tvAliasTitle = (TextView) findViewById(R.id.tv_alias_title);
        tvAlias = (TextView) findViewById(R.id.tv_alias);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvSfs = (TextView) findViewById(R.id.tv_sfs);
        tvRjTimeTitle = (TextView) findViewById(R.id.tv_rj_time_title);
        tvRjTime = (TextView) findViewById(R.id.tv_rj_time);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvJg = (TextView) findViewById(R.id.tv_jg);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvZm = (TextView) findViewById(R.id.tv_zm);
        tvYpxq = (TextView) findViewById(R.id.tv_ypxq);
        tvXqqzTitle = (TextView) findViewById(R.id.tv_xqqz_title);
        tvXqqz = (TextView) findViewById(R.id.tv_xqqz);
        tvSqjzType = (TextView) findViewById(R.id.tv_sqjz_type);
        tvSqjzTime = (TextView) findViewById(R.id.tv_sqjz_time);
        tvJcType = (TextView) findViewById(R.id.tv_jc_type);
        tvJcyj = (TextView) findViewById(R.id.tv_jcyj);
        tvSs = (TextView) findViewById(R.id.tv_ss);
        tvSfsIdeaTitle = (TextView) findViewById(R.id.tv_sfs_idea_title);
        tvSfsIdea = (TextView) findViewById(R.id.tv_sfs_idea);
        tvSfjIdeaTitle = (TextView) findViewById(R.id.tv_sfj_idea_title);
        tvSfjIdea = (TextView) findViewById(R.id.tv_sfj_idea);
        tvJzIdeaTitle = (TextView) findViewById(R.id.tv_jz_idea_title);
        tvJzIdea = (TextView) findViewById(R.id.tv_jz_idea);
        fileList = (AttachmentShowListView) findViewById(R.id.file_list);

        // The alias and rj-time pairs start hidden; the Handler shows the alias pair again only
        // when ALIAS has text.
        tvAliasTitle.setVisibility(View.GONE);
        tvAlias.setVisibility(View.GONE);
        tvRjTimeTitle.setVisibility(View.GONE);
        tvRjTime.setVisibility(View.GONE);
    }

    private void initHandler() {
        // A Handler built without a Looper argument binds to the current thread's Looper; since
        // this runs from onCreate, handleMessage runs on the UI thread and may touch views
        // directly.
        mHandler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 1 are handled, matching the request code passed to
                // loadData in initData; any other message is ignored.
                if (msg.what == 1) {
                    PubData pubData = (PubData) msg.obj;
                    // A result code of "00" is treated as success; a null result or any other code
                    // shows the request-error toast and leaves the views untouched.
                    if (pubData != null && pubData.getCode().equals("00")) {
                        Map<String, Object> map = pubData.getData();
                        // Both lists are read with unchecked casts, so a value of another type
                        // under these keys would fail with a ClassCastException when the list is
                        // used.
                        List<Map<String, Object>> listData = (List<Map<String, Object>>) map.get("LIST");
                        List<Map<String, Object>> attachmentList = (List<Map<String, Object>>) map.get("ATTACHMENTLIST");
                        // Only the first row of LIST is displayed; any further rows are ignored.
                        if (listData != null && listData.size() > 0) {
                            Map<String, Object> mapHead = listData.get(0);
                            tvName.setText((String) mapHead.get("EMPLOYEENAME"));
                            tvStatu.setText((String) mapHead.get("STATUSNAME"));
                            // Sets the status text colour from the STATUS code: "01" gets one
                            // colour, "02" and "03" share one, "04" and "06" share one, and "05"
                            // gets another. Any other code keeps the layout's default colour.
                            switch ((String) mapHead.get("STATUS")) {
                                case "01":
                                    tvStatu.setTextColor(getResources().getColor(R.color.dsh));
                                    break;
                                case "02":
                                case "03":
                                    tvStatu.setTextColor(getResources().getColor(R.color.shz));
                                    break;
                                case "04":
                                case "06":
                                    tvStatu.setTextColor(getResources().getColor(R.color.shtg));
                                    break;
                                case "05":
                                    tvStatu.setTextColor(getResources().getColor(R.color.shbtg));
                                    break;
                                default:
                                    break;
                            }
                            String alias = (String) mapHead.get("ALIAS");
                            // The alias pair is shown only for a non-null, non-empty string; the
                            // else branch re-hides it.
                            if (alias != null && !alias.equals("") && alias.length() > 0) {
                                tvAlias.setText(alias);
                                tvAliasTitle.setVisibility(View.VISIBLE);
                                tvAlias.setVisibility(View.VISIBLE);
                            } else {
                                tvAliasTitle.setVisibility(View.GONE);
                                tvAlias.setVisibility(View.GONE);
                            }
                            tvSex.setText((String) mapHead.get("SEXNAME"));
                            tvSfs.setText((String) mapHead.get("DEPTNAME"));
                            tvBirthday.setText((String) mapHead.get("BIRTHDATE"));
                            tvJg.setText((String) mapHead.get("NATIVEPLACE"));
                            tvAddress.setText((String) mapHead.get("FIXEDADDRESS"));
                            tvZm.setText((String) mapHead.get("CRIMENAME"));
                            tvYpxq.setText((String) mapHead.get("TERMORIGINALLY"));
                            String startDate = (String) mapHead.get("TERMSTARTDATE");
                            String endDate = (String) mapHead.get("TERMENDDATE");
                            // The term range is shown if either end date has text, and a missing
                            // end becomes an empty string. For example, start "2020-01-01" with a
                            // null end gives "自 2020-01-01 起  至  止", with double spaces because "
                            // 起 " and " 至 " are concatenated.
                            if ((startDate != null && !startDate.equals("")) || (endDate != null && !endDate.equals(""))) {
                                tvXqqz.setText("自 " + (startDate != null ? startDate : "") + " 起 " + " 至 " + (endDate != null ? endDate : "") + " 止");
                                tvXqqzTitle.setVisibility(View.VISIBLE);
                                tvXqqz.setVisibility(View.VISIBLE);
                            } else {
                                tvXqqzTitle.setVisibility(View.GONE);
                                tvXqqz.setVisibility(View.GONE);
                            }
                            tvSqjzType.setText((String) mapHead.get("EXECUTETYPENAME"));
                            String start = (String) mapHead.get("STARTDATE");
                            String end = (String) mapHead.get("ENDDATE");
                            // Unlike the term range, this range is always shown; with both dates
                            // null it reads "自  起  至  止".
                            tvSqjzTime.setText("自 " + (start != null ? start : "") + " 起 " + " 至 " + (end != null ? end : "") + " 止");
                            tvJcType.setText((String) mapHead.get("CLASSESNAME"));
                            tvJcyj.setText((String) mapHead.get("ACCORDING"));
                            tvSs.setText((String) mapHead.get("CRIME_FACT"));
                            // The three opinion blocks below follow one rule: each pair is visible
                            // only when its field has text. JUDICIAL_VIEW fills tvSfsIdea,
                            // CITY_CORR_LEADER_VIEW fills tvSfjIdea, and SFJ_CORR_LEADER_VIEW
                            // fills tvJzIdea.
                            String judical_view = (String) mapHead.get("JUDICIAL_VIEW");
                            if (judical_view != null && !judical_view.equals("")) {
                                tvSfsIdea.setText(judical_view);
                                tvSfsIdea.setVisibility(View.VISIBLE);
                                tvSfsIdeaTitle.setVisibility(View.VISIBLE);
                            } else {
                                tvSfsIdea.setVisibility(View.GONE);
                                tvSfsIdeaTitle.setVisibility(View.GONE);
                            }

                            String city_view = (String) mapHead.get("CITY_CORR_LEADER_VIEW");
                            if (city_view != null && !city_view.equals("")) {
                                tvSfjIdeaTitle.setVisibility(View.VISIBLE);
                                tvSfjIdea.setVisibility(View.VISIBLE);
                                tvSfjIdea.setText(city_view);
                            } else {
                                tvSfjIdeaTitle.setVisibility(View.GONE);
                                tvSfjIdea.setVisibility(View.GONE);
                            }

                            String county_view = (String) mapHead.get("SFJ_CORR_LEADER_VIEW");
                            if (county_view != null && !county_view.equals("")) {
                                tvJzIdea.setVisibility(View.VISIBLE);
                                tvJzIdeaTitle.setVisibility(View.VISIBLE);
                                tvJzIdea.setText(county_view);
                            } else {
                                tvJzIdea.setVisibility(View.GONE);
                                tvJzIdeaTitle.setVisibility(View.GONE);
                            }
                        } else {
                            // An empty or missing LIST shows a no-data toast, but the attachment
                            // check below still runs, so attachments can appear without any detail
                            // fields filled.
                            ToastUtil.showMsg2Bottom(SfInfoActivity.this, "未找到数据信息");
                        }
                        // Attachments are handled independently of LIST, and the view is
                        // explicitly hidden when the list is null or empty.
                        if (attachmentList != null && attachmentList.size() > 0) {
                            fileList.setVisibility(View.VISIBLE);
                            fileList.setSp(true);
                            fileList.listAttachment(attachmentList);
                        } else {
                            fileList.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.showMsg2Bottom(SfInfoActivity.this, "接口请求错误");
                    }
                }
            }
        };
    }

    private void initData() {
        // The "id" extra is sent to the service as QID.
        String qid = getIntent().getStringExtra("id");
        // When isEmp is absent it defaults to false. In that case the company id comes from the
        // stored user info rather than the "com_id" extra.
        boolean isEmp = getIntent().getBooleanExtra("isEmp", false);
        Map<String, Object> mapCondition = new HashMap<>();
        mapCondition.put("QID", qid);
        if (isEmp) {
            mapCondition.put("ICOMID", getIntent().getStringExtra("com_id"));
        } else {
            mapCondition.put("ICOMID", CrashApplication.getDb().getUserInfo().getCompId());
        }
        // The service is constructed with the static WelcomeActivity instance rather than this
        // activity. loadData posts its result to mHandler with what set to 1, which is the code
        // handleMessage checks.
        PubCommonServiceImpl service = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
        service.loadData(mapCondition, "SF_2021_PKS.SFBP_SINGLE", mHandler, 1);
    }
}
