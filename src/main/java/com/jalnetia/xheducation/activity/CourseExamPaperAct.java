/*
 * Runs a timed course exam. loadData reads the course and user identifiers and calls getPaper,
 * which posts them to the exam service and hands a reply with Code "0" to initPaper. initPaper
 * builds one ViewPager page per question, then a final scantron (answer sheet) page. It also fills
 * three structures that follow question order: resultsList for the chosen letters, topictypeMap
 * for each question's type, and scantronData, grouped by question type, for the answer sheet.
 * Option clicks update all three and then turn the page, except for multiple-choice questions;
 * submitAnswer serializes submitBean, posts it, and on success opens CourseExamResultAct with the
 * score.
 */
package com.jalnetia.xheducation.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.toolsfinal.CountDownTimer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.adapter.CantronAdapter;
import com.jalnetia.xheducation.adapter.ExamOptionAdapter;
import com.jalnetia.xheducation.adapter.ExamPaperAdapter;
import com.jalnetia.xheducation.base.BaseAct;
import com.jalnetia.xheducation.bean.ExamPaperBean;
import com.jalnetia.xheducation.bean.SubCourseExamAnswerBean;
import com.jalnetia.xheducation.utils.MD5Utils;
import com.jalnetia.xheducation.utils.NetUtils;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CourseExamPaperAct extends BaseAct implements View.OnClickListener,ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private TextView timeTV;
    private TextView currentItemTV;
    private ImageButton leftIB;
    private ImageButton rightIB;
    private Button submitBtn;
    private TextView questiontypeTV;
    private TextView titleTV;
    private TextView persionInfo;
    private String CourseID;
    private MaterialDialog materialDialog;


    /**
     * Question groups from the paper, one per topic type; smallQuestions holds the group that
     * initPaper is currently building pages for.
     */
    private List<ExamPaperBean.PaperQuestionListEntity> bigQuestions;
    private List<ExamPaperBean.PaperQuestionListEntity.QuestionsListEntity> smallQuestions;

    private List<View> views;
    private ExamPaperAdapter examAdapter;
    /**
     * Maps each question's global index, which equals its page index, to its TopicType string, so
     * the option click listener knows which scantron group to update.
     */
    private Map<Integer, String> topictypeMap;
    private String UserID;
    private String UnionID;
    private String YearNum;

    private final String TAG = "ExamPaperAct";
    private SubCourseExamAnswerBean submitBean;
    /**
     * Holds one entry per question in page order, so page n's answer is entry n; submitBean is
     * given this same list, so edits here are what gets submitted.
     */
    private List<SubCourseExamAnswerBean.AnswerCourseResultsEntity> resultsList;
    private SubCourseExamAnswerBean.AnswerCourseResultsEntity resultsEntity = null;
    private String TopicType;
    private List<String> TopicTypes;
    /**
     * Holds one Boolean list per question group, in group order, where each flag is true once that
     * question has an answer; CantronAdapter reads it on the scantron page.
     */
    private List<List<Boolean>> scantronData;
    private LayoutInflater layoutInflater;
    private ListView scantronListView;
    private View scantronView;
    /**
     * Exam length in minutes, parsed from the paper's TestTime.
     */
    private int examTime;
    private CountDownTimer timer;

    @Override
    protected int loadLayout() {
        return R.layout.activity_exampaper;
    }

    @Override
    protected void findView() {
        mViewPager = findViewById(R.id.vp_exampaper);
        timeTV = findViewById(R.id.tv_exampaper_time);
        layoutInflater = getLayoutInflater();
        currentItemTV = findViewById(R.id.tv_exampaper_CurrentItem);
        titleTV = findViewById(R.id.tv_titlebar_title);
        titleTV.setText("限时考试");
        leftIB = findViewById(R.id.ib_titlebar_left);
        rightIB = findViewById(R.id.ib_titlebar_right);
        // Inflated without a parent because initPaper adds it as the last pager page; the submit
        // button lives inside this view.
        scantronView = LayoutInflater.from(this).inflate(R.layout.vp_scantron, null);
        submitBtn = scantronView.findViewById(R.id.btn_submitanswer);
        persionInfo = findViewById(R.id.tv_exampaper_persioninfo);

    }

    @Override
    protected void regListener() {
        mViewPager.addOnPageChangeListener(this);
        leftIB.setOnClickListener(this);
        rightIB.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        CourseID = getIntent().getStringExtra("CourseID");
        UserID = ShareUtil.getS_Id();
        // Concatenating with "" turns the value into a String, which is parsed back to an int
        // below.
        UnionID = ShareUtil.getUnionID() + "";
        YearNum = ShareUtil.getYearNum();

        // The request runs asynchronously; submitBean is filled with the session fields below, and
        // initPaper later attaches the per-question result list to it.
        getPaper();


        submitBean = new SubCourseExamAnswerBean();
        submitBean.setStartTime(TimeUtil.todayNow());
        // parseInt throws NumberFormatException if any stored identifier is not numeric.
        submitBean.setYearNum(Integer.parseInt(YearNum));
        submitBean.setUserID(Integer.parseInt(UserID));
        submitBean.setUnionID(Integer.parseInt(UnionID));
        submitBean.setCourseID(CourseID);
        submitBean.setKey(MD5Utils.encode("YOUR_API_KEY"));
    }

    private void getPaper() {
        // Without a network, only the dialog text changes: no request is sent and the paper stays
        // empty.
        if (!NetUtils.CheckNetwork(mContext)) {
            setProgressDialogText("没有网络,请联网后重新进入");
        } else {
            showProgressDialog();
            setProgressDialogText("正在获取试卷");
            String url = "https://api.course-exam.example/YearCourses.asmx/GetCourseExame";
            RequestParams params = new RequestParams(url);
            params.addParameter("UserID", UserID);
            params.addParameter("YearNum", YearNum);
            params.addParameter("UnionID", UnionID);
            params.addParameter("CourseID", CourseID);
            params.addParameter("Key", MD5Utils.encode("YOUR_API_KEY"));
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    removeProgressDialog();
                    views = new ArrayList<>();
                    // views and scantronListView are set before parsing because initPaper adds to
                    // views and onPageSelected fills scantronListView.
                    scantronListView = scantronView.findViewById(R.id.lv_scantron);
                    JsonObject jsonob = new JsonParser().parse(result).getAsJsonObject();
                    String code = jsonob.get("Code").getAsString();
                    String msg = jsonob.get("Msg").getAsString();
                    // Code "0" means the paper was returned; any other code shows the server's Msg
                    // in a failure dialog.
                    if (TextUtils.equals(code, "0")) {
                        initPaper(jsonob);
                    } else {
                        showLoadFailDialog(msg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    showLoadFailDialog("试卷获取失败" + ex.toString());
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });
        }

    }

    private void initPaper(JsonObject jsonob) {
        Gson gson = new Gson();
        JsonObject jsondata = jsonob.getAsJsonObject("Data");
        titleTV.setText(jsondata.get("PaperName").getAsString());
        persionInfo.setText("姓名：" + jsondata.get("UserName").getAsString() + "\t\t 身份证号：" + jsondata.get("IdCard").getAsString());
        examTime = Integer.parseInt(jsondata.get("TestTime").getAsString());
        ExamPaperBean examPaperBean = gson.fromJson(jsondata, ExamPaperBean.class);
        bigQuestions = examPaperBean.getPaperQuestionList();
        topictypeMap = new HashMap<>();
        resultsList = new ArrayList<>();
        // Global question index across all groups; it matches the page index of the question's
        // view and is the key into topictypeMap.
        int count = 0;
        TopicTypes = new ArrayList<>();
        scantronData = new ArrayList<>();

        for (int i = 0; i < bigQuestions.size(); i++) {
            TopicType = bigQuestions.get(i).getTopicType();

            TopicTypes.add(TopicType);
            List<Boolean> isCheckedList = new ArrayList<>();
            smallQuestions = bigQuestions.get(i).getQuestionsList();
            String questiontype = bigQuestions.get(i).getTopicIntroduction();

            // Each question gets a placeholder result whose SubmitOptions is empty (counted as
            // unanswered at submit time), its own page, and a false scantron flag.
            for (int j = 0; j < smallQuestions.size(); j++) {
                isCheckedList.add(false);
                resultsEntity = new SubCourseExamAnswerBean.AnswerCourseResultsEntity();
                ExamPaperBean.PaperQuestionListEntity.QuestionsListEntity questionsListEntity
                        = smallQuestions.get(j);
                resultsEntity.setQuestionId(questionsListEntity.getSubjectID() + "");
                resultsEntity.setSubmitOptions("");
                //存放题目序号与题目类型
                topictypeMap.put(count, TopicType);
                count++;
                final View optionView = layoutInflater.inflate(R.layout.vp_examitem, mViewPager, false);
                questiontypeTV = optionView.findViewById(R.id.tv_exampaper_questiontype);
                //显示大题
                questiontypeTV.setText(questiontype);
                TextView subjecttitleTV = optionView.findViewById(R.id.tv_subjecttitle);

                // Numbering restarts at 1 in each group because j is reset for every group.
                subjecttitleTV.setText((j + 1) + "." + questionsListEntity.getSubjectTitle());

                List<ExamPaperBean.PaperQuestionListEntity.QuestionsListEntity.OptionSelectionListEntity>
                        optionSelectionList = questionsListEntity.getOptionSelectionList();
                final ListView optionsLV = optionView.findViewById(R.id.lv_options);
                // Only "多选题" allows several checked options; every other type allows one.
                if (TopicType.equals("多选题")) {
                    optionsLV.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                } else {
                    optionsLV.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                }
                List<Map<String, String>> data = new ArrayList<>();
                for (int m = 0; m < optionSelectionList.size(); m++) {
                    Map<String, String> map = new HashMap<>();
                    map.put("OptionsName", optionSelectionList.get(m).getOptionsName());
                    map.put("OptionsValue", optionSelectionList.get(m).getOptionsValue());
                    data.add(map);
                }
                ExamOptionAdapter optionAdapter = new ExamOptionAdapter(data);

                optionsLV.setAdapter(optionAdapter);
                optionsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 将选中项转换为选项字母（A、B、C…）
                        long[] checkedItemIds = optionsLV.getCheckedItemIds();
                        String value = "";
                        // Each checked item id is added to 'A', so checked ids 0 and 2 give "AC";
                        // an empty array gives "".
                        for (long checkedItemId : checkedItemIds) {
                            value += (char) ('A' + checkedItemId);
                        }
                        int mViewPagerCurrentItem = mViewPager.getCurrentItem();
                        // Because resultsList follows page order, the current page index picks
                        // this question's result entry.
                        resultsList.get(mViewPagerCurrentItem).setSubmitOptions(value);

                        // Later groups are indexed by subtracting the sizes of the earlier groups
                        // from the page index. For example, with 10 questions in group 0, page 12
                        // maps to position 2 in group 1.
                        if (topictypeMap.get(mViewPagerCurrentItem).equals("单选题")) {
                            scantronData.get(0).set(mViewPagerCurrentItem, true);
                        } else if (topictypeMap.get(mViewPagerCurrentItem).equals("多选题")) {
                            if (TextUtils.isEmpty(value)) {
                                // Clearing every option of a multiple-choice question sets its
                                // flag back to false.
                                scantronData.get(1).set(mViewPagerCurrentItem - scantronData.get(0).size(), false);
                            } else {
                                scantronData.get(1).set(mViewPagerCurrentItem - scantronData.get(0).size(), true);
                            }
                            // 多选题不自动翻页
                            return;
                        } else if (topictypeMap.get(mViewPagerCurrentItem).equals("判断题")) {
                            // The offset removes the questions of both earlier groups.
                            scantronData.get(2).set(mViewPagerCurrentItem - scantronData.get(0).size() - scantronData.get(1).size(), true);
                        }
                        // Single-choice and true/false answers move to the next page; after the
                        // last question, this opens the scantron page.
                        mViewPager.setCurrentItem(mViewPagerCurrentItem + 1);

                    }
                });
                resultsList.add(resultsEntity);
                // This sets the same list object again on each pass, so submitBean always sees the
                // full list.
                submitBean.setAnswerResults(resultsList);
                views.add(optionView);
            }
            scantronData.add(isCheckedList);
        }
        // Added after all question pages, so the scantron is always the last page, at index
        // views.size() - 1.
        views.add(scantronView);
        examAdapter = new ExamPaperAdapter(views);
        mViewPager.setAdapter(examAdapter);
        // The total is views.size() - 1 so that the scantron page is not counted as a question.
        currentItemTV.setText(Html.fromHtml("当前题目：" + "<font color=\"#FF0000\"><strong>" + 1 + "</strong></font>" + "/" + (views.size() - 1)));
        //设置考试时间
        timer = new CountDownTimer(examTime * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 125,000 ms left gives 125 / 60 = 2 minutes and 125 % 60 = 5
                // seconds.
                int minute = (int) (millisUntilFinished / 1000 / 60);
                int second = (int) (millisUntilFinished / 1000 % 60);
                timeTV.setText(
                        Html.fromHtml("剩余时间：" + "<font color=\"#FF0000\"><strong>" + minute + "</strong></font>分"
                                + "<font color=\"#FF0000\"><strong>" + second + "</strong></font>秒")
                );

            }

            @Override
            public void onFinish() {
                // On expiry the paper is submitted without confirmation, with whatever answers
                // exist.
                submitAnswer("时间到，自动交卷");
            }
        };

        timer.start();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The adapter is rebuilt each time the answer sheet is shown so it reflects the current
        // flags; it also gets the pager so the sheet can move it.
        if (position == views.size() - 1) {
            CantronAdapter cantronAdapter = new CantronAdapter(scantronData, TopicTypes, mViewPager);
            scantronListView.setAdapter(cantronAdapter);
            currentItemTV.setText(Html.fromHtml("<font color=\"#FF0000\"><strong>答题卡</strong></font>"));
        } else {
            currentItemTV.setText(Html.fromHtml("当前题目：" + "<font color=\"#FF0000\"><strong>" + (position + 1) + "</strong></font>" + "/" + (views.size() - 1)));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_titlebar_left:
                onBackPressed();

                break;
            case R.id.ib_titlebar_right:
                // The right title button jumps straight to the scantron page, once there is one.
                if (examAdapter == null) {
                    break;
                }
                examAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(views.size() - 1);

                break;
            case R.id.btn_submitanswer:
                // Counts result entries with empty SubmitOptions, including multiple-choice
                // questions whose options were all cleared again.
                int i = 0;
                for (SubCourseExamAnswerBean.AnswerCourseResultsEntity resultsEntity : resultsList) {
                    if (TextUtils.isEmpty(resultsEntity.getSubmitOptions())) {

                        i++;
                    }
                }
                materialDialog = new MaterialDialog(this);
                if (i > 0) {
                    materialDialog.setMessage(String.format("还有%d道题没有做答，您确定交卷？", i));
                } else {
                    materialDialog.setMessage("确定交卷？");
                }
                // The button labelled "确定" submits and the one labelled "取消" only closes the
                // dialog.
                materialDialog
                        .setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                materialDialog.dismiss();
                            }
                        })
                        .setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                materialDialog.dismiss();
                                submitAnswer("正在提交答案");
                            }
                        })
                        .show();

                break;
            default:
                break;
        }
    }


    private void submitAnswer(String msg) {
        showProgressDialog();
        setProgressDialogText(msg);
        // The end time is captured once, sent in the bean and passed to the result screen, so both
        // show the same value.
        final String endtime = TimeUtil.todayNow();
        submitBean.setEndTime(endtime);
        Gson gson = new Gson();
        String answer = gson.toJson(submitBean);
        Log.i("fy", "submitAnswer: " + resultsList.size());
        RequestParams params =
                new RequestParams("https://api.course-exam.example/InsertExameResult.asmx/GetPaperCourseResultAndArray");
        params.addParameter("JSONParameter", answer);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("fy", result);
                JsonObject backObject = new JsonParser().parse(result).getAsJsonObject();
                // On success, the first object in the Data array carries TestScore and Result,
                // which the result screen compares with "1".
                if (TextUtils.equals(backObject.get("Code").getAsString(), "0")) {
                    setProgressDialogText(backObject.get("Msg").getAsString());
                    JsonObject data =
                            backObject.get("Data").getAsJsonArray().get(0).getAsJsonObject();
                    //这里存在0和1，0失败 1成功
                    Intent intent = new Intent(CourseExamPaperAct.this, CourseExamResultAct.class);
                    intent.putExtra("Score", data.get("TestScore").getAsString());
                    intent.putExtra("Result", data.get("Result").getAsString());
                    intent.putExtra("CourseID", CourseID);
                    intent.putExtra("Endtime", endtime);
                    startActivity(intent);
                    // Finishing the exam screen means back does not return to a submitted paper,
                    // and onDestroy stops the timer.
                    finish();
                } else {
                    // With a non-zero code, the server's message stays in the progress dialog and
                    // the screen does not change.
                    setProgressDialogText(backObject.get("Msg").getAsString());

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("fy", "onError: " + ex.toString());
                showLoadFailDialog("提交失败");
                delayedDismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    @Override
    public void onBackPressed() {
        // Confirming finishes the activity without submitting anything; cancelling keeps the exam
        // and timer running.
        materialDialog = new MaterialDialog(this);
        materialDialog
                .setMessage("您确定放弃本次考试？")
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A paper that is left or handed in is not handed in again when its time runs out.
        if (timer != null) {
            timer.cancel();
        }
    }
}
