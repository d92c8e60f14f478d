/*
 * Plays a course's chapters one after another in a SurfaceView through Mp4Player, keeping each
 * chapter's watch progress in a local ProgressBean record. loadData reads the chapter list from
 * the intent or a JSON cache and picks the starting index; initData then loads the chapter at
 * countPlayNum, finds or creates its record and starts playback. Mp4Handler's message 0 ticks once
 * a second to move the seek bar, the list row and the stored position, while message 1 hides the
 * popup controller. onCompletion marks a chapter done, saves it and either loads the next one or,
 * through next, reports the result and may offer the chapter test. Lifecycle callbacks pair a
 * per-second watch timer and a wake lock, and write the record back through updateProgress.
 */
package com.jalnetia.xheducation.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.finalteam.toolsfinal.AppCacheUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.adapter.Mp4ChapterAdapter;
import com.jalnetia.xheducation.base.BaseAct;
import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.bean.ChapterBean;
import com.jalnetia.xheducation.bean.LessionResultsEntity;
import com.jalnetia.xheducation.bean.ProgressBean;
import com.jalnetia.xheducation.http.HttpSynchronousRecord;
import com.jalnetia.xheducation.mediaplayer.Mp4Player;
import com.jalnetia.xheducation.utils.SDCardUtils;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.utils.TimeUtil;
import com.jalnetia.xheducation.utils.Tools;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.drakeet.materialdialog.MaterialDialog;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 *播放视频界面
 */
public class VideoAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener, MediaPlayer.OnCompletionListener, AbsListView.OnScrollListener {

    private View controlView = null;
    /**
     * Delay in milliseconds before message 1 hides the controller, used both after tapping the
     * video and after a seek.
     */
    private final int TIME = 5000;
    public SurfaceView surfaceView;
    private ImageButton fullScreenBtn;
    private ImageButton playBtn;
    private ListView mp4ChapterLV;
    private ImageButton leftIB;
    /**
     * These views belong to this activity; the static Mp4Handler reaches the bar through the
     * activity reference.
     */
    private SeekBar mSeekBar;
    private TextView durationTV;
    private TextView playedTimeTV;
    private PopupWindow controler = null;
    /**
     * Screen size in pixels, refreshed by getScreenSize at load and on each orientation change;
     * showController uses the width for the popup.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    /**
     * True while the controller popup is on screen; showController and hideController keep it in
     * step with the popup.
     */
    private boolean isControllerShow = false;
    /**
     * Controller height in pixels, 44 dp converted by getScreenSize; also the upward offset that
     * lays the popup over the bottom of the video.
     */
    private int controllerHight;
    private Mp4ChapterAdapter adapter;
    /**
     * Chapters of the course in play order; countPlayNum indexes into it, and reaching its size
     * ends playback.
     */
    private List<ChapterBean.CourseChapterListEntity> courseChapterList;
    private String CourseName;
    private LinearLayout titleLL;
    private ViewGroup.LayoutParams surfaceViewLP;
    private ImageView mLogoImageView;
    private ImageButton rIB;
    private String url;
    private String L_Name;
    private int L_ID;
    private String userID;
    private DbManager db;
    private ProgressBean progressBean;
    private ChapterBean.CourseChapterListEntity courseChapterListEntity;
    private TextView titleTV;
    private Timer timer;
    /**
     * Set when the user picks a chapter from the list, so the completion fired for the chapter
     * being left is not reported as a load error.
     */
    private boolean isItemClick;
    /**
     * Seconds of watching, raised once a second by the timer that onResume starts and onPause
     * cancels; copied into the record and sent in the result report.
     */
    private int time;
    /**
     * Local file path when the chapter is downloaded, otherwise the remote url.
     */
    private String mp4Path;
    private String YearNum;
    private int UnionID;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private LessionResultsEntity resultsEntity;
    private MaterialDialog materialDialog;
    private CountDownTimer countDownTimer;
    /**
     * Seek target in milliseconds, computed while the bar moves and applied when the user lets go.
     */
    private int playProgress;
    /**
     * Holds only a weak reference to this activity; see Mp4Handler for its two message codes.
     */
    Handler handleProgress = new Mp4Handler(this);
    /**
     * Last scroll state of the chapter list; list rows are only updated while it is idle.
     */
    private int mScrollState;
    /**
     * Whether the row of the playing chapter lies in the visible part of the list.
     */
    private boolean isVisibleItem = true;
    /**
     * True after a user or lifecycle pause; tells the play button to resume rather than reload,
     * and tells onResume to show the controller.
     */
    private Boolean isPause = false;
    private Mp4Player mp4Player;
    /**
     * Index of the current chapter in courseChapterList.
     */
    private int countPlayNum;
    /**
     * Duration in milliseconds written by Mp4Handler on each tick; while it is 0,
     * onProgressChanged computes no seek target.
     */
    private static int duration;
    /**
     * SCREEN_DEFAULT in portrait, SCREEN_FULL in landscape; set in onConfigurationChanged and read
     * by the full-screen button to request the other orientation.
     */
    private int screenFlag = SCREEN_DEFAULT;
    private static final int SCREEN_DEFAULT = 1;
    private static final int SCREEN_FULL = 0;

    @Override
    protected int loadLayout() {
        return R.layout.activity_video;
    }

    @Override
    protected void findView() {
        //1.1章节列表
        mp4ChapterLV = findViewById(R.id.lv_mp4ChapterList);
        //1.2标题栏
        titleLL = findViewById(R.id.ll_titlebar);
        titleTV = findViewById(R.id.tv_titlebar_title);
        leftIB = findViewById(R.id.ib_titlebar_left);
        rIB = findViewById(R.id.ib_titlebar_right);
        rIB.setImageResource(R.mipmap.icon_download);
        //2.视频
        //2.1视频容器
        surfaceView = findViewById(R.id.sv_video);
        surfaceViewLP = surfaceView.getLayoutParams();
        mLogoImageView = findViewById(R.id.iv_video_logo);
        //2.2控制层
        controlView = getLayoutInflater().inflate(R.layout.mp4player_controler, null);
        controler = new PopupWindow(controlView);
        controler.setAnimationStyle(R.style.popwin_anim_style);
        durationTV = controlView.findViewById(R.id.tv_palymp4_totletime);
        playedTimeTV = controlView.findViewById(R.id.tv_palymp4_currenttime);
        fullScreenBtn = controlView.findViewById(R.id.btn_fullscreen);
        playBtn = controlView.findViewById(R.id.btn_playmp4);
        mSeekBar = controlView.findViewById(R.id.sb_playmp4progress);
    }

    @Override
    protected void regListener() {
        leftIB.setOnClickListener(this);
        rIB.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        fullScreenBtn.setOnClickListener(this);
        mp4ChapterLV.setOnItemClickListener(this);
        mp4ChapterLV.setOnScrollListener(this);
    }

    @Override
    protected void loadData() {
        //1.电源管理服务
        db = MApplication.getDB();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired in onResume and released in onPause, so the screen stays on only while this
        // screen is in front.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        userID = ShareUtil.getS_Id();
        UnionID = ShareUtil.getUnionID();
        YearNum = ShareUtil.getYearNum();
        //2.数据源传递
        Intent intent = getIntent();
        CourseName = intent.getStringExtra("CourseName");
        L_Name = getIntent().getStringExtra("L_Name");//课程名称
        courseChapterList = (List<ChapterBean.CourseChapterListEntity>) getIntent().getSerializableExtra("DataList");//课程列表
        titleTV.setText(CourseName);
        // With no list in the intent, the list cached as JSON under CourseName in the chaptercache
        // directory is parsed with Gson instead.
        if (courseChapterList == null) {
            AppCacheUtils cacheUtils = AppCacheUtils.getInstance(SDCardUtils.getFileDirectory(mContext, "chaptercache"));
            String json = cacheUtils.getString(CourseName);
            Gson gs = new Gson();
            Type type = new TypeToken<List<ChapterBean.CourseChapterListEntity>>() {
            }.getType();
            courseChapterList = gs.fromJson(json, type);
        }
        //筛选记录播放的课程
        for (int i = 0; i < courseChapterList.size(); i++) {
            if (TextUtils.equals(L_Name, courseChapterList.get(i).getL_Name())) {
                countPlayNum = i;
            }
        }
        mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        adapter = new Mp4ChapterAdapter(this, courseChapterList, R.layout.item_mp4chapter, CourseName);
        mp4ChapterLV.setAdapter(adapter);
        mp4ChapterLV.setOnItemClickListener(this);
        //3.MediaPlayer配置
        getScreenSize();
        // The player gets the handler and seek bar so its ticks can drive them; this activity
        // handles completion itself.
        mp4Player = new Mp4Player(this, handleProgress, surfaceView, mSeekBar);
        mp4Player.mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * 加载课程
     */
    public void initData() {
        // Reached when onCompletion has moved past the last chapter, ending the screen.
        if (countPlayNum >= courseChapterList.size()) {//所有视频播放完成，退出
            finish();
        } else {
            //数据的初始化
            courseChapterListEntity = courseChapterList.get(countPlayNum);
            if (courseChapterListEntity != null) {
                url = courseChapterListEntity.getVideo_Path();//课程链接地址
                L_ID = courseChapterListEntity.getL_ID();//课程ID
                L_Name = courseChapterListEntity.getL_Name();
                titleTV.setText(L_Name);
            }
            // A downloaded copy is preferred; an empty path means none exists, and the remote url
            // is played.
            mp4Path = SDCardUtils.getMp4Path(this, CourseName, L_Name);
            if (TextUtils.isEmpty(mp4Path)) {
                mp4Path = url;
            }
            // The record is keyed by url, user, UnionID and YearNum, so the same video keeps
            // separate progress per user and year.
            try {
                //首次观看课程,progress默认为空
                //防止出现NullPointerException,赋初始值
                progressBean = db.selector(ProgressBean.class)
                        .where("url", "=", url)
                        .and("S_ID", "=", userID)
                        .and("UnionID", "=", UnionID)
                        .and("YearNum", "=", YearNum)
                        .findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
            //得到数据，播放
            if (progressBean == null) {
                // A fresh record starts at zero everywhere; after saving it is read back by the
                // same key so that progressBean carries the id that later db.update calls need.
                progressBean = new ProgressBean();
                progressBean.setS_ID(userID);
                progressBean.setUnionID(UnionID);
                progressBean.setYearNum(YearNum);
                progressBean.setL_ID(L_ID);
                progressBean.setUrl(url);
                progressBean.setProgress(0);
                progressBean.setTime(0);
                progressBean.setIsComplete(0);
                progressBean.setCurrentPosition(0);
                try {
                    db.save(progressBean);
                    progressBean.setId(db.selector(ProgressBean.class).where("url", "=", url)
                            .and("S_ID", "=", userID)
                            .and("UnionID", "=", UnionID)
                            .and("YearNum", "=", YearNum)
                            .findFirst().getId());
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            //进度为100，从0开始学习
            if (progressBean.getProgress() == 100) {
                progressBean.setProgress(0);
                progressBean.setCurrentPosition(0);
            }
            //课程已通过，可以详览
            if (progressBean.getIsComplete() != 1) {
                if (courseChapterListEntity.getL_Result() == 1) {
                    mSeekBar.setEnabled(true);
                } else {
                    mSeekBar.setEnabled(false);
                }
            } else {
                mSeekBar.setEnabled(true);
            }
            mSeekBar.setProgress(progressBean.getProgress());
            // Watch seconds continue from the stored total rather than from zero.
            time = progressBean.getTime();
            mp4Player.seekToPosition = progressBean.getCurrentPosition();
            ((Mp4Handler) handleProgress).progress = 0;
            mp4Player.playUrl(mp4Path);
            playBtn.setSelected(true);
            isPause = false;
        }
    }

    /**
     * 课程列表项的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//点击列表里面的view的时候，走此方法，如果被点击的view里有触发事件，则先执行所点击view的单击事件，在响应所点击的View的获得焦点事件。
        // Stops the tick and the pending hide before switching, and saves the chapter being left.
        handleProgress.removeMessages(0);
        handleProgress.removeMessages(1);
        updateProgress();
        isItemClick = true;//是否是选中听课
        countPlayNum = position;
        initData();
    }

    /**
     * Progress below 99 counts as an early end: after a list pick it is ignored, otherwise a load
     * error is shown. At 99 or more the chapter is marked complete at 100, its row is scrolled to
     * and filled, the record is saved and countPlayNum advances; then initData plays the next
     * chapter directly when L_Result is 1, or next reports and decides.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        handleProgress.removeMessages(0);
        handleProgress.removeMessages(1);
        Log.i("fy", "onCompletion: " + progressBean.getProgress());
        if (progressBean.getProgress() < 99) {
            if (isItemClick) {
                isItemClick = false;
            } else {
                setProgressDialogText("加载异常");
            }
        } else {//已看完
            progressBean.setTime(time);
            progressBean.setIsComplete(1);
            progressBean.setProgress(100);
            mp4ChapterLV.setSelection(countPlayNum);
            adapter.setCP(countPlayNum, 100);
            updateProgress();
            countPlayNum++;
            if (courseChapterListEntity.getL_Result() == 1) {
                initData();
            } else {
                next();
            }
        }
    }

    // 上报学习记录，进入下一节课或章节测试
    private void next() {
        // A locked bar means this was the first full watch, so a result of "0" is reported; when
        // the chapter paper state is "0" a result of "1" is reported and the next chapter loads at
        // once, otherwise the dialog below offers the test or the next lesson.
        resultsEntity = new LessionResultsEntity("" + L_ID,
                userID,
                "0",
                "" + time,
                TimeUtil.todayNow());
        if (!mSeekBar.isEnabled()) {
            HttpSynchronousRecord.synchronousRecord(resultsEntity);
        }
        if (TextUtils.equals(courseChapterListEntity.getChapterPapter().getCPState(), "0")) {
            resultsEntity.setResult("1");
            HttpSynchronousRecord.synchronousRecord(resultsEntity);
            initData();
        } else {
            // 30000 ms counted in 1000 ms ticks, so the message counts down in whole seconds
            // before moving on by itself. onPause stops it and onResume starts it again.
            countDownTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, e.g. 29400 ms shows 29s.
                    int downTime = (int) (millisUntilFinished / 1000);
                    if (materialDialog != null) {
                        materialDialog.setMessage("此课程已学完，" + downTime + "s后进入下一节课");
                    }
                }

                @Override
                public void onFinish() {
                    // Cleared so onResume does not restart a countdown that has already ended.
                    countDownTimer = null;
                    materialDialog.dismiss();
                    // initData would finish the screen at the end of the list; this guard leaves
                    // it open instead.
                    if (countPlayNum < courseChapterList.size()) {
                        initData();
                    }
                }
            };
            materialDialog = new MaterialDialog(this);
            materialDialog.setMessage("此课程已学完，30s后进入下一节课")
                    .setNegativeButton("测试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            materialDialog.dismiss();
                            countDownTimer.cancel();
                            // The test screen receives the current chapter entry, and this
                            // activity then closes.
                            Intent intent = new Intent(mContext, ChapterExamPaperAct.class);
                            intent.putExtra("Data", courseChapterListEntity);
                            startActivity(intent);
                            VideoAct.this.finish();
                        }
                    })
                    .setPositiveButton("下一节课", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            materialDialog.dismiss();
                            countDownTimer.cancel();
                            // Nulled so a later onResume leaves it stopped.
                            countDownTimer = null;
                            if (countPlayNum < courseChapterList.size()) {
                                initData();
                            }
                        }
                    }).show();
            countDownTimer.start();
        }
    }

    /**
     * listView滑动监听(分别在两个方法实现)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {//idle:静止
            // Rows are refreshed once scrolling stops, since progress updates to the adapter are
            // skipped while the list moves.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 判断正在播放的课程是否在可见范围内
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 3 with 5 rows visible covers indices 3 to 7.
        if ((countPlayNum >= firstVisibleItem) && (countPlayNum <= firstVisibleItem + visibleItemCount - 1)) {
            isVisibleItem = true;
        } else {
            isVisibleItem = false;
        }
    }

    /**
     * 设置已播放时间
     */
    private void setPlayedTime(int position) {
        // Example: 125000 ms gives 125 s, shown as 02:05; minutes wrap at 60, so 3725 s also shows
        // 02:05. Each call also copies the watch seconds into the record.
        int totalSecond = position / 1000;
        progressBean.setTime(time);
        int minute = totalSecond / 60;
        int second = totalSecond % 60;
        minute %= 60;
        playedTimeTV.setText(String.format("%02d:%02d", minute, second));
    }

    /**
     * 设置文件总时间
     */
    public void setDuration(int duration) {
        // Same mm:ss formatting as setPlayedTime, e.g. 600000 ms shows 10:00.
        int totalSecond = duration / 1000;
        int durationminute = totalSecond / 60;
        int durationsecond = totalSecond % 60;
        durationminute %= 60;
        durationTV.setText(String.format("%02d:%02d", durationminute, durationsecond));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_titlebar_left://返回
                updateProgress();
                onBackPressed();
                break;
            case R.id.ib_titlebar_right://下载管理
                Intent intent = new Intent(this.mContext, DownloadManagerAct.class);
                intent.putExtra("CourseName", CourseName);
                intent.putExtra("MediaType", 0);
                intent.putExtra("DataList", (Serializable) courseChapterList);
                startActivity(intent);
                break;
            case R.id.sv_video:
                // Tapping the video toggles the controller; showing it also queues the auto-hide,
                // and hiding it drops that queued message.
                if (!isControllerShow) {
                    showController();
                    hideControllerDelay();
                    updateProgress();
                } else {
                    cancelDelayHide();
                    hideController();
                    updateProgress();
                }
                break;
            case R.id.btn_playmp4:
                // The selected state means playing. A paused video resumes in place; otherwise the
                // file is loaded again and the stored position is set as the seek target.
                if (playBtn.isSelected()) {
                    mp4Player.pause();
                    isPause = true;
                    playBtn.setSelected(false);
                    updateProgress();
                } else {
                    if (isPause) {
                        mp4Player.play();
                        updateProgress();
                    } else {
                        mp4Player.playUrl(mp4Path);
                        mp4Player.seekToPosition = progressBean.getCurrentPosition();
                    }
                    playBtn.setSelected(true);
                }
                break;
            case R.id.btn_fullscreen:
                updateProgress();
                // Only requests the other orientation; the layout change itself happens in
                // onConfigurationChanged.
                isPause = false;
                if (screenFlag == SCREEN_DEFAULT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (screenFlag == SCREEN_FULL) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped whenever the screen is no longer visible.
        mp4Player.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new Timer each time, since a java.util.Timer cancelled in onPause cannot be scheduled
        // again.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                time++;
            }
        }, 0, 1000);
        wakeLock.acquire();
        // A countdown that onPause stopped runs again, from its full 30 s.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
        if (progressBean != null) {
            // The saved position becomes the seek target for the next playback start.
            mp4Player.seekToPosition = progressBean.getCurrentPosition();
        }
        // After a pause the controller is shown briefly so the play button can be reached.
        if (!isControllerShow && isPause) {
            showController();
            hideControllerDelay();
        }
        playBtn.setSelected(!isPause);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops counting watch seconds while away; onResume creates a new timer.
        timer.cancel();
        timer.purge();//删除所有定时器任务
        wakeLock.release();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Marking paused makes the play button and onResume resume playback rather than reload it.
        isPause = true;
        updateProgress();
        mp4Player.pause();
        playBtn.setSelected(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateProgress();
        // A popup still showing would leak its window once the activity is gone.
        if (controler.isShowing()) {
            controler.dismiss();
        }
        // Removing both codes keeps queued ticks and hides from reaching a destroyed activity.
        handleProgress.removeMessages(0);
        handleProgress.removeMessages(1);
        playBtn.setSelected(false);
        mp4Player.destroy();
        if (materialDialog != null) {
            materialDialog.dismiss();
        }
    }

    /**
     * 监听屏幕方向的改变
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait restores the title bar, the chapter list and a small logo; landscape hides
        // both, goes full screen and doubles the logo size.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleLL.setVisibility(View.VISIBLE);
            mp4ChapterLV.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            screenFlag = SCREEN_DEFAULT;
            ViewGroup.LayoutParams layoutParams = mLogoImageView.getLayoutParams();
            layoutParams.height = Tools.sp2px(20);
            layoutParams.width = Tools.sp2px(75);
            mLogoImageView.setLayoutParams(layoutParams);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            screenFlag = SCREEN_FULL;
            titleLL.setVisibility(View.GONE);
            mp4ChapterLV.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = mLogoImageView.getLayoutParams();
            layoutParams.height = Tools.sp2px(40);
            layoutParams.width = Tools.sp2px(150);
            mLogoImageView.setLayoutParams(layoutParams);
        }
        // Screen width changes with orientation, so it is read again, and an open controller sized
        // for the old width is hidden.
        getScreenSize();
        if (isControllerShow) {
            hideController();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        controllerHight = Tools.dip2px(this, 44);
    }

    // 隐藏 controlbar
    private void hideController() {
        if (controler != null)
            if (controler.isShowing()) {
                controler.dismiss();
                isControllerShow = false;
            }
    }

    // 隐藏 controlbar 延时消息
    private void hideControllerDelay() {
        handleProgress.sendEmptyMessageDelayed(1, TIME);
    }

    // 显示 controlbar
    private void showController() {
        if (controler != null) {
            // A negative y offset of the bar height lays the popup over the bottom edge of the
            // video rather than below it.
            controler.showAsDropDown(surfaceView, 0, -controllerHight);
            // Sizes the popup to the full screen width and the bar height.
            controler.update(screenWidth, controllerHight);
            isControllerShow = true;
        }
    }

    // 取消隐藏 controlbar 消息
    private void cancelDelayHide() {
        handleProgress.removeMessages(1);
    }

    /**
     * Writes the current record back; called on chapter switches, completion, pauses, controller
     * taps and exit so progress survives. A DbException is only printed.
     */
    private void updateProgress() {
        try {
            db.update(progressBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * SeekBar的滑动监听
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            //当进度改变的时候
            if (duration != 0) {
                // Maps bar progress to milliseconds, e.g. duration 120000, progress 25 and max 100
                // give 30000.
                playProgress = duration * progress / seekBar.getMax();
                // The dragged value is stored as well, so a drag is saved as progress.
                progressBean.setProgress(progress);
                if (isVisibleItem && mScrollState == SCROLL_STATE_IDLE) {//滑动状态为idle:静止
                    adapter.setCP(countPlayNum, progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //当开始滑的时候
            handleProgress.removeMessages(1);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //当停止滑的时候
            mp4Player.mediaPlayer.seekTo(playProgress);
            // The seek happens only on release, and the auto-hide is queued again.
            handleProgress.sendEmptyMessageDelayed(1, TIME);
        }
    }

    /**
     * 防止内存泄露
     * 使用静态内部类+弱引用
     */
    static class Mp4Handler extends Handler {
        /**
         * Weak, so messages waiting in the queue do not keep a closed activity in memory.
         */
        WeakReference<VideoAct> videoActWeakReference;
        /**
         * Highest bar value seen for the current chapter; initData sets it back to 0.
         */
        int progress;

        Mp4Handler(VideoAct videoAct) {
            this.videoActWeakReference = new WeakReference<>(videoAct);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoAct videoAct = videoActWeakReference.get();
            switch (msg.what) {
                case 0:
                    //通过定时器和Handler来推动进度条
                    int position = videoAct.mp4Player.mediaPlayer.getCurrentPosition();
                    // Each tick refreshes the shared static duration read by the seek bar
                    // listener.
                    duration = videoAct.mp4Player.mediaPlayer.getDuration();
                    if (duration > 0) {
                        // Example: max 100, position 30000 ms and duration 120000 ms give 25.
                        long pos = videoAct.mSeekBar.getMax() * position / duration;
                        // The stored progress only rises: a tick lower than the highest value seen
                        // for this chapter, or at 0, leaves the bar where it is.
                        if (pos > 0 && progress < (int) pos) {
                            progress = (int) pos;
                            videoAct.progressBean.setProgress(progress);
                            videoAct.mSeekBar.setProgress(progress);
                            if (videoAct.isVisibleItem && videoAct.mScrollState == SCROLL_STATE_IDLE) {
                                videoAct.adapter.setCP(videoAct.countPlayNum, (int) pos);
                            }
                        }
                        // Position, played time and total time are refreshed on every tick, even
                        // when the bar does not move.
                        videoAct.progressBean.setCurrentPosition(position);
                        videoAct.setPlayedTime(position);//显示播放时间
                        videoAct.setDuration(duration);//显示总时间
                        // Schedules the next tick one second later; a tick without a positive
                        // duration ends the chain.
                        sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                case 1://隐藏controlbar
                    videoAct.hideController();
                    break;
            }
        }
    }
}
