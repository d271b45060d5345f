/*
 * Runs one exam paper screen in one of two modes, chosen by the isTest intent extra: taking the
 * paper against a countdown, or reviewing a paper already answered, with correct answers and right
 * or wrong marks. Loading is two chained requests through one Handler. The question list (code 1,
 * or 4 when reviewing) fills questionInfos; then the option list (code 2, or 5) attaches options,
 * seeds the index-aligned answersInfos and adds one ViewFlipper page per question. Paging buttons,
 * the answer-card dialog and option clicks all read or move the shared currentPosition, which must
 * match the flipper's displayed child. Submission sends answersInfos in one request whose reply
 * arrives as code 3, and the same Handler drives the once-a-second countdown as code 0.
 */
package net.welvalix.sifa.aclient.ui.question.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.question.adapter.AnswersAdapter;
import net.welvalix.sifa.aclient.ui.question.adapter.AnswersCardAdapter;
import net.welvalix.sifa.aclient.ui.question.bean.QuestionInfo;
import net.welvalix.sifa.aclient.ui.question.bean.UserSelectAnswersInfo;
import net.welvalix.sifa.aclient.ui.question.event.QuestionEvent;
import net.welvalix.sifa.aclient.ui.question.view.RecycleGridDivider;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnClickListener itself, so the paging, answer-card and commit controls share one
 * onClick switch keyed by view id.
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener {

    private TextView activityTitle;
    private TextView tv1;
    private TextView tvCurrent;
    private TextView tvCount;
    private TextView tvTime;
    private RelativeLayout answersCard;
    private TextView up,down,commit;
    private ViewFlipper viewFlipper;

    /**
     * Questions in server row order; index i here, index i in answersInfos and child i of
     * viewFlipper all refer to the same question.
     */
    private List<QuestionInfo> questionInfos = new ArrayList<>();
    /**
     * One entry per question, created in showAnswers and replaced whole on each option click;
     * commit() sends this list and the answer card groups it by type.
     */
    private List<UserSelectAnswersInfo> answersInfos = new ArrayList<>();
    /**
     * Keeps the most recent answer-card dialog so its cell clicks, its close button and the submit
     * reply (case 3) can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Zero-based index of the question on screen; pageUp, pageDown and the answer card's cell
     * clicks keep it equal to viewFlipper.getDisplayedChild().
     */
    private int currentPosition = 0;
    /**
     * Filled by initAnimator: slots 0 and 1 slide pages in and out when going back, slots 2 and 3
     * when going forward.
     */
    private Animation[] animations = new Animation[4];
    /**
     * Created when loading starts and reused by commit() for its submitting state, so commit()
     * needs a load to have run first.
     */
    private ProgressDialog pDialog;
    private Handler handler ;
    /**
     * Remaining exam time in seconds; set once from the first question row and counted down by
     * message 0.
     */
    private int time;
    /**
     * Start time string from the first question row, sent back unchanged as QSTART_TIME on submit.
     */
    private String testStartTime;
    /**
     * True when reviewing an answered paper: pages are read-only, no countdown runs, and the
     * commit button opens the answer card instead of submitting.
     */
    private boolean isTest;
    /**
     * Paper identifier from the intent, sent as QID with every request.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        // The handler must exist before initView, because initView starts a load request that is
        // handed this handler.
        initHandler();
        initView();
        initListener();
        initAnimator();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending countdown tick so the timer stops once the screen is gone; only code 0
        // is removed, load and submit replies are not.
        handler.removeMessages(0);
        super.onDestroy();
    }

    private void initView() {
        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText("网络课堂测试");
        tv1 = findViewById(R.id.tv1);
        tvCurrent = findViewById(R.id.tv_current);
        tvCount = findViewById(R.id.tv_count);
        tvTime = findViewById(R.id.time);
        up = findViewById(R.id.up);
        down = findViewById(R.id.down);
        answersCard = findViewById(R.id.answers_card);
        viewFlipper = findViewById(R.id.viewFlipper);
        commit = findViewById(R.id.commit);
        // Mode and paper id come from the launching intent; a missing isTest extra means taking
        // the paper.
        isTest = getIntent().getBooleanExtra("isTest",false);
        id = getIntent().getStringExtra("id");
        if(isTest){
            commit.setText("答题卡");
        }else{
            commit.setText("提交答案");
        }
        // Reviewing hides the time display and loads the answered paper with code 4; taking shows
        // it and loads the fresh paper with code 1.
        if(isTest){
            tv1.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            //请求已做题目
            getHadTestedQuestionData();
        }else{
            tv1.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
            //请求题目
            getNoTestQuestionData();
        }
    }

    private void getNoTestQuestionData() {
        // The loading dialog opened here stays up through both chained requests; case 2 closes it,
        // or showQuestions does when the question list fails.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("正在加载数据...");
        pDialog.show();
        Map para = new HashMap();
        para.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        para.put("QID",id);

        // Passes handler and code 1, which lands in the handler case that casts msg.obj to
        // PubDataList and calls showQuestions.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadDataList(para,
                "SF_LHC_EXAM_CLIENT_PKS.QUERY_PAPER_LIST",handler,1);
    }

    private void getNoTestAnswersData() {

        Map para = new HashMap();
        para.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        para.put("QID",id);

        // Called only from showQuestions after the questions parsed; code 2 routes the reply to
        // showAnswers, which builds the pages.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadDataList(para,
                "SF_LHC_EXAM_CLIENT_PKS.QUERY_PAPER_LIST2",handler,2);
    }

    private void getHadTestedQuestionData() {
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("正在加载数据...");
        pDialog.show();
        Map para = new HashMap();
        para.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        para.put("QID", id);
        // Review mode uses its own question procedure with code 4; its rows also carry ANSWER,
        // OPTION_VALUE and IS_TRUE, which showQuestions reads only when isTest is set.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadDataList(para,
                "SF_CLIENT_PKS.QUERY_PAPER_LIST", handler, 4);
    }

    private void getHadTestedAnswersData() {

        Map para = new HashMap();
        para.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        para.put("QID",id);
        // Same option procedure as in taking mode but with code 5; cases 2 and 5 do the same work,
        // so the code only tells which mode sent the request.
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadDataList(para,
                "SF_LHC_EXAM_CLIENT_PKS.QUERY_PAPER_LIST2",handler,5);
    }

    private void initListener() {
        up.setOnClickListener(this);
        down.setOnClickListener(this);
        answersCard.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread in onCreate, so replies and ticks run on the UI thread and may touch views.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        //计时中
                        DecimalFormat decimalFormat1 = new DecimalFormat("00");
                        // Splits the seconds into zero-padded hours, minutes and seconds; time =
                        // 3725 gives 01, 02 and 05, shown as 01:02:05.
                        String hours = decimalFormat1.format(time/3600);
                        DecimalFormat decimalFormat2 = new DecimalFormat("00");
                        String minutes = decimalFormat2.format(time%3600/60);
                        DecimalFormat decimalFormat3 = new DecimalFormat("00");
                        String seconds = decimalFormat3.format(time%60);

                        // The text is built before the decrement, so each tick shows the value
                        // that was left when it fired.
                        String s = new String(hours+":"+minutes+":"+seconds);

                        if (time > 0){
                            //倒计时逻辑
                            time--;
                            // Each tick schedules the next one, so the countdown is a chain of
                            // single delayed messages; once time is 0 nothing more is sent and the
                            // chain ends.
                            handler.sendEmptyMessageDelayed(0,1000);
                        }else {
                            //倒计时到时，自动提交试卷，跳转页面或返回上一页面
                            LoggerUtils.i("计时结束");
                            //提交试卷：未能提交时立即弹框提示，已发出的等服务器答复（case 3）后提示
                            if (!commit()) showDialog(false);
                        }

                        // After the time runs out the display keeps showing 00:00:00.
                        tvTime.setText(s);
                        break;
                    case 1:
                        //题目
                        PubDataList t1 = (PubDataList) msg.obj;
                        showQuestions(t1);
                        break;
                    case 2:

                        //答案
                        if(pDialog!=null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        PubDataList t2 = (PubDataList) msg.obj;
                        showAnswers(t2);
                        break;
                    case 3:
                        // Both dialogs close before the result is shown, since a submit can start
                        // from the answer card, from a prompt or from the countdown.
                        if(dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        if(pDialog!=null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        // Success needs both the envelope code "00" and OUT_CODE "01". Only then
                        // is QuestionEvent(true) posted and the screen closed. Any other result
                        // only shows a toast and keeps the screen open. After the countdown ran
                        // out (time 0) the time-up dialog tells the outcome and closes the screen.
                        PubData t3 = (PubData) msg.obj;
                        if (t3 != null && t3.getCode().equals("00")) {
                            Map data = t3.getData();
                            String out_code = (String) data.get("OUT_CODE");
                            if (out_code.equals("01")) {
                                ToastUtil.showMsg2Bottom(QuestionActivity.this,"操作成功");
                                QuestionEvent questionEvent = new QuestionEvent(true);
                                // Posts the event on the default EventBus so any registered
                                // subscriber learns the paper was accepted.
                                EventBus.getDefault().post(questionEvent);
                                if (time == 0) showDialog(true); else QuestionActivity.this.finish();
                            } else {
                                ToastUtil.showMsg2Bottom(QuestionActivity.this,"请求异常");
                                if (time == 0) showDialog(false);
                            }
                        } else {
                            ToastUtil.showMsg2Bottom(QuestionActivity.this,"请求错误");
                            if (time == 0) showDialog(false);
                        }
                        break;
                    case 4:
                        //题目
                        PubDataList t4 = (PubDataList) msg.obj;
                        showQuestions(t4);
                        break;
                    case 5:
                        //答案
                        if(pDialog!=null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        PubDataList t5 = (PubDataList) msg.obj;
                        showAnswers(t5);
                        break;
                }
            }
        };
    }

    /**
     * Shown when the countdown reaches zero. Confirming closes the screen. It says the paper was
     * submitted only when the server accepted it.
     */
    private void showDialog(boolean submitted) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) leaves the confirm button as the only way out, so the screen closes
        // after every timeout dialog.
        builder.setMessage(submitted ? "考试时间已到，试卷已自动提交！" : "考试时间已到，试卷未能提交！")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QuestionActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Joins the flat option rows to questions by TM_ID: for each question it scans every row, so
     * options keep row order and n questions with m rows cost n times m comparisons.
     */
    private void showAnswers(PubDataList data) {

       if(data!= null && data.getCode().equals("00")){

           List<Map<String, Object>> resultList = data.getData();
           // An empty option list adds no pages and leaves answersInfos empty, so the answer card
           // later reports no list and commit() refuses.
           if(resultList !=null && resultList.size()>0){

               for( int i = 0 ; i < questionInfos.size() ; i++){
                   List<QuestionInfo.Answers> temp = new ArrayList<>();
                   for(int k = 0 ; k < resultList.size() ; k++){
                       String questionID = (String) resultList.get(k).get("TM_ID");
                       //如果匹配到ID则添加答案值和答案名称
                       if(questionInfos.get(i).getQuestionId().equals(questionID)){

                           //答案
                           String answersMsg = (String)resultList.get(k).get("OPTION_NAME");
                           //答案选项值
                           String answersValue = (String) resultList.get(k).get("OPTION_VALUE");
                           QuestionInfo.Answers answers = new QuestionInfo.Answers();
                           answers.setAnswersMsg(answersMsg);
                           answers.setAnswersValue(answersValue);
                           //如果已经回答题目则显示勾选答案
                           if(isTest){
                               String userCheckAnswers = questionInfos.get(i).getUserCheckAnswers();
                               //多选，userCheckAnswers为“”，contains（空）=true
                               if(userCheckAnswers != null && !userCheckAnswers.equals("") && userCheckAnswers.contains(answersValue)){
                                   answers.setCehcked(true);
                               }else{
                                   answers.setCehcked(false);
                               }
                           }else{
                               answers.setCehcked(false);
                           }

                           temp.add(answers);
                       }
                   }

                   //把当前问题和这个问题的答案添加到问题列表
                   questionInfos.get(i).setAnswers(temp);

                   //初始化选择的答案
                   UserSelectAnswersInfo selectAnswersInfo = new UserSelectAnswersInfo();
                   selectAnswersInfo.setQuestionId(questionInfos.get(i).getQuestionId());
                   selectAnswersInfo.setType(questionInfos.get(i).getType());
                   // A reviewed question counts as answered when its stored answer is non-empty;
                   // in taking mode every entry starts unanswered, so commit() refuses until each
                   // one has been clicked.
                   if(isTest){
                       selectAnswersInfo.setRight(questionInfos.get(i).isRight());
                       if(questionInfos.get(i).getUserCheckAnswers()==null || questionInfos.get(i).getUserCheckAnswers().equals("")){
                           selectAnswersInfo.setChange(false);
                       }else{
                           selectAnswersInfo.setChange(true);
                       }
                       // Types other than 2 keep one value and its option text; type 2 keeps a
                       // list of chosen options instead.
                       if(questionInfos.get(i).getType()!= 2){
                           //非多选题
                           selectAnswersInfo.setMultipleAnswers(null);
                           String userCheckAnswers = questionInfos.get(i).getUserCheckAnswers();
                           selectAnswersInfo.setAnsnwerValue(userCheckAnswers);
                           //单选or判断，遍历多个答案和值
                           for(int k = 0 ; k < questionInfos.get(i).getAnswers().size() ; k++){
                               String answerValue = questionInfos.get(i).getAnswers().get(k).getAnswersValue();
                               //不是空，且=答案值，添加答案名称
                               if(userCheckAnswers!=null && !userCheckAnswers.equals("") && userCheckAnswers.equals(answerValue)){
                                   selectAnswersInfo.setAnsnwer(questionInfos.get(i).getAnswers().get(k).getAnswersMsg());
                                   break;
                               }
                           }
                       }else{
                           String userCheckAnswers = questionInfos.get(i).getUserCheckAnswers();
                           //多选，不使用该字段
                           selectAnswersInfo.setAnsnwer("");
                           //多选，不使用该字段
                           selectAnswersInfo.setAnsnwerValue("");
                           List<UserSelectAnswersInfo.MultipleAnswers> muLtipleAnswersList = new ArrayList<>();
                           // Chosen options are collected in option order, using the same
                           // containment test as the ticks above.
                           for (int k = 0 ; k < questionInfos.get(i).getAnswers().size() ; k++){
                               //多选，userCheckAnswers为""，需名称
                               if(userCheckAnswers!=null && !userCheckAnswers.equals("") && userCheckAnswers.contains(questionInfos.get(i).getAnswers().get(k).getAnswersValue())){
                                   //选择了该答案
                                   UserSelectAnswersInfo.MultipleAnswers mA = new UserSelectAnswersInfo.MultipleAnswers();
                                   mA.setAnswer(questionInfos.get(i).getAnswers().get(k).getAnswersMsg());
                                   mA.setAnswerValue(questionInfos.get(i).getAnswers().get(k).getAnswersValue());
                                   muLtipleAnswersList.add(mA);
                               }
                           }
                           selectAnswersInfo.setMultipleAnswers(muLtipleAnswersList);
                       }
                   }else{
                       selectAnswersInfo.setMultipleAnswers(null);
                       //不使用该字段
                       selectAnswersInfo.setAnsnwer("");
                       //不使用该字段
                       selectAnswersInfo.setAnsnwerValue("");
                       selectAnswersInfo.setChange(false);
                       selectAnswersInfo.setRight(false);
                   }
                   answersInfos.add(selectAnswersInfo);
               }

               // The counter shows the 1-based position over the total; with 12 questions on the
               // first page it reads 1 and /12.
               tvCurrent.setText(""+(currentPosition+1));
               tvCount.setText("/"+questionInfos.size());

               // Pages are added in list order, which makes flipper child i the page of
               // questionInfos index i.
               for( int i = 0 ; i < questionInfos.size() ; i++){
                   QuestionInfo returnList = questionInfos.get(i);
                   View view = addQuestionView(returnList);
                   viewFlipper.addView(view);
               }
           }else{
               ToastUtil.showMsg2Bottom(this,"答案列表为空");
           }
       }else{
           ToastUtil.showMsg2Bottom(this,"答案获取错误");
       }
    }

    /**
     * Turns each row into a QuestionInfo and appends it; options stay null until showAnswers fills
     * them, and the matching option request is sent at the end.
     */
    private void showQuestions(PubDataList data) {

        if(data != null && data.getCode().equals("00")){

            LoggerUtils.i("查询答案接口");

            List<Map<String, Object>> resultList = data.getData();
            if(resultList !=null && resultList.size()>0){
                for(int i = 0; i < resultList.size(); i++){
                    QuestionInfo questionInfo = new QuestionInfo();
                    //根据题目ID查询对应所有答案
                    String questionID = (String) resultList.get(i).get("TM_ID");

                    //获取题目名
                    String questionName = (String) resultList.get(i).get("QUESTION_NAME");
                    //获取题目分类 1：单选，2：多选，3：判断题
                    int questionType = Integer.valueOf((String) resultList.get(i).get("QUESTION_TYPE"));
                    //获取题目分类名Str类型
                    String typeName = (String) resultList.get(i).get("TYPE_NAME");

                    //开始时间
                    if(!isTest && i == 0){
                        testStartTime = (String) resultList.get(i).get("SJ_START_TIME");
                        //考试时长（分钟），取整后换算成秒
                        time = (int) ((Double) resultList.get(i).get("TIMES")).doubleValue() * 60;
                        //开启倒计时逻辑
                        startTime();
                    }

                    questionInfo.setQuestionId(questionID);
                    questionInfo.setQuestion(questionName);
                    questionInfo.setType(questionType);
                    questionInfo.setTypeName(typeName);

                    questionInfo.setAnswers(null);

                    if(isTest){
                        //试题的答案
                        String answerValue = (String) resultList.get(i).get("ANSWER");
                        //人员答题选项值
                        String userCheckAnswers = (String) resultList.get(i).get("OPTION_VALUE");
                        //人员答题是否正确
                        boolean isTrue = !((String) resultList.get(i).get("IS_TRUE")).equals("0");

                        questionInfo.setUserCheckAnswers(userCheckAnswers);
                        questionInfo.setRightAnswers(answerValue);
                        questionInfo.setRight(isTrue);
                    }else{
                        questionInfo.setRightAnswers(null);
                        questionInfo.setRight(false);
                        questionInfo.setUserCheckAnswers(null);
                    }
                    questionInfos.add(questionInfo);
                }

                // Each row appended one question, so after a non-empty result this holds and the
                // option request for the current mode follows.
                if(questionInfos.size()>0){
                    if(isTest){
                        //请求答案
                        getHadTestedAnswersData();
                    }else{
                        //请求答案
                        getNoTestAnswersData();
                    }
                }

            }else{
                // Failure paths close the loading dialog here because no option request will
                // follow to close it.
                pDialog.dismiss();
                ToastUtil.showMsg2Bottom(this,"暂无题目列表");
            }
        }else {
            pDialog.dismiss();
            ToastUtil.showMsg2Bottom(this,"题目获取错误");
        }
    }

    private void initAnimator() {
        // Slot order matters: pageUp takes slots 0 and 1, pageDown takes slots 2 and 3.
        animations[0] = AnimationUtils.loadAnimation(this,R.anim.left_in);
        animations[1] = AnimationUtils.loadAnimation(this,R.anim.left_out);
        animations[2] = AnimationUtils.loadAnimation(this,R.anim.right_in);
        animations[3] = AnimationUtils.loadAnimation(this,R.anim.right_out);
    }

    private void startTime() {
        // Only starts the chain; the first tick runs one second later and each tick schedules its
        // own successor.
        handler.sendEmptyMessageDelayed(0,1000);
    }

    /**
     * Builds one flipper page; review mode fills the correct-answer panel, taking mode wires
     * option clicks that update questionInfos and answersInfos at currentPosition.
     */
    private View addQuestionView(QuestionInfo info){
        View view = View.inflate(this,R.layout.question_item_layout,null);
        TextView tvQuestionType = view.findViewById(R.id.tv_question_type);
        TextView tvQuestion = view.findViewById(R.id.tv_question);
        RecyclerView answerList = view.findViewById(R.id.answer_list);
        RelativeLayout ly = view.findViewById(R.id.answer_layout);
        TextView tvRightAnswer = view.findViewById(R.id.tv_answer);

        if(isTest){
            ly.setVisibility(View.VISIBLE);
            // For type 3 the stored right answer is an option value, so it is turned into that
            // option's text; other types show the stored value as it is.
            if(info.getType() == 3){
                for(int i = 0; i < info.getAnswers().size(); i++){
                    if(info.getRightAnswers().equals(info.getAnswers().get(i).getAnswersValue())){
                        tvRightAnswer.setText(info.getAnswers().get(i).getAnswersMsg());
                        break;
                    }
                }
            }else{
                tvRightAnswer.setText(info.getRightAnswers());
            }
        }else{
            ly.setVisibility(View.GONE);
        }
        tvQuestionType.setText("【"+info.getTypeName()+"题】");
        tvQuestion.setText(info.getQuestion());
        // Turns off vertical scrolling of the option list itself.
        answerList.setLayoutManager(new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter gets the question's own option list, so checked flags changed in the click
        // listener are the ones it draws after notifyDataSetChanged.
        AnswersAdapter adapter = new AnswersAdapter(this,info.getType(),isTest,false,info.getAnswers());
        if(isTest){
            adapter.setRight(info.isRight());
            adapter.setUserCheckAnswers(info.getUserCheckAnswers());
        }
        answerList.setAdapter(adapter);

        if(!isTest){
            //答题中点击时
            adapter.setItemClickListener(new AnswersAdapter.ItemClickListener() {
                @Override
                public void onItemClickListener(int position) {
                    // Type 2 toggles the clicked option on or off; every other type picks exactly
                    // one option.
                    if(questionInfos.get(currentPosition).getType() == 2){
                        //多选
                        //判断当前答案状态
                        if(questionInfos.get(currentPosition).getAnswers().get(position).isCehcked()){
                            //选中状态点击将其改为未选
                            questionInfos.get(currentPosition).getAnswers().get(position).setCehcked(false);
                        }else{
                            questionInfos.get(currentPosition).getAnswers().get(position).setCehcked(true);
                        }
                    }else{
                        //单选，判断，不定项
                        for(int i = 0; i < questionInfos.get(currentPosition).getAnswers().size(); i ++){
                            //选中的标记为选中，未选中的全部标记为未选中
                            if(i == position){
                                questionInfos.get(currentPosition).getAnswers().get(position).setCehcked(true);
                            }else{
                                questionInfos.get(currentPosition).getAnswers().get(i).setCehcked(false);
                            }
                        }
                    }
                    //选中状态已改变，刷新列表
                    adapter.notifyDataSetChanged();
                    LoggerUtils.i("点击了第"+(currentPosition+1)+"题，第"+(position+1)+"答案");

                    //存入数据
                    if(questionInfos.get(currentPosition).getType() == 2){
                        //多选：没有选中任何答案时视为未作答
                        UserSelectAnswersInfo selectAnswersInfo = new UserSelectAnswersInfo();
                        selectAnswersInfo.setType(questionInfos.get(currentPosition).getType());
                        selectAnswersInfo.setQuestionId(questionInfos.get(currentPosition).getQuestionId());
                        selectAnswersInfo.setAnsnwer("");
                        List<UserSelectAnswersInfo.MultipleAnswers> muLtipleAnswersList = new ArrayList<>();
                        List<QuestionInfo.Answers> answersList = questionInfos.get(currentPosition).getAnswers();
                        for(int i = 0; i < answersList.size(); i++){
                            if(answersList.get(i).isCehcked()){
                                //选择了
                                UserSelectAnswersInfo.MultipleAnswers mA = new UserSelectAnswersInfo.MultipleAnswers();
                                mA.setAnswer(answersList.get(i).getAnswersMsg());
                                mA.setAnswerValue(answersList.get(i).getAnswersValue());
                                muLtipleAnswersList.add(mA);
                            }
                        }
                        // An empty selection marks the question unanswered again, so unticking
                        // every option blocks submission.
                        if(muLtipleAnswersList.size()>0){
                            selectAnswersInfo.setChange(true);
                        }else{
                            selectAnswersInfo.setChange(false);
                        }
                        selectAnswersInfo.setMultipleAnswers(muLtipleAnswersList);
                        // set, not add, replaces the entry showAnswers created at this index, so
                        // the list keeps one entry per question.
                        answersInfos.set(currentPosition,selectAnswersInfo);
                    }else{
                        //单选或判断
                        UserSelectAnswersInfo selectAnswersInfo = new UserSelectAnswersInfo();
                        selectAnswersInfo.setType(questionInfos.get(currentPosition).getType());
                        selectAnswersInfo.setQuestionId(questionInfos.get(currentPosition).getQuestionId());
                        // A single-choice click always leaves one option picked, so the question
                        // always counts as answered afterwards.
                        selectAnswersInfo.setChange(true);
                        selectAnswersInfo.setAnsnwer(
                                questionInfos.get(currentPosition).getAnswers().get(position).getAnswersMsg()
                        );
                        selectAnswersInfo.setAnsnwerValue(
                                questionInfos.get(currentPosition).getAnswers().get(position).getAnswersValue()
                        );
                        selectAnswersInfo.setMultipleAnswers(null);
                        answersInfos.set(currentPosition,selectAnswersInfo);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.up:
                //上一题
                pageUp();
                break;
            case R.id.down:
                //下一题
                pageDown();
                break;
            case R.id.answers_card:
                //打开答题卡
                answerDialog();
                break;
            case R.id.commit:
                // The commit button opens the answer card in review mode and the submit prompt
                // when taking the paper.
                if(isTest){
                    //打开答题卡
                    answerDialog();
                }else{
                    //如果答题全部完成才会提交
                    //检查答案完整性
                    showCommitDialog();
                }
                break;
        }
    }

    private void showCommitDialog() {
        // Confirming calls commit(), whose own check may still refuse with a toast when any
        // question is unanswered; the prompt closes either way.
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                .setTitle("提交提示")
                .setMessage("是否立即提交答案？")
                .setPositiveButton("提交答案", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commit();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    private void pageUp() {

        //返回当前position，0开始
        int position = viewFlipper.getDisplayedChild();
        LoggerUtils.i(" 当前位置="+position);
        // On the first page it only toasts and stops any automatic flipping, leaving position and
        // counter unchanged.
        if(position == 0){
            ToastUtil.showMsg2Bottom(this,"已是第一题");
            viewFlipper.stopFlipping();
        }else{
            currentPosition--;
            viewFlipper.setInAnimation(animations[0]);
            viewFlipper.setOutAnimation(animations[1]);
            viewFlipper.showPrevious();
            tvCurrent.setText(""+(currentPosition+1));
        }
    }

    private void pageDown() {

        //返回当前position，0开始
        int position = viewFlipper.getDisplayedChild();
        LoggerUtils.i(" 当前位置="+position);
        // The last index is size minus 1; with 12 questions, child 11 stops forward paging.
        if(position == questionInfos.size()-1){
            ToastUtil.showMsg2Bottom(this,"已是最后一题");
            viewFlipper.stopFlipping();
        }else{
            currentPosition++;
            viewFlipper.setInAnimation(animations[2]);
            viewFlipper.setOutAnimation(animations[3]);
            viewFlipper.showNext();
            tvCurrent.setText(""+(currentPosition+1));
        }
    }

    /**
     * Shows the answer card as three four-column grids for question types 1, 2 and 3; tapping a
     * cell jumps the flipper to that question and closes the card.
     */
    private void answerDialog() {

        // answersInfos stays empty until showAnswers succeeds, so the card cannot open before
        // loading finishes.
        if(answersInfos.size()>0){
            dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            // The card layout replaces the window content after show(), and the views below are
            // looked up in that layout.
            dialog.getWindow().setContentView(R.layout.answers_card_dialog);
            TextView title1 = dialog.findViewById(R.id.title1);
            Button commit = dialog.findViewById(R.id.commit);
            RecyclerView list1 = dialog.findViewById(R.id.list_1);
            TextView title2 = dialog.findViewById(R.id.title2);
            RecyclerView list2 = dialog.findViewById(R.id.list_2);
            TextView title3 = dialog.findViewById(R.id.title3);
            RecyclerView list3 = dialog.findViewById(R.id.list_3);

            //只关注题目类型
            List<UserSelectAnswersInfo> answers1 = new ArrayList<>();
            List<UserSelectAnswersInfo> answers2 = new ArrayList<>();
            List<UserSelectAnswersInfo> answers3 = new ArrayList<>();

            if(isTest){
                commit.setText("关闭");
                // Review cells carry only the right or wrong flag; in taking mode the live
                // answersInfos entries are passed, so cells reflect the latest clicks.
                for(int i = 0; i < questionInfos.size(); i++){
                    UserSelectAnswersInfo answersInfo = new UserSelectAnswersInfo();
                    answersInfo.setRight(questionInfos.get(i).isRight());
                    // Types outside 1 to 3 get no cell in any grid.
                    switch (questionInfos.get(i).getType()){
                        case 1:
                            answers1.add(answersInfo);
                            break;
                        case 2:
                            answers2.add(answersInfo);
                            break;
                        case 3:
                            answers3.add(answersInfo);
                            break;
                    }
                }
            }else{
                commit.setText("提交问卷");
                //将不同类型题目分类起来
                //根据类型添加入列表
                for(int i = 0; i < answersInfos.size(); i++){
                    switch (answersInfos.get(i).getType()){
                        case 1:
                            answers1.add(answersInfos.get(i));
                            break;
                        case 2:
                            answers2.add(answersInfos.get(i));
                            break;
                        case 3:
                            answers3.add(answersInfos.get(i));
                            break;
                    }
                }
            }

            //判断是否需要隐藏某些布局
            if(answers1.size()==0){
                title1.setVisibility(View.GONE);
                list1.setVisibility(View.GONE);
            }else{
                title1.setVisibility(View.VISIBLE);
                list1.setVisibility(View.VISIBLE);
            }
            if(answers2.size()==0){
                title2.setVisibility(View.GONE);
                list2.setVisibility(View.GONE);
            }else{
                title2.setVisibility(View.VISIBLE);
                list2.setVisibility(View.VISIBLE);
            }
            if(answers3.size()==0){
                title3.setVisibility(View.GONE);
                list3.setVisibility(View.GONE);
            }else{
                title3.setVisibility(View.VISIBLE);
                list3.setVisibility(View.VISIBLE);
            }

            // Each adapter gets the index its grid starts at: with 5 type-1 and 3 type-2
            // questions, the grids start at 0, 5 and 8.
            final AnswersCardAdapter adapter1 = new AnswersCardAdapter(this,0,isTest,answers1);
            final AnswersCardAdapter adapter2 = new AnswersCardAdapter(this,answers1.size(),isTest,answers2);
            final AnswersCardAdapter adapter3 = new AnswersCardAdapter(this,answers1.size()+answers2.size(),isTest,answers3);

            list1.addItemDecoration(new RecycleGridDivider(10));
            list2.addItemDecoration(new RecycleGridDivider(10));
            list3.addItemDecoration(new RecycleGridDivider(10));
            list1.setLayoutManager(new GridLayoutManager(this,4));
            list2.setLayoutManager(new GridLayoutManager(this,4));
            list3.setLayoutManager(new GridLayoutManager(this,4));
            list1.setAdapter(adapter1);
            list2.setAdapter(adapter2);
            list3.setAdapter(adapter3);

            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In taking mode the card stays open while submitting; the submit reply in
                    // case 3 closes it.
                    if(isTest){
                        //关闭弹框
                        dialog.dismiss();
                    }else{
                        //提交问卷
                        commit();
                    }
                }
            });

            adapter1.setItemClickListener(new AnswersCardAdapter.ItemClickListener() {
                @Override
                public void onItemClickListener(int position) {
                    currentPosition = position;
                    viewFlipper.setDisplayedChild(currentPosition);
                    tvCurrent.setText(""+(currentPosition+1));
                    dialog.dismiss();
                }
            });
            adapter2.setItemClickListener(new AnswersCardAdapter.ItemClickListener() {
                @Override
                public void onItemClickListener(int position) {
                    // Cell position plus the counts before it gives the flipper index; with 5
                    // type-1 questions, cell 2 of the second grid opens child 7, which is that
                    // question when loaded questions come grouped by type in the order 1, 2, 3.
                    currentPosition = position+answers1.size();
                    viewFlipper.setDisplayedChild(currentPosition);
                    tvCurrent.setText(""+(currentPosition+1));
                    dialog.dismiss();
                }
            });
            adapter3.setItemClickListener(new AnswersCardAdapter.ItemClickListener() {
                @Override
                public void onItemClickListener(int position) {
                    currentPosition = position+answers1.size()+answers2.size();
                    viewFlipper.setDisplayedChild(currentPosition);
                    tvCurrent.setText(""+(currentPosition+1));
                    dialog.dismiss();
                }
            });

            // The card window is sized to 80 percent of the screen each way; a 1080 by 1920
            // display gives 864 by 1536 pixels.
            Window window = this.dialog.getWindow();
            window.setBackgroundDrawableResource(R.drawable.dialog_bg);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.dialog_style);
            WindowManager windowManager = getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (screenWidth*0.8);
            lp.height = (int) (screenHeight*0.8);
            window.setAttributes(lp);
        }else{
            ToastUtil.showMsg2Bottom(this,"没有找到题目列表~~~");
        }
    }

    /**
     * Submits only when every answersInfos entry is answered. It also runs on timeout and from the
     * back-key dialog, with the same rule, and reuses the progress dialog created during loading.
     * Returns whether the answers were sent.
     */
    private boolean commit() {

        //判断是否完成所有答案，没有题目时视为未完成
        boolean isSuccess = false;
        // isSuccess ends true only when the loop reaches the end without meeting an unanswered
        // entry.
        for (int i = 0; i < answersInfos.size(); i++) {
            if(!answersInfos.get(i).isChange()){
                isSuccess = false;
                break;
            }
            isSuccess = true;
        }
        if(isSuccess){
            pDialog.setTitle("提交中...");
            pDialog.show();
            List<Map> list2 = new ArrayList<>();
            for(int i = 0 ; i < answersInfos.size() ; i++){
                Map map = new HashMap();
                //QUESTION_ID
                map.put("para1",answersInfos.get(i).getQuestionId());
                //QUESTION_TYPE
                int questionType = answersInfos.get(i).getType();
                map.put("para2",String.valueOf(questionType));
                // Multiple-choice values are joined with commas in option order, so chosen values
                // A and C send "A,C"; other types send their single stored value.
                StringBuffer answerStr = new StringBuffer();
                if(questionType == 2){
                    List<UserSelectAnswersInfo.MultipleAnswers> answersList = answersInfos.get(i).getMultipleAnswers();
                    if(answersList != null && answersList.size()>0){
                        for(int k = 0; k < answersList.size(); k++){
                            answerStr.append(answersList.get(k).getAnswerValue());
                            if(k < answersList.size()-1){
                                answerStr.append(",");
                            }
                        }
                    }else{
                        answerStr.append("");
                    }
                }else{
                    answerStr.append(answersInfos.get(i).getAnsnwerValue());
                }
                //ANSWER_VALUE
                map.put("para3",answerStr.toString());
                list2.add(map);
            }
            // The request holds user, paper, start time and the per-question list under DATAS;
            // code 3 routes the reply to the submit result case.
            Map map1 = new HashMap();
            map1.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
            map1.put("QID",id);
            map1.put("QSTART_TIME",testStartTime);
            map1.put("DATAS",list2);
            PubCommonServiceImpl pubCommonService = new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);
            pubCommonService.loadData(map1,"SF_LHC_EXAM_CLIENT_PKS.ADD_PAPER",handler,3);
        }else{
            ToastUtil.showMsg2Bottom(QuestionActivity.this,"请全部做完题目再提交答案!");
        }
        // The countdown uses this result: false makes it show the not-submitted dialog at once
        // instead of waiting for a reply.
        return isSuccess;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按了返回键
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(isTest){
                this.finish();
            }else{
                //退出页面前，提示内容，或直接提交
                commitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void commitDialog(){
        // Cancel keeps the exam and countdown running; submit calls commit() and closes this
        // prompt whatever commit() decides; leave closes the screen without sending answers, and
        // onDestroy then stops the timer.
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this)
                .setTitle("退出提示")
                .setMessage("您还没有提交答案，是否退出当前页面？")
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("提交答案", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //确认提交
                        commit();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("退出页面", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QuestionActivity.this.finish();
                    }
                }).create();
        alertDialog.show();
    }
}
