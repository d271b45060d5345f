/*
 * Runs a questionnaire screen: it asks a remote service for the paper's questions and options,
 * shows one question per page in a ViewFlipper, records each choice, and submits all answers once
 * every question has one. Network results come back as Handler messages: what 1 builds the pages
 * and what 2 handles the submit result. The questionInfos list and the answersInfos list share the
 * same index, and currentPosition selects the entry in both that belongs to the visible page.
 * Navigation buttons, the answer-card dialog, the back key and the commit button all lead to the
 * same commit() check.
 */
package net.welvalix.sifa.aclient.ui.psychology.ui.prisoner;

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
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.psychology.event.QuestionEvent;
import net.welvalix.sifa.aclient.ui.question.adapter.AnswersAdapter;
import net.welvalix.sifa.aclient.ui.question.adapter.AnswersCardAdapter;
import net.welvalix.sifa.aclient.ui.question.bean.QuestionInfo;
import net.welvalix.sifa.aclient.ui.question.bean.UserSelectAnswersInfo;
import net.welvalix.sifa.aclient.ui.question.view.RecycleGridDivider;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled once by showQuestion; entry i backs ViewFlipper child i.
     */
    private List<QuestionInfo> questionInfos = new ArrayList<>();//题目列表

    /**
     * Entry i stays aligned with questionInfos entry i; commit() sends these entries in order and
     * requires each to have its change flag set.
     */
    private List<UserSelectAnswersInfo> answersInfos = new ArrayList<>();//已选答案列表

    private String id;//考试或练习ID
    private String title;
    /**
     * Picks between the review layout (correct answer shown, clicks off, card shows right/wrong)
     * and the answering layout; nothing in this class assigns it.
     */
    private boolean isTest;

    private TextView activityTitle, tv1, tvCurrent, tvCount, tvTime, commit;//title、计时器、当前题目/题目总数、提交按钮
    private RelativeLayout answersCard;
    private TextView up, down;//上一页下一页
    private ViewFlipper viewFlipper;


    /**
     * Mirrors viewFlipper.getDisplayedChild(); every navigation path updates both, because option
     * clicks use this index, not the page that was clicked.
     */
    private int currentPosition = 0;//当前viewFlipper的页数
    /**
     * Index 0 and 1 hold the pair for going back, 2 and 3 the pair for going forward; see
     * initAnimator.
     */
    private Animation animations[] = new Animation[4];
    private AlertDialog dialog;
    private Handler mHandler;

    /**
     * Taken from the first question row and sent back unchanged as QSTART_TIME on submit.
     */
    private String testStartTime;//开始时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        // Views must be bound before the handler can fill them, and the handler must exist before
        // getQuestion hands it to the service.
        initView();
        initHandler();
        getQuestion();
        initListener();
        initAnimator();

    }

    private void initView() {
        activityTitle = findViewById(R.id.activity_title);
        activityTitle.setText(title);
        tv1 = findViewById(R.id.tv1);
        tvCurrent = findViewById(R.id.tv_current);
        tvCount = findViewById(R.id.tv_count);
        tvTime = findViewById(R.id.time);
        up = findViewById(R.id.up);
        down = findViewById(R.id.down);
        answersCard = findViewById(R.id.answers_card);
        viewFlipper = findViewById(R.id.viewFlipper);
        commit = findViewById(R.id.commit);
        commit.setText("提交答案");
        tv1.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
    }

    /**
     * The Handler is built on the UI thread in onCreate, so handleMessage runs there and may touch
     * views directly.
     */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                PubData pubData = (PubData) msg.obj;
                switch (msg.what) {
                    case 1:
                        //获取题目列表
                        if (pubData != null && pubData.getCode().equals("00")) {
                            //解析获得到的数据
                            showQuestion(pubData);
                        } else {
                            ToastUtil.showMsg2Bottom(QuestionActivity.this, pubData != null ? pubData.getMsg() : "获取题目失败");
                        }
                        break;
                    case 2:
                        //提交答案
                        if (pubData != null && pubData.getCode().equals("00")) {
                            Map<String, Object> data = pubData.getData();
                            if (data != null) {
                                String out_code = (String) data.get("OUT_CODE");
                                // Success needs both code "00" and OUT_CODE "01"; then a
                                // QuestionEvent(true) is posted on the default EventBus before the
                                // screen closes.
                                if (out_code.equals("01")) {
                                    ToastUtil.showMsg2Bottom(QuestionActivity.this, "答案提交成功");
                                    EventBus.getDefault().post(new QuestionEvent(true));
                                    QuestionActivity.this.finish();
                                } else {
                                    ToastUtil.showMsg2Bottom(QuestionActivity.this, "答案提交失败");
                                }
                            } else {
                                ToastUtil.showMsg2Bottom(QuestionActivity.this, "答案提交失败");
                            }
                        } else {
                            ToastUtil.showMsg2Bottom(QuestionActivity.this, pubData != null ? pubData.getMsg() : "答案提交失败");
                        }
                        break;
                }
            }
        };
    }

    /**
     * Joins the two result lists by TM_ID: LIST1 gives one row per question and LIST2 gives every
     * option row. For each question all of LIST2 is scanned, so a question with TM_ID "A" gets
     * every option row whose TM_ID is "A", in LIST2 order. Each question also gets a blank answer
     * entry at the same index. If either list is null or empty, no page is built and a toast is
     * shown.
     */
    private void showQuestion(PubData pubData) {
        List<Map<String, Object>> list1 = (List<Map<String, Object>>) pubData.getData().get("LIST1");//题目
        List<Map<String, Object>> list2 = (List<Map<String, Object>>) pubData.getData().get("LIST2");//答案

        if (list1 != null && list2 != null && list1.size() > 0 && list2.size() > 0) {
            for (int i = 0; i < list1.size(); i++) {
                String tMId = (String) list1.get(i).get("TM_ID");
                String qName = (String) list1.get(i).get("QUESTION_NAME");
                // QUESTION_TYPE arrives as a string and is parsed here; a non-numeric value throws
                // NumberFormatException. Type 2 is handled as multiple choice elsewhere; every
                // other value is handled as single choice.
                int qType = Integer.valueOf((String) list1.get(i).get("QUESTION_TYPE")).intValue();
                if (i == 0) {
                    testStartTime = (String) list1.get(i).get("SJ_START_TIME");//获取第一个题目的开始时间
                }
                List<QuestionInfo.Answers> answersList = new ArrayList<>();
                for (int j = 0; j < list2.size(); j++) {
                    if (tMId.equals(list2.get(j).get("TM_ID"))) {
                        String optionName = (String) list2.get(j).get("OPTION_NAME");
                        String optionValue = (String) list2.get(j).get("OPTION_VALUE");
                        QuestionInfo.Answers answers = new QuestionInfo.Answers();
                        answers.setAnswersMsg(optionName);
                        answers.setAnswersValue(optionValue);
                        answers.setCehcked(false);
                        answersList.add(answers);
                    }
                }

                QuestionInfo questionInfo = new QuestionInfo();
                questionInfo.setQuestionId(tMId);
                questionInfo.setQuestion(qName);
                questionInfo.setType(qType);
                // The type label is the same fixed text for every question, whatever its type.
                questionInfo.setTypeName("单选题");
                questionInfo.setAnswers(answersList);
                questionInfos.add(questionInfo);

                //初始化第i题的已选答案列表
                UserSelectAnswersInfo answersInfo = new UserSelectAnswersInfo();
                answersInfo.setQuestionId(questionInfos.get(i).getQuestionId());
                answersInfo.setType(questionInfos.get(i).getType());
                answersInfo.setMultipleAnswers(null);
                answersInfo.setAnsnwer("");
                answersInfo.setAnsnwerValue("");
                answersInfo.setChange(false);
                answersInfo.setRight(false);

                answersInfos.add(answersInfo);

            }

            // Shows "1" over "/N" for N questions, since currentPosition is still 0 when the pages
            // are first built.
            tvCurrent.setText("" + (currentPosition + 1));
            tvCount.setText("/" + questionInfos.size());

            // Pages are added in list order, so flipper child i shows questionInfos entry i.
            for (int i = 0; i < questionInfos.size(); i++) {
                QuestionInfo questionInfo = questionInfos.get(i);
                viewFlipper.addView(addQuestionView(questionInfo));
            }


        } else {
            ToastUtil.showMsg2Bottom(QuestionActivity.this, "未找到题目");
        }
    }

    /**
     * 添加题目视图
     */
    private View addQuestionView(QuestionInfo info) {
        View view = View.inflate(this, R.layout.question_item_layout, null);
        TextView tvType = view.findViewById(R.id.tv_question_type);
        TextView tvQuestion = view.findViewById(R.id.tv_question);
        RecyclerView answerList = view.findViewById(R.id.answer_list);
        RelativeLayout answerLayout = view.findViewById(R.id.answer_layout);
        TextView tvAnswer = view.findViewById(R.id.tv_answer);
        if (isTest) {
            answerLayout.setVisibility(View.VISIBLE);
            // For type 3 the stored right answer is an option value, so the matching option's text
            // is shown; the first match wins and nothing is set if none matches. Other types show
            // the stored text as it is.
            if (info.getType() == 3) {
                for (int i = 0; i < info.getAnswers().size(); i++) {
                    if (info.getRightAnswers().equals(info.getAnswers().get(i).getAnswersValue())) {
                        tvAnswer.setText(info.getAnswers().get(i).getAnswersMsg());
                        break;
                    }
                }
            } else {
                tvAnswer.setText(info.getRightAnswers());
            }
        } else {
            answerLayout.setVisibility(View.GONE);
        }

        tvType.setText("【" + info.getTypeName() + "】");
        tvQuestion.setText(info.getQuestion());

        answerList.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;//禁止列表自身纵向滚动
            }
        });

        // The adapter gets the same Answers list held by questionInfos, so toggling checked flags
        // below changes what it draws after notifyDataSetChanged.
        AnswersAdapter adapter = new AnswersAdapter(QuestionActivity.this, info.getType(), isTest, true, info.getAnswers());
        if (isTest) {
            adapter.setRight(info.isRight());
            adapter.setUserCheckAnswers(info.getUserCheckAnswers());
        }
        answerList.setAdapter(adapter);
        if (!isTest) {
            adapter.setItemClickListener(new AnswersAdapter.ItemClickListener() {
                @Override
                public void onItemClickListener(int selectPosition) {
                    // The click is applied to questionInfos.get(currentPosition); this is the
                    // tapped page because only the displayed child can receive clicks and
                    // currentPosition tracks it.
                    if (questionInfos.get(currentPosition).getType() == 2) {
                        //多选
                        if (questionInfos.get(currentPosition).getAnswers().get(selectPosition).isCehcked()) {
                            //如果已选择，则取消选择
                            questionInfos.get(currentPosition).getAnswers().get(selectPosition).setCehcked(false);
                        } else {
                            //如果未选择，则选择
                            questionInfos.get(currentPosition).getAnswers().get(selectPosition).setCehcked(true);
                        }
                    } else {
                        //单选
                        for (int i = 0; i < questionInfos.get(currentPosition).getAnswers().size(); i++) {
                            // Single choice: the tapped option is checked and all others are
                            // cleared, so at most one option is checked. Example: with four
                            // options, tapping index 2 leaves only index 2 checked.
                            if (i == selectPosition) {
                                //选中当前项
                                questionInfos.get(currentPosition).getAnswers().get(selectPosition).setCehcked(true);
                            } else {
                                //其余取消选中效果
                                questionInfos.get(currentPosition).getAnswers().get(i).setCehcked(false);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    LoggerUtils.i("点击了第" + (currentPosition + 1) + "题，第" + (selectPosition + 1) + "答案");

                    // A new answer entry is built on each click and replaces the old one at
                    // currentPosition, so the stored answer always matches the current checked
                    // flags.
                    if (questionInfos.get(currentPosition).getType() == 2) {
                        //多选
                        UserSelectAnswersInfo info = new UserSelectAnswersInfo();
                        info.setType(questionInfos.get(currentPosition).getType());
                        info.setQuestionId(questionInfos.get(currentPosition).getQuestionId());
                        info.setAnsnwer("");
                        List<UserSelectAnswersInfo.MultipleAnswers> multipleAnswersList = new ArrayList<>();
                        List<String> values = new ArrayList<>();

                        List<QuestionInfo.Answers> answersList = questionInfos.get(currentPosition).getAnswers();
                        for (int i = 0; i < answersList.size(); i++) {
                            if (answersList.get(i).isCehcked()) {
                                UserSelectAnswersInfo.MultipleAnswers answer = new UserSelectAnswersInfo.MultipleAnswers();
                                answer.setAnswer(answersList.get(i).getAnswersMsg());
                                answer.setAnswerValue(answersList.get(i).getAnswersValue());
                                multipleAnswersList.add(answer);
                                values.add(answer.getAnswerValue());
                            }
                        }

                        // Unchecking the last selected option sets change back to false, which
                        // makes commit() treat this question as unanswered again.
                        if (multipleAnswersList.size() > 0) {
                            //说明被选过的
                            info.setChange(true);
                        } else {
                            info.setChange(false);
                        }

                        info.setMultipleAnswers(multipleAnswersList);
                        // The checked values, comma-joined in option order ("1,3"), are what commit() sends.
                        info.setAnsnwerValue(android.text.TextUtils.join(",", values));
                        answersInfos.set(currentPosition, info);//设置做过的答案
                    } else {
                        //单选
                        UserSelectAnswersInfo info = new UserSelectAnswersInfo();
                        info.setType(questionInfos.get(currentPosition).getType());
                        info.setQuestionId(questionInfos.get(currentPosition).getQuestionId());
                        // A single-choice click always marks the question answered, with the
                        // option's text and value taken from the tapped position.
                        info.setChange(true);
                        info.setAnsnwer(questionInfos.get(currentPosition).getAnswers().get(selectPosition).getAnswersMsg());
                        info.setAnsnwerValue(questionInfos.get(currentPosition).getAnswers().get(selectPosition).getAnswersValue());
                        info.setMultipleAnswers(null);
                        answersInfos.set(currentPosition, info);//设置做过的答案
                    }
                }
            });
        }

        return view;
    }

    /**
     * Requests the paper for the current user and the QID from the intent; the reply is posted to
     * mHandler with what 1 and handled by showQuestion.
     */
    private void getQuestion() {
        Map map = new HashMap();
        map.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        map.put("QID", id);
        new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(map, "SF_LHC_EXAM_CLIENT_PKS.QUERY_XL_PAPER_LIST", mHandler, 1);

    }

    private void initListener() {
        up.setOnClickListener(this);
        down.setOnClickListener(this);
        answersCard.setOnClickListener(this);
        commit.setOnClickListener(this);
    }


    /**
     * Going back slides in from the left (indexes 0 and 1); going forward uses the right-side pair
     * (indexes 2 and 3); pageUp and pageDown set the pair before each flip.
     */
    private void initAnimator() {
        animations[0] = AnimationUtils.loadAnimation(this, R.anim.left_in);
        animations[1] = AnimationUtils.loadAnimation(this, R.anim.left_out);
        animations[2] = AnimationUtils.loadAnimation(this, R.anim.right_in);
        animations[3] = AnimationUtils.loadAnimation(this, R.anim.right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up:
                //上一题
                pageUp();
                break;
            case R.id.down:
                //下一题
                pageDown();
                break;
            case R.id.answers_card:
                //答题卡
                answerDialog();
                break;
            case R.id.commit:
                //提交答案
                showCommitDialog();
                break;
        }
    }

    /**
     * 提交答案提示框
     */
    private void showCommitDialog() {
        // Confirms before calling commit(); commit() checks completeness again, so confirming may
        // only produce the "finish all questions" toast.
        new android.app.AlertDialog.Builder(this)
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
                .create()
                .show();

    }

    /**
     * Moves one page back unless the first page is shown. currentPosition is decremented before
     * the flip so the counter and later option clicks match the new page. Example: going back from
     * the third page makes currentPosition 1 and the counter "2".
     */
    private void pageUp() {
        int position = viewFlipper.getDisplayedChild();
        LoggerUtils.i("当前位置=" + position);
        if (position == 0) {
            //第一页
            ToastUtil.showMsg2Bottom(QuestionActivity.this, "已是第一题");
            viewFlipper.stopFlipping();
        } else {
            //动画
            currentPosition--;
            viewFlipper.setInAnimation(animations[0]);
            viewFlipper.setOutAnimation(animations[1]);
            viewFlipper.showPrevious();
            tvCurrent.setText("" + (currentPosition + 1));
        }
    }

    private void pageDown() {
        // The last page is at index size - 1; e.g. with 10 questions, index 9 stops forward
        // movement with a toast.
        if (viewFlipper.getDisplayedChild() == questionInfos.size() - 1) {
            //末尾页
            ToastUtil.showMsg2Bottom(QuestionActivity.this, "已是最后一题");
            viewFlipper.stopFlipping();
        } else {
            //动画
            currentPosition++;
            viewFlipper.setInAnimation(animations[2]);
            viewFlipper.setOutAnimation(animations[3]);
            viewFlipper.showNext();
            tvCurrent.setText("" + (currentPosition + 1));
        }
    }

    /**
     * 弹出答题卡对话框
     */
    private void answerDialog() {
        //弹出答题卡对话框前，先将当前的选项内容转换成list
        if (answersInfos.size() > 0) {
            dialog = new AlertDialog.Builder(QuestionActivity.this).create();
            dialog.show();
            // The custom layout is set after show() so it replaces the content the AlertDialog
            // installs when shown; the findViewById calls below depend on this order.
            dialog.getWindow().setContentView(R.layout.answers_card_dialog);

            TextView title1 = dialog.findViewById(R.id.title1);
            Button btnCommit = dialog.findViewById(R.id.commit);
            RecyclerView rv1 = dialog.findViewById(R.id.list_1);
            TextView title2 = dialog.findViewById(R.id.title2);
            RecyclerView rv2 = dialog.findViewById(R.id.list_2);
            TextView title3 = dialog.findViewById(R.id.title3);
            RecyclerView rv3 = dialog.findViewById(R.id.list_3);

            List<UserSelectAnswersInfo> list1 = new ArrayList<>();
            List<UserSelectAnswersInfo> list2 = new ArrayList<>();
            List<UserSelectAnswersInfo> list3 = new ArrayList<>();

            // Review mode fills the grid with fresh entries that carry only the right/wrong flag.
            // Answering mode passes the live answer entries, so each cell reflects that question's
            // current change state.
            if (isTest) {
                //答题卡模式，只显示对错
                btnCommit.setText("关闭");
                for (int i = 0; i < questionInfos.size(); i++) {
                    UserSelectAnswersInfo userSelectAnswersInfo = new UserSelectAnswersInfo();
                    userSelectAnswersInfo.setRight(questionInfos.get(i).isRight());
                    list1.add(userSelectAnswersInfo);
                }

            } else {
                //答题状态下，显示已选答案
                btnCommit.setText("提交问卷");
                for (int i = 0; i < answersInfos.size(); i++) {
                    list1.add(answersInfos.get(i));
                }
            }

            title1.setVisibility(View.VISIBLE);
            rv1.setVisibility(View.VISIBLE);
            title2.setVisibility(View.GONE);
            rv2.setVisibility(View.GONE);
            title3.setVisibility(View.GONE);
            rv3.setVisibility(View.GONE);

            AnswersCardAdapter adapter1 = new AnswersCardAdapter(QuestionActivity.this, 0, isTest, list1);
            rv1.addItemDecoration(new RecycleGridDivider(10));
            rv1.setLayoutManager(new GridLayoutManager(QuestionActivity.this, 4));
            rv1.setAdapter(adapter1);

            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In answering mode the dialog stays open while commit() runs; on success the
                    // activity finishes, otherwise a toast explains why.
                    if (isTest) {
                        dialog.dismiss();
                    } else {
                        commit();
                    }
                }
            });

            adapter1.setItemClickListener(new AnswersCardAdapter.ItemClickListener() {
                @Override
                public void onItemClickListener(int position) {
                    // Jumping by index keeps currentPosition, the flipper and the counter in step,
                    // as the page buttons do.
                    currentPosition = position;
                    viewFlipper.setDisplayedChild(currentPosition);
                    tvCurrent.setText("" + (currentPosition + 1));
                    dialog.dismiss();
                }
            });


            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.drawable.dialog_bg);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.dialog_style);//设置动画
            WindowManager wm = this.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog takes 80% of each screen dimension, truncated; e.g. a 1080x1920 display
            // gives an 864x1536 window.
            params.width = (int) (width * 0.8);
            params.height = (int) (height * 0.8);
            window.setAttributes(params);
        } else {
            ToastUtil.showMsg2Bottom(QuestionActivity.this, "没有找到题目列表~~~");
        }
    }

    /**
     * Submits only when every answer entry has change set. The first unanswered entry stops the
     * scan. Example: flags true, false, true stop at index 1 and show the toast. An empty list
     * also leaves isLegal false, so nothing is sent. Each entry becomes a map of question id, type
     * and answer value; the reply comes back to mHandler as what 2.
     */
    private void commit() {
        //提交答案
        boolean isLegal = false;//判断提交答案是否合法
        for (int i = 0; i < answersInfos.size(); i++) {
            if (answersInfos.get(i).isChange()) {
                //表示该题目已被选择，继续判断下一个
                isLegal = true;
            } else {
                isLegal = false;
                break;
            }
        }
        if (isLegal) {
            //正常提交
            List<Map<String, Object>> postList = new ArrayList<>();
            for (int i = 0; i < answersInfos.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("para1", answersInfos.get(i).getQuestionId());
                // The numeric question type is sent as a string, matching the string form it
                // arrived in.
                map.put("para2", String.valueOf(answersInfos.get(i).getType()));
                // The chosen value; for multiple choice the comma-joined checked values.
                map.put("para3", new StringBuffer().append(answersInfos.get(i).getAnsnwerValue()).toString());
                postList.add(map);
            }
            Map map = new HashMap();
            map.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
            map.put("QID", id);
            map.put("QSTART_TIME", testStartTime);
            map.put("DATAS", postList);
            // The wrapper map carries user id, paper id, the start time from the first question,
            // and the per-question list in question order.
            new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(map, "SF_LHC_EXAM_CLIENT_PKS.ADD_XL_PAPER", mHandler, 2);
        } else {
            ToastUtil.showMsg2Bottom(QuestionActivity.this, "请全部做完题目再提交答案!");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only through finish() in
        // review mode or through the dialog buttons in answering mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTest) {
                finish();
            } else {
                //后退时提示提交答案
                commitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 提交答案提示对话框
     */
    private void commitDialog() {
        // Offers three ways out: stay (neutral), try to submit through the same completeness check
        // (positive), or leave without submitting (negative).
        new android.app.AlertDialog.Builder(QuestionActivity.this)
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
                        commit();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("退出页面", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QuestionActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

}
