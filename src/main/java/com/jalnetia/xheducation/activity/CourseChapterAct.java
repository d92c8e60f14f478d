/*
 * Shows the chapters of one course, loaded from a web service, as two swipeable lists: page 0
 * opens chapters in VideoAct and page 1 opens them in AudioAct. Both pages read the same chapter
 * list. The user, year, title and course IDs come from the launching Intent and are reused for the
 * chapter request and for the course exam. A successful response fills the summary text, sets up
 * the exam button and builds the lists. A failure stays in the loading layout, and tapping that
 * layout retries. A static reference lets other screens reach the live instance, for example to
 * call setLessonPassed.
 */
package com.jalnetia.xheducation.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.adapter.ChapterAdapter;
import com.jalnetia.xheducation.adapter.CourseChapterAdapter;
import com.jalnetia.xheducation.adapter.ViewHolder;
import com.jalnetia.xheducation.base.BaseAct;
import com.jalnetia.xheducation.bean.ChapterBean;
import com.jalnetia.xheducation.utils.MD5Utils;
import com.jalnetia.xheducation.utils.NetUtils;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.view.LoadingLayout;
import com.jalnetia.xheducation.view.progressbar.CircleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 课程章详情
 */
public class CourseChapterAct extends BaseAct implements OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Request codes given to startActivityForResult so that onActivityResult knows which list to
     * redraw when the player returns: 1 for the video list and 2 for the audio list.
     */
    public static final int RCODE_MP4 = 0x001;
    public static final int RCODE_MP3 = 0x002;

    private ImageButton leftBtn;
    private TextView titleTV;
    private ImageButton rightBtn;

    private TextView instrTV;
    private TextView mp4TV, mp3TV;
    private View mp4V, mp3V;


    private Button btn_exam;    //测试按钮

    private String UserID;//登录用户ID
    private String YearNum;//年度
    private String UnionID;//职称ID
    private String CourseID;//课程ID（用于查询课程下所有课程章）
    /**
     * Set only from a successful response and passed on to the player and download screens; it
     * stays null until then.
     */
    private String courseName;

    private ViewPager mViewPager;
    /**
     * Holds exactly two pages in a fixed order, index 0 video and index 1 audio; the tab clicks,
     * onPageSelected and the MediaType extra all depend on this order.
     */
    private List<ListView> listViews;

    private ListView mp4LV;
    private ListView mp3LV;
    /**
     * Both adapters wrap the same courseChapterList object, so a change to an entry shows in both
     * lists once they redraw. They differ only in the final constructor argument, 0 or 1.
     */
    private ChapterAdapter adapter_mp4;
    private ChapterAdapter adapter_mp3;

    private LoadingLayout lol;
    private MaterialDialog materialDialog;

    /**
     * Set in loadData and cleared in onDestroy only while it still points at this instance, so
     * destroying an older instance does not clear a newer one.
     */
    private static CourseChapterAct mCourseChapterAct;

    /**
     * Null until the first successful load; the exam click checks it before reading any field.
     */
    private ChapterBean chapterBean;
    private List<ChapterBean.CourseChapterListEntity> courseChapterList;

    @Override
    protected int loadLayout() {
        return R.layout.activity_coursechapter;
    }

    @Override
    protected void findView() {
        lol = findViewById(R.id.lol_chapter);
        leftBtn = findViewById(R.id.ib_titlebar_left);
        titleTV = findViewById(R.id.tv_titlebar_title);
        // The title bar keeps a fixed text; the course name goes into instrTV once the data
        // arrives.
        titleTV.setText("课程详情");

        rightBtn = findViewById(R.id.ib_titlebar_right);
        // The right title-bar button serves as the entry to download management, handled in
        // onClick.
        rightBtn.setImageResource(R.mipmap.icon_download);


        //说明
        instrTV = findViewById(R.id.tv_chapter_instr);
        mp3TV = findViewById(R.id.tv_coursechapter_mp3);
        mp4TV = findViewById(R.id.tv_coursechapter_mp4);
        mp3V = findViewById(R.id.v_coursechapter_mp3);
        mp4V = findViewById(R.id.v_coursechapter_mp4);
        btn_exam = findViewById(R.id.btn_coursechapter_exam);

        mViewPager = findViewById(R.id.vp_coursechapter);

    }

    @Override
    protected void regListener() {
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        mp3TV.setOnClickListener(this);
        mp4TV.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);
        // The loading layout is clickable so that, after a failure, tapping it runs
        // getCourseChapter again.
        lol.setOnClickListener(this);
        btn_exam.setOnClickListener(this);

    }

    @Override
    protected void loadData() {
        mCourseChapterAct = this;

        Intent intent = getIntent();
        UserID = intent.getStringExtra("UserID");
        YearNum = intent.getStringExtra("YearNum");
        UnionID = intent.getStringExtra("UnionID");
        CourseID = intent.getStringExtra("CourseID");
        //验证是否显示考试
        if (TextUtils.equals(ShareUtil.getExamTestType(), "2")) {
            btn_exam.setVisibility(View.VISIBLE);
        }
        getCourseChapter();
    }

    public static CourseChapterAct getInstance() {
        return mCourseChapterAct;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCourseChapterAct == this) {
            mCourseChapterAct = null;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored; any return with a known request code just redraws the
        // matching list so its rows rebind from the shared entries.
        switch (requestCode) {
            case RCODE_MP4:
                adapter_mp4.notifyDataSetChanged();
                break;
            case RCODE_MP3:
                adapter_mp3.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 获取章节视频（音频）
     */
    private void getCourseChapter() {
        // With no network, no request is sent and the failure text is shown in the loading layout,
        // ready for a tap-to-retry.
        if (!NetUtils.CheckNetwork(mContext)) {
            lol.setLoadFail("没有网络,请联网后点击重新加载");
        } else {
            RequestParams params = new RequestParams("http://api.lessons.example/YearCourses.asmx/GetCourseChapter");
            params.addParameter("UserID", UserID);
            params.addParameter("CourseID", CourseID);
            params.addParameter("YearNum", YearNum);
            params.addParameter("UnionID", UnionID);
            // Key is the MD5 hash, from MD5Utils.encode, of a fixed string and is sent along with
            // the four IDs taken from the Intent.
            params.addParameter("Key", MD5Utils.encode("API_KEY_PLACEHOLDER"));

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    //获取课程章节成功后的回调
                    JsonObject jsonResult = new JsonParser().parse(result).getAsJsonObject();
                    // The response is a JSON envelope with Code, Msg and Data. Only Code "0"
                    // counts as success, and only then is Data mapped onto ChapterBean with Gson.
                    String code = jsonResult.get("Code").getAsString();
                    String msg = jsonResult.get("Msg").getAsString();

                    if (TextUtils.equals(code, "0")) {
                        JsonObject data = jsonResult.get("Data").getAsJsonObject();
                        Gson gson = new Gson();
                        chapterBean = gson.fromJson(data, ChapterBean.class);

                        //考试已通过或课程已过期时禁用考试按钮
                        if (!TextUtils.isEmpty(chapterBean.getCourseExameScore())) {
                            btn_exam.setText(chapterBean.getCourseExameScore() + "分，考试已通过");
                            btn_exam.setEnabled(false);
                        }
                        // PeriodOfStudy "1" marks the course as expired. It disables the exam
                        // button here, and the same test makes every list click show the expiry
                        // dialog.
                        if (TextUtils.equals(chapterBean.getPeriodOfStudy(), "1")) {
                            btn_exam.setEnabled(false);
                        }
                        courseChapterList = chapterBean.getCourseChapterList();
                        courseName = chapterBean.getCourseName();
                        // Builds a multi-line summary. The year comes from ShareUtil, not from the
                        // response or the YearNum extra.
                        instrTV.setText(courseName + "\n课程学分：共" + chapterBean.getCourseSumScore() + "学分" +
                                "\n年度：" + ShareUtil.getYearNum() + "年\n讲师：" + chapterBean.getCourseTeacher() + "\n已完成学分：" + chapterBean.getCourseLssonScore() + "学分");
                        // The lists are built before the loading layout is hidden, so the pager
                        // already has content when it becomes visible.
                        initLV();
                        lol.setVisibility(View.GONE);
                    } else {
                        // On a non-zero Code, the server's Msg is shown in the loading layout, and
                        // tapping it retries.
                        lol.setLoadFail(msg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    //获取课程章节失败后的回调
                    lol.setLoadFail(ex.toString());
                    // The full exception text stays in the layout, while the toast shows only the
                    // exception message.
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }


    /**
     * Scans every entry and sets L_Result to 1 on each one whose L_ID matches, so duplicate IDs
     * are all marked and an unknown ID changes nothing. It then rebuilds both lists through
     * initLV. courseChapterList must already be loaded.
     */
    public void setLessonPassed(int l_id) {
        for (int i = 0; i < courseChapterList.size(); i++) {
            if (l_id == courseChapterList.get(i).getL_ID()) {
                courseChapterList.get(i).setL_Result(1);
            }
        }
        initLV();
    }


    /* 初始化ListView  */
    private void initLV() {
        // Each call creates new ListViews and adapters and replaces the pager adapter. This is how
        // both a fresh load and setLessonPassed refresh the display.
        mp4LV = new ListView(this);
        mp3LV = new ListView(this);
        adapter_mp4 = new ChapterAdapter(this, courseChapterList,
                R.layout.item_coursechapter, 0);
        adapter_mp3 = new ChapterAdapter(this, courseChapterList,
                R.layout.item_coursechapter, 1);


        mp4LV.setAdapter(adapter_mp4);
        mp4LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The expiry check comes first, so an expired course never opens the player or the
                // test dialog.
                if (TextUtils.equals(chapterBean.getPeriodOfStudy(), "1")) {
                    showLoadFailDialog("本年度课程已过期，请重新开课学习！");
                    return;
                }
                // Finished state is read from the tapped row's CircleView through the ViewHolder
                // in the view tag, not from the chapter entry. Only a progress of exactly 100
                // counts as finished.
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                CircleView lprogress = viewHolder.getView(R.id.cv_lprogress);

                if (lprogress.getProgress() == 100) {
                    //弹出选择
                    materialDialog = new MaterialDialog(CourseChapterAct.this);
                    materialDialog.setMessage("此课程已学完，请选择进入课后测试或者重新学习，重新学习可以快进")
                            .setNegativeButton("测试", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    materialDialog.dismiss();
                                    Intent intent = new Intent(mContext, ChapterExamPaperAct.class);
                                    // position is final so the dialog listeners can pick the
                                    // tapped entry. That entry goes to ChapterExamPaperAct, and
                                    // this screen is finished.
                                    intent.putExtra("Data", courseChapterList.get(position));
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setPositiveButton("重新学习", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    materialDialog.dismiss();
                                    //重新学习
                                    Intent intent = new Intent(CourseChapterAct.this, VideoAct.class);
                                    intent.putExtra("CourseName", courseName);
                                    intent.putExtra("L_Name", courseChapterList.get(position).getL_Name());
                                    // The player receives the whole list plus the tapped chapter's
                                    // L_Name rather than a position.
                                    intent.putExtra("DataList", (Serializable) courseChapterList);
                                    // Launched for a result with RCODE_MP4 so that
                                    // onActivityResult redraws the video list on return.
                                    startActivityForResult(intent, RCODE_MP4);
                                }
                            })
                            .show();
                } else {
                    //进入学习
                    Intent intent = new Intent(CourseChapterAct.this, VideoAct.class);
                    intent.putExtra("CourseName", courseName);
                    intent.putExtra("L_Name", courseChapterList.get(position).getL_Name());
                    intent.putExtra("DataList", (Serializable) courseChapterList);
                    startActivityForResult(intent, RCODE_MP4);
                }
            }
        });
        mp3LV.setAdapter(adapter_mp3);
        mp3LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Same flow as the video list, except that it opens AudioAct and uses RCODE_MP3.
                if (TextUtils.equals(chapterBean.getPeriodOfStudy(), "1")) {
                    showLoadFailDialog("本年度课程已过期，请重新开课学习！");
                    return;
                }

                ViewHolder viewHolder = (ViewHolder) view.getTag();
                CircleView lprogress = viewHolder.getView(R.id.cv_lprogress);

                if (lprogress.getProgress() == 100) {
                    materialDialog = new MaterialDialog(CourseChapterAct.this);
                    materialDialog.setMessage("此课程已学完，请选择进入课后测试或者重新学习，重新学习可以快进")
                            .setNegativeButton("测试", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    materialDialog.dismiss();
                                    Intent intent = new Intent(mContext, ChapterExamPaperAct.class);
                                    intent.putExtra("Data", courseChapterList.get(position));
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setPositiveButton("重新学习", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //重新学习
                                    materialDialog.dismiss();
                                    Intent intent = new Intent(CourseChapterAct.this, AudioAct.class);
                                    intent.putExtra("CourseName", courseName);
                                    intent.putExtra("L_Name", courseChapterList.get(position).getL_Name());
                                    intent.putExtra("DataList", (Serializable) courseChapterList);
                                    startActivityForResult(intent, RCODE_MP3);
                                }
                            })
                            .show();
                } else {
                    //进入学习
                    Intent intent = new Intent(CourseChapterAct.this, AudioAct.class);
                    intent.putExtra("CourseName", courseName);
                    intent.putExtra("L_Name", courseChapterList.get(position).getL_Name());
                    intent.putExtra("DataList", (Serializable) courseChapterList);
                    startActivityForResult(intent, RCODE_MP3);
                }
            }
        });

        // Order sets the page index: video first (0), audio second (1).
        listViews = new ArrayList<>();
        listViews.add(mp4LV);
        listViews.add(mp3LV);
        CourseChapterAdapter courseChapterAdapter = new CourseChapterAdapter(listViews);
        mViewPager.setAdapter(courseChapterAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lol_chapter:              //重新加载
                getCourseChapter();
                break;
            case R.id.btn_coursechapter_exam:   //进入考试
                // Before the chapters have loaded there is nothing to decide on yet.
                if (chapterBean == null) {
                    break;
                }
                // CanTest 1 opens CourseExameAct with the same four IDs and finishes this screen;
                // any other value only shows a dialog saying the credits are not yet enough.
                if (chapterBean.getCanTest() == 1) {
                    Intent examintent = new Intent(mContext, CourseExameAct.class);
                    examintent.putExtra("CourseID", CourseID);
                    examintent.putExtra("UserID", UserID);
                    examintent.putExtra("YearNum", YearNum);
                    examintent.putExtra("UnionID", UnionID);
                    startActivity(examintent);
                    finish();
                } else {
                    materialDialog = new MaterialDialog(mContext);
                    materialDialog.setMessage("学分还不够，学满学分才可以参加课程限时考试。")
                            .setPositiveButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    materialDialog.dismiss();
                                }
                            }).show();
                }
                break;
            case R.id.tv_coursechapter_mp4:          //mp4
                // The tabs only move the pager; the tab colours change in onPageSelected, which
                // also runs on swipes.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_coursechapter_mp3:          //mp3
                mViewPager.setCurrentItem(1);
                break;
            case R.id.ib_titlebar_left:                 //返回
                onBackPressed();
                break;
            case R.id.ib_titlebar_right:                //下载管理
                // Before the chapters have loaded there is nothing to download yet.
                if (courseChapterList == null) {
                    break;
                }
                Intent intent = new Intent(mContext, DownloadManagerAct.class);
                intent.putExtra("CourseName", courseName);
                // MediaType is the current page index, 0 for video and 1 for audio, matching the
                // order of listViews.
                intent.putExtra("MediaType", mViewPager.getCurrentItem());
                intent.putExtra("DataList", (Serializable) courseChapterList);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 makes the video tab green and turns the audio text to R.color.block and its
        // underline grey; every other position, which can only be 1, does the reverse.
        if (position == 0) {
            mp4TV.setTextColor(getResources().getColor(R.color.green));
            mp4V.setBackgroundResource(R.color.green);
            mp3TV.setTextColor(getResources().getColor(R.color.block));
            mp3V.setBackgroundResource(R.color.grey);
        } else {
            mp3TV.setTextColor(getResources().getColor(R.color.green));
            mp3V.setBackgroundResource(R.color.green);
            mp4TV.setTextColor(getResources().getColor(R.color.block));
            mp4V.setBackgroundResource(R.color.grey);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
