/*
 * Runs an after-lesson chapter test, one ViewPager page per question, then scores it and reports a
 * pass to the server. loadData takes the chapter from the intent and any stored study time from
 * the local database, then getChapterExamPaper builds the pages with one empty answer each.
 * Tapping an option stores that answer for the current page and moves to the next page.
 * submitAnswer marks every page right or wrong, and when all answers match it calls
 * synchronousRecord, which posts the result and shows the pass buttons on success, or saves the
 * record locally on error or cancel.
 */
package com.jalnetia.xheducation.activity;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.adapter.ChapterExamOptionAdapter;
import com.jalnetia.xheducation.adapter.ExamPaperAdapter;
import com.jalnetia.xheducation.base.BaseAct;
import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.bean.ChapterBean;
import com.jalnetia.xheducation.bean.ChapterBean.CourseChapterListEntity.ChapterPapterEntity.CpaperQuestionListEntity.QuestionsListEntity;
import com.jalnetia.xheducation.bean.ChapterExamAnswerBean;
import com.jalnetia.xheducation.bean.LessionResultsEntity;
import com.jalnetia.xheducation.bean.ProgressBean;
import com.jalnetia.xheducation.fragment.CourseListFrag;
import com.jalnetia.xheducation.http.HttpSynchronousRecord;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.utils.SystemInfo;
import com.jalnetia.xheducation.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 课后测试试卷
 */
public class ChapterExamPaperAct extends BaseAct implements View.OnClickListener {
    private LayoutInflater layoutInflater;
    private ImageButton leftIB;
    private TextView examTitleTV;             //考试标题
    private ViewPager mViewPager;
    private TextView resultTV;                //测试结果提示
    private Button submitanswerBtn;           //提交答案
    private Button listenagainBtn;            //重新学习
    private Button backChapterBtn;            //返回章节
    private Button retestBtn;                 //重新答题
    /**
     * Chapter paper from the intent extra; its CPState of "0" means there are no questions and the
     * lesson is recorded at once.
     */
    private ChapterBean.CourseChapterListEntity.ChapterPapterEntity chapterPapter;
    /**
     * Filled in the same order as views and questionsListEntitys, so index i in all three lists
     * refers to the same question; submitAnswer depends on the three staying equal in length.
     */
    private List<ChapterExamAnswerBean> answerResults;
    private List<View> views;
    private List<QuestionsListEntity> questionsListEntitys;
    /**
     * Holds only the question list of the group most recently walked in getChapterExamPaper, not
     * the whole paper.
     */
    private List<QuestionsListEntity> questionsList;
    private String l_id;
    private String userID;
    /**
     * Stored study time for this lesson, sent with the result record; stays 0 when no progress row
     * is found or the query throws.
     */
    private int L_time;
    private MaterialDialog materialDialog;  //对话框
    private final String TAG= "ChapterExamPaperAct";
    private DbManager db;


    /**
     * The database handle is taken at construction so it is ready before loadData and the click
     * handlers use it.
     */
    public ChapterExamPaperAct(){
         db=MApplication.getDB();
    }

    @Override
    protected int loadLayout() {
        return R.layout.activity_chapterexampaper;
    }

    @Override
    protected void findView() {
        layoutInflater = getLayoutInflater();
        mViewPager = findViewById(R.id.vp_chapterexam);

        TextView loadTitle = findViewById(R.id.tv_titlebar_title);
        loadTitle.setText("课后测试");
        ImageButton rightIB = findViewById(R.id.ib_titlebar_right);
        rightIB.setVisibility(View.INVISIBLE);

        leftIB = findViewById(R.id.ib_titlebar_left);
        examTitleTV = findViewById(R.id.tv_chapterexam_title);
        resultTV = findViewById(R.id.tv_chapterexam_result);
        submitanswerBtn = findViewById(R.id.btn_chapterexam_submitanswer);
        listenagainBtn = findViewById(R.id.btn_chapterexam_listenagain);
        backChapterBtn = findViewById(R.id.btn_chapterexam_back);
        retestBtn = findViewById(R.id.btn_chapterexam_retest);
        // Starts in the answering state, with only the submit button shown.
        initLayout();
    }

    @Override
    protected void regListener() {
        leftIB.setOnClickListener(this);
        submitanswerBtn.setOnClickListener(this);
        listenagainBtn.setOnClickListener(this);
        backChapterBtn.setOnClickListener(this);
        retestBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Reads the chapter passed by the previous screen under the key "Data"; the lesson id is
        // kept as a string for the database queries and the result record.
        ChapterBean.CourseChapterListEntity courseChapterListEntity = (ChapterBean.CourseChapterListEntity) getIntent().getSerializableExtra("Data");//获取之前页面传递过来的数据
        l_id = courseChapterListEntity.getL_ID() + "";
        chapterPapter = courseChapterListEntity.getChapterPapter();
        userID = ShareUtil.getS_Id();
        answerResults = new ArrayList<ChapterExamAnswerBean>();
        int unionID = ShareUtil.getUnionID();
        String yearNum= ShareUtil.getYearNum();
        ProgressBean progressBean=null;
        try {
            // A progress row matches only when lesson, user, union and year all agree.
            progressBean = db.selector(ProgressBean.class).where("L_ID", "=", l_id).and("S_ID","=",userID).and("UnionID","=",unionID).and("YearNum","=",yearNum).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(progressBean!=null){
            L_time = progressBean.getTime();
        }
        // Needs findView to have run first, since building the paper uses the inflater, the pager
        // and the title view.
        getChapterExamPaper();
    }

    /**
     * 初始化按钮布局
     */
    private void initLayout() {
        submitanswerBtn.setVisibility(View.VISIBLE);
        listenagainBtn.setVisibility(View.GONE);
        backChapterBtn.setVisibility(View.GONE);
        retestBtn.setVisibility(View.GONE);
        resultTV.setVisibility(View.GONE);
    }

    /**
     * 测试通过布局
     */
    private void initPassLayout() {
        // Pass state: only the back-to-chapter button remains.
        submitanswerBtn.setVisibility(View.GONE);
        listenagainBtn.setVisibility(View.GONE);
        backChapterBtn.setVisibility(View.VISIBLE);
        retestBtn.setVisibility(View.GONE);
        resultTV.setText("恭喜你，课后测试已通过！");
        resultTV.setVisibility(View.VISIBLE);
    }

    /**
     * 测试未通过布局
     */
    private void initNoPassLayout() {
        // Fail state: the user may either retest or study again.
        submitanswerBtn.setVisibility(View.GONE);
        listenagainBtn.setVisibility(View.VISIBLE);
        backChapterBtn.setVisibility(View.GONE);
        retestBtn.setVisibility(View.VISIBLE);
        resultTV.setText("课后测试未通过，您可以进行已下操作！");
        resultTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_chapterexam_retest:
                initLayout();
                // A fresh paper: no answers, marks or ticks are left from the failed try.
                answerResults.clear();
                getChapterExamPaper();
                break;

            case R.id.btn_chapterexam_back:
                onBackPressed();
                break;
            case R.id.btn_chapterexam_submitanswer:
                submitAnswer("正在提交答案");
                break;

            case R.id.btn_chapterexam_listenagain:
                // Confirming deletes this lesson's stored progress for the user, union and year,
                // then closes the screen; cancelling only dismisses the dialog.
                materialDialog=new MaterialDialog(this);
                materialDialog.setMessage("确定重新学习？").setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //重新学习该课程，在数据库中删除课程学习进度
                        try {
                            db.delete(ProgressBean.class, WhereBuilder.b("L_ID","=",l_id).and("S_ID","=",userID).and("UnionID","=",ShareUtil.getUnionID()).and("YearNum","=",ShareUtil.getYearNum()));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                }).setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                }).show();

                break;

            case R.id.ib_titlebar_left:
                onBackPressed();
                break;
        }
    }

    /**
     * 适配试卷适配器
     */
    private void getChapterExamPaper() {
        // Each call starts a new page list, so a retest replaces the old pages instead of adding
        // to them.
        views = new ArrayList<>();
        // With no questions the paper skips straight to recording the lesson, and no pages are
        // built.
        if(chapterPapter.getCPState().equals("0")){
            SystemInfo.toast("没有测试题，直接记录学分");
            synchronousRecord();
        }else{
            examTitleTV.setText(chapterPapter.getCpaperName());
            List<ChapterBean.CourseChapterListEntity.ChapterPapterEntity.CpaperQuestionListEntity> cpaperQuestionList = chapterPapter.getCpaperQuestionList();

            questionsListEntitys = new ArrayList<>();
            // Flattens every question group into one page sequence; for groups of 3 and 2
            // questions, pages 0–4 hold them in that order.
            for(int i=0;i<cpaperQuestionList.size();i++){
                questionsList = cpaperQuestionList.get(i).getQuestionsList();
                for(int j=0;j<questionsList.size();j++){
                    final QuestionsListEntity questionsListEntity = questionsList.get(j);
                    Log.i("ChapterExamPaperAct", "getChapterExamPaper: " + questionsListEntity.toString());

                    ChapterExamAnswerBean answerBean = new ChapterExamAnswerBean();
                    answerBean.setQuestionId(questionsListEntity.getSubjectID() + "");
                    // An unanswered question keeps an empty string, which never equals a non-empty
                    // answer key, so skipping a question fails the test.
                    answerBean.setSubmitOptions("");//刚开始未选中，显示为空字符串

                    //考试题和选项布局
                    View questionView = layoutInflater.inflate(R.layout.vp_chapterexamitem,mViewPager,false);
                    questionView.findViewById(R.id.ll_chapterexam_instruction).setVisibility(View.GONE);
                    TextView topicTV = questionView.findViewById(R.id.tv_chapterexam_topic);
                    final ListView optionLV = questionView.findViewById(R.id.lv_chapterexam_option);
                    topicTV.setText(questionsListEntity.getTopicType() + "：" + questionsListEntity.getSubjectTitle());
                    final ChapterExamOptionAdapter chapterExamOptionAdapter = new ChapterExamOptionAdapter(mContext,questionsListEntity.getOptionSelectionList(),R.layout.item_option);
                    optionLV.setAdapter(chapterExamOptionAdapter);
                    // Single choice mode means getCheckedItemIds returns at most one id.
                    optionLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    optionLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The answer text is 'A' plus the checked id, so id 0 gives "A" and id
                            // 2 gives "C".
                            long []checked = optionLV.getCheckedItemIds();
                            String value = "";
                            for(long checkedItemId : checked){
                                value += (char)('A' + checkedItemId);
                            }
                            // The answer is stored by the current page index rather than by this
                            // question, which works because the user taps on the page being shown
                            // and pages were added in the same order as answerResults.
                            int mViewPagerCurrentItem = mViewPager.getCurrentItem();//获取mViewPager的当前位置
                            // For a true/false question the letter is swapped for the option text:
                            // choosing "A" on an option whose value is "对" stores "对", and "B" on
                            // "错" stores "错", so it can be compared against an answer given as
                            // text.
                            if (value.equals("A") && questionsListEntity.getOptionSelectionList().get(position).getOptionsValue().equals("对")){
                                answerResults.get(mViewPagerCurrentItem).setSubmitOptions("对");
                            }else if (value.equals("B") && questionsListEntity.getOptionSelectionList().get(position).getOptionsValue().equals("错")){
                                answerResults.get(mViewPagerCurrentItem).setSubmitOptions("错");
                            }else{
                                answerResults.get(mViewPagerCurrentItem).setSubmitOptions(value);
                            }
                            Log.i("fy",answerResults.toString());
                            //翻页到下一题
                            if(mViewPagerCurrentItem != views.size() - 1) {
                                mViewPager.setCurrentItem(mViewPagerCurrentItem + 1);
                            }
                        }
                    });

                    questionsListEntitys.add(questionsListEntity);
                    answerResults.add(answerBean);
                    views.add(questionView);
                }
            }
            // The adapter is set only after every page is built.
            ExamPaperAdapter examPaperAdapter = new ExamPaperAdapter(views);
            mViewPager.setAdapter(examPaperAdapter);
        }
    }

    /**
     * 提交反馈，显示成绩
     *
     * @param text 进度框提示文字
     */
    private void submitAnswer(String text) {
        showProgressDialog();
        setProgressDialogText(text);
        int rightNum = 0;       //计算用户答案和试卷答案相同数量
        //标注正确或者错误答案
        for (int i = 0;i<answerResults.size();i++){
            Log.i("fy",answerResults.get(i).toString());
            TextView answerTV = (TextView) views.get(i).findViewById(R.id.tv_chapterexam_youranswer);//选择项
            answerTV.setText("你的答案：" + answerResults.get(i).getSubmitOptions());

            views.get(i).findViewById(R.id.ll_chapterexam_instruction).setVisibility(View.VISIBLE);
            ImageView rwIV = (ImageView) views.get(i).findViewById(R.id.iv_chapterexam_r_w);

            // Scoring uses an exact string match of the stored answer against the question's
            // answer.
            if( answerResults.get(i).getSubmitOptions().equals(questionsListEntitys.get(i).getAnswer())){//用户的答案和试卷答案相同
                rwIV.setImageResource(R.mipmap.ic_chapterexam_right);
                rightNum ++;
            } else {
                removeProgressDialog();
                rwIV.setImageResource(R.mipmap.ic_chapterexam_wrong);
            }
        }

        // Passing needs every question right: with 5 questions and 4 right, rightNum 4 differs
        // from 5 and the fail layout is shown. With no questions at all, 0 equals 0 and the lesson
        // is recorded.
        if( rightNum == answerResults.size()){//测试通过（用户的答案和试卷答案完全相同）
            synchronousRecord();            //通过，同步记录
        } else {
            initNoPassLayout();
        }
    }
    /**
     * 提交记录
     */
    private void synchronousRecord(){
        // The record always carries result "1", because it is sent only after a pass or when the
        // paper has no questions.
        final LessionResultsEntity resultsEntity = new LessionResultsEntity();
        resultsEntity.setL_ID(l_id);
        resultsEntity.setResult("1");
        resultsEntity.setUserID(userID);
        resultsEntity.setL_time(L_time+"");
        // The end time is taken when the record is built, which happens before the request is
        // sent.
        resultsEntity.setEndTime(TimeUtil.todayNow());
        HttpSynchronousRecord.synchronousRecord(resultsEntity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response is expected to be a JSON object with string "Code" and "Msg"
                // fields; a Code of "0" means the record was accepted.
                JsonObject jsonResult = new JsonParser().parse(result).getAsJsonObject();
                String code = jsonResult.get("Code").getAsString();
                String msg = jsonResult.get("Msg").getAsString();
                if(TextUtils.equals(code,"0")){
                    initPassLayout();
                    // Refreshes the course list and, if the chapter screen is open, marks this
                    // lesson as passed there.
                    CourseListFrag.getInstance().getCourseList();
                    if (CourseChapterAct.getInstance() != null) {
                        CourseChapterAct.getInstance().setLessonPassed(Integer.parseInt(l_id));
                    }
                }
                // The server message is shown whether or not Code was "0".
                showLoadFailDialog(msg);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                try {
                    // A failed request keeps the record in the local database through
                    // saveOrUpdate, so the result is not lost.
                    db.saveOrUpdate(resultsEntity);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                showLoadFailDialog("提交失败,已保存学习记录");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request is handled like an error: the user is told, and the record
                // is saved locally.
                showLoadFailDialog("提交失败,已保存学习记录");
                try {
                    db.saveOrUpdate(resultsEntity);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
