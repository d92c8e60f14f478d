/*
 * Plays a course's chapter audio tracks one after another while showing each chapter's lecture
 * notes in a WebView. loadData takes the chapter list from the intent or from a JSON cache and
 * picks the index whose name matches the passed chapter. initData then loads or creates this
 * user's progress row in the local database and starts playback from the stored position. A
 * handler polls the player each second to move the seek bar, the time labels and the row, and
 * lifecycle callbacks and the play button write the row back. On completion the activity advances,
 * either directly or through a 30 s dialog that also offers the chapter test, and may send a
 * result record to the server.
 */
package com.jalnetia.xheducation.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.finalteam.toolsfinal.AppCacheUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.base.BaseAct;
import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.bean.ChapterBean;
import com.jalnetia.xheducation.bean.LessionResultsEntity;
import com.jalnetia.xheducation.bean.ProgressBean;
import com.jalnetia.xheducation.http.HttpSynchronousRecord;
import com.jalnetia.xheducation.mediaplayer.Mp3Player;
import com.jalnetia.xheducation.utils.SDCardUtils;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.utils.TimeUtil;
import com.jalnetia.xheducation.view.LoadingLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.drakeet.materialdialog.MaterialDialog;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class AudioAct extends BaseAct implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    private TextView chapterNameTV;

    private Mp3Player mp3Player;
    private SeekBar mSeekBar;
    /**
     * Target position in milliseconds, computed while the user drags the bar and applied only when
     * the touch ends.
     */
    private int playProgress;
    private TextView mp3PlayedTimeTV;
    private TextView mp3DurationTV;
    private ImageView playBtn;
    private LoadingLayout lol;
    /**
     * Message 0 on this handler drives the once-a-second refresh of the bar, the labels and the
     * progress row.
     */
    Handler handler = new Mp3Handler(this);
    /**
     * Player position captured in onPause and applied again in onResume.
     */
    private int currentPosition;
    //记录mp3播放状态，true为暂停
    private Boolean isPause = false;
    private WebView mWebView;
    /**
     * Seconds spent on this screen. The timer increments it only while the activity is resumed,
     * and it is saved into the progress row.
     */
    private int time;

    private TextView titleTV;
    private String CourseName, url;
    private List<ChapterBean.CourseChapterListEntity> courseChapterList;
    /**
     * Index in courseChapterList of the loaded chapter. onCompletion increments it, so the next
     * initData picks the following chapter.
     */
    private int countPlayNum;
    private ChapterBean.CourseChapterListEntity courseChapterListEntity;
    private String LectureNotes;
    /**
     * Recreated in every onResume, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer timer;
    private LessionResultsEntity resultsEntity;

    private MaterialDialog materialDialog;
    private CountDownTimer countDownTimer;
    private DbManager db;
    /**
     * Database row keyed by url, user id, UnionID and YearNum. It holds progress in seek-bar
     * units, the player position, elapsed seconds and a completion flag.
     */
    private ProgressBean progressBean;
    private String userID;
    private int UnionID;
    private String YearNum;
    private int L_ID;
    private String L_Name;
    private ImageButton leftIB;
    /**
     * Local file path when SDCardUtils returns one, otherwise the remote url of the chapter.
     */
    private String mp3Path;

    @Override
    protected int loadLayout() {
        return R.layout.activity_audio;
    }

    @Override
    protected void findView() {
        titleTV = findViewById(R.id.tv_titlebar_title);
        playBtn = findViewById(R.id.iv_mp3play);
        mSeekBar = findViewById(R.id.sb_mp3playprogress);
        mp3PlayedTimeTV = findViewById(R.id.tv_mp3_palyedtime);
        mp3DurationTV = findViewById(R.id.tv_mp3duration);
        chapterNameTV = findViewById(R.id.tv_mp3_chaptername);
        lol = findViewById(R.id.lol_mp3_lectureNotes);

        leftIB = findViewById(R.id.ib_titlebar_left);
        ImageButton rightIB = findViewById(R.id.ib_titlebar_right);
        rightIB.setVisibility(View.INVISIBLE);
        initWebView();
    }

    @Override
    protected void regListener() {
        playBtn.setOnClickListener(this);
        lol.setOnClickListener(this);
        leftIB.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        db = MApplication.getDB();
        userID = ShareUtil.getS_Id();
        UnionID = ShareUtil.getUnionID();
        YearNum = ShareUtil.getYearNum();

        L_Name = getIntent().getStringExtra("L_Name");
        CourseName = getIntent().getStringExtra("CourseName");
        // Null when the intent carries no list, which triggers the cache fallback below.
        courseChapterList = (List<ChapterBean.CourseChapterListEntity>) getIntent().getSerializableExtra("DataList");
        titleTV.setText(CourseName);
        if (courseChapterList == null) {
            // Reads the list stored as JSON under the course name in the "chaptercache" directory.
            AppCacheUtils appCacheUtils = AppCacheUtils.getInstance(SDCardUtils.getFileDirectory(mContext, "chaptercache"));
            String chapterJson = appCacheUtils.getString(CourseName);
            Gson gson = new Gson();
            courseChapterList = gson.fromJson(chapterJson, new TypeToken<List<ChapterBean.CourseChapterListEntity>>() {
            }.getType());
        }
        // Keeps the last index whose name matches. If none matches, countPlayNum stays 0 and the
        // first chapter plays.
        for (int i = 0; i < courseChapterList.size(); i++) {
            if (TextUtils.equals(L_Name, courseChapterList.get(i).getL_Name()))
                countPlayNum = i;
        }
        mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        mp3Player = new Mp3Player(this, handler, mSeekBar);
        // Completion goes to this activity, which decides whether to advance, report or show an
        // error.
        mp3Player.mediaPlayer.setOnCompletionListener(this);
        initData();
    }

    private void initData() {
        // After the last chapter completes, countPlayNum equals the list size, so the screen
        // closes instead of loading.
        if (countPlayNum >= courseChapterList.size()) {
            finish();
        } else {
            courseChapterListEntity = courseChapterList.get(countPlayNum);
            if (courseChapterListEntity != null) {
                url = courseChapterListEntity.getAuto_Path();
                L_ID = courseChapterListEntity.getL_ID();
                L_Name = courseChapterListEntity.getL_Name();
                chapterNameTV.setText(L_Name);
                LectureNotes = courseChapterListEntity.getLectureNotes();
            }
            // Prefers a downloaded copy of the chapter audio over streaming it.
            mp3Path = SDCardUtils.getMp3Path(AudioAct.this, CourseName, L_Name);
            if (TextUtils.isEmpty(mp3Path)) {
                mp3Path = url;
            }
            try {
                progressBean = db.selector(ProgressBean.class).where("url", "=", url).and("S_ID", "=", userID).and("UnionID", "=", UnionID).and("YearNum", "=", YearNum).findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (progressBean == null) {
                progressBean = new ProgressBean();
                progressBean.setS_ID(userID);
                progressBean.setUnionID(UnionID);
                progressBean.setYearNum(YearNum);
                progressBean.setL_ID(L_ID);
                progressBean.setUrl(url);
                progressBean.setProgress(0);
                progressBean.setTime(0);
                progressBean.setCurrentPosition(0);
                try {
                    // The row is saved and then read back so that its generated id is copied;
                    // later db.update calls need that id to target this row.
                    db.save(progressBean);
                    ProgressBean saved = db.selector(ProgressBean.class).where("url", "=", url).and("S_ID", "=", userID).and("UnionID", "=", UnionID).and("YearNum", "=", YearNum).findFirst();
                    progressBean.setId(saved.getId());
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // A chapter finished earlier restarts from the beginning instead of at its end.
            if (progressBean.getProgress() == 100) {
                progressBean.setProgress(0);
                progressBean.setCurrentPosition(0);
            }
            // Dragging is allowed only after the chapter was completed locally or its L_Result is
            // 1, so a first listen must play through.
            if (progressBean.getIsComplete() != 1 && courseChapterListEntity.getL_Result() != 1) {
                mSeekBar.setEnabled(false);
            } else {
                mSeekBar.setEnabled(true);
            }
            mSeekBar.setProgress(progressBean.getProgress());
            // Elapsed seconds continue from the stored count rather than from zero.
            time = progressBean.getTime();

            mWebView.loadUrl(LectureNotes);
            // The start position is set before playUrl so playback resumes where the row left off.
            mp3Player.seekToPosition = progressBean.getCurrentPosition();
            mp3Player.playUrl(mp3Path);
            playBtn.setSelected(true);
            isPause = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        timer = new Timer();
        // Runs on the timer's own thread from a 0 ms delay, adding one second per period.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                time++;
            }
        }, 0, 1000);
        // A countdown that onPause stopped runs again, from its full 30 s.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
        // Resumes only when onPause paused a playing track. The position captured there is
        // reapplied after play.
        if (mp3Player.mediaPlayer != null && isPause) {
            mp3Player.play();
            mp3Player.mediaPlayer.seekTo(currentPosition);
            playBtn.setSelected(true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        timer.cancel();
        timer.purge();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The position is read before pausing so that onResume can return to it.
        currentPosition = mp3Player.mediaPlayer.getCurrentPosition();
        if (!mp3Player.getIsPuse()) {
            mp3Player.pause();
            isPause = true;
        }
        playBtn.setSelected(false);
        // Persists the current progress each time the screen leaves the foreground.
        updateProgress();
        Log.i("fy", "onPause: " + time);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending refresh tick before the player is destroyed.
        handler.removeMessages(0);
        updateProgress();
        playBtn.setSelected(false);
        mp3Player.destroy();
        if (materialDialog != null) {
            materialDialog.dismiss();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i("fy", "onCompletion: " + progressBean.getProgress());
        // Completion with progress under 99 is treated as a stream that ended early. The network
        // error text is shown through the base class helpers, and the chapter is not advanced.
        if (progressBean.getProgress() < 99) {
            setProgressDialogText("加载异常，请检查网络");
            delayedDismiss();
        } else {
            handler.removeMessages(0);
            playBtn.setSelected(false);
            isPause = true;
            // The index is advanced before initData or next runs, so either of them loads the
            // following chapter.
            countPlayNum++;
            progressBean.setTime(time);
            progressBean.setIsComplete(1);
            progressBean.setProgress(100);
            updateProgress();

            // Chapters whose L_Result is 1 move on at once, with no dialog and no server record.
            if (courseChapterListEntity.getL_Result() == 1) {
                initData();
            } else {
                next();
            }
        }
    }

    private void next() {
        // Record built from the chapter id, the user id, "0", the elapsed seconds and the current
        // time. It is sent only when the seek bar is disabled, which is the first full listen.
        resultsEntity = new LessionResultsEntity("" + L_ID, userID, "0", "" + time, TimeUtil.todayNow());
        if (!mSeekBar.isEnabled()) {
            HttpSynchronousRecord.synchronousRecord(resultsEntity);
        }
        // When the chapter paper's CPState is "0", the record is sent again with result "1" and
        // the next chapter starts immediately. Any other state shows the countdown dialog.
        if (TextUtils.equals(courseChapterListEntity.getChapterPapter().getCPState(), "0")) {
            resultsEntity.setResult("1");
            HttpSynchronousRecord.synchronousRecord(resultsEntity);
            initData();
        } else {
            // Runs 30000 ms with 1000 ms ticks, so the message counts down from about 29 s. On
            // finish it moves on as "下一节课" does. onPause stops it and onResume starts it again.
            countDownTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int downTime = (int) (millisUntilFinished / 1000);
                    if (materialDialog != null) {
                        materialDialog.setMessage("此课程已学完，" + downTime + "s后进入下一节课");
                    }
                }

                @Override
                public void onFinish() {
                    countDownTimer = null;
                    materialDialog.dismiss();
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
                            // Opens the exam screen for the finished chapter and closes this
                            // activity, so the countdown is cancelled first.
                            materialDialog.dismiss();
                            countDownTimer.cancel();
                            Intent intent = new Intent(mContext, ChapterExamPaperAct.class);
                            intent.putExtra("Data", courseChapterListEntity);
                            startActivity(intent);
                            finish();
                        }
                    }).setPositiveButton("下一节课", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDialog.dismiss();
                    countDownTimer.cancel();
                    // Cleared so that onResume does not start the countdown again after the user
                    // has moved on.
                    countDownTimer = null;
                    if (countPlayNum < courseChapterList.size()) {
                        initData();
                    }
                }
            }).show();
            // Started after the dialog is shown, so the first tick has a dialog to update.
            countDownTimer.start();
        }
    }


    //设置已经播放了的时间
    private void setPlayedTime(int timemillis) {
        // Copies the elapsed-seconds counter into the row on each tick. The label itself is built
        // from the player position.
        progressBean.setTime(time);
        // Example: 125,000 ms gives 125 s, which shows as 02:05. Minutes wrap at 60, so 3,725,000
        // ms also shows 02:05.
        int second = (timemillis / 1000);
        int minute = second / 60;
        second = second % 60;
        minute %= 60;
        mp3PlayedTimeTV.setText(String.format("%02d:%02d", minute, second));
    }

    //设置音频总时长
    public void setDuration(int duration) {
        // Uses the same mm:ss arithmetic as setPlayedTime. For example, 180,000 ms shows 03:00.
        int second = (duration / 1000);
        int durationminute = second / 60;
        int durationsecond = second % 60;
        durationminute %= 60;
        mp3DurationTV.setText(String.format("%02d:%02d", durationminute, durationsecond));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mp3play:
                // The selected state of the button marks playback as running, so a tap while
                // selected pauses.
                if (playBtn.isSelected()) {
                    mp3Player.pause();
                    isPause = true;
                    playBtn.setSelected(false);
                    updateProgress();
                } else {
                    // After a pause, playback continues from where it stopped. Otherwise the track
                    // is started again from mp3Path with the stored position.
                    if (isPause) {
                        mp3Player.play();
                        updateProgress();
                    } else {
                        mp3Player.playUrl(mp3Path);
                        mp3Player.seekToPosition = progressBean.getCurrentPosition();
                    }
                    playBtn.setSelected(true);
                }
                break;
            case R.id.lol_mp3_lectureNotes:
                // Tapping the loading layout, which reappears on a page error, reloads the lecture
                // notes.
                mWebView.loadUrl(LectureNotes);
                break;
            case R.id.ib_titlebar_left:
                onBackPressed();
                break;
        }
    }

    /**
     * Writes the whole row by its id. A failure is only printed, and the in-memory values remain.
     */
    private void updateProgress() {
        try {
            db.update(progressBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, and it holds the activity only weakly, so queued messages do not keep a finished
     * activity in memory.
     */
    static class Mp3Handler extends Handler {

        WeakReference<AudioAct> audioActWeakReference;

        Mp3Handler(AudioAct audioAct) {
            audioActWeakReference = new WeakReference<AudioAct>(audioAct);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioAct audioAct = audioActWeakReference.get();
            int currentPosition;
            switch (msg.what) {
                case 0:
                    currentPosition = audioAct.mp3Player.mediaPlayer.getCurrentPosition();
                    duration = audioAct.mp3Player.mediaPlayer.getDuration();
                    if (duration > 0) {
                        // Converts milliseconds to bar units. For example, 45,000 of 180,000 ms on
                        // a bar of 100 gives 25.
                        long pos = audioAct.mSeekBar.getMax() * currentPosition / duration;
                        if (pos > 0) {
                            audioAct.progressBean.setProgress((int) pos);
                        }
                        audioAct.progressBean.setCurrentPosition(currentPosition);
                        audioAct.mSeekBar.setProgress((int) pos);
                        audioAct.setPlayedTime(currentPosition);
                        audioAct.setDuration(duration);
                        // Reposts itself only while the duration is positive. If the duration is
                        // unknown, the loop stops until message 0 is sent again.
                        sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    }

    /**
     * Static and shared with SeekBarChangeEvent. It stays 0 until the first tick, and while it is
     * 0 drags are ignored.
     */
    private static int duration;

    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (duration != 0 && fromUser) {
                // Maps the bar back to milliseconds. For example, 25 of 100 on 180,000 ms gives
                // 45,000. The seek is applied only when the touch ends. Moves made by the handler
                // are not stored here, so its early 0 cannot overwrite saved progress.
                playProgress = duration * progress / seekBar.getMax();
                progressBean.setProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Applies the position computed during the drag at the moment the finger lifts.
            mp3Player.mediaPlayer.seekTo(playProgress);
        }
    }

    private void initWebView() {
        mWebView = findViewById(R.id.wv_mp3_instru);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);                // 支持缩放
        mWebView.getSettings().setBuiltInZoomControls(true);        // 显示缩放按钮（wap网页不支持）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(false);   // 不显示webview缩放按钮
        }
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Serves cached notes first and uses the network only when nothing is cached.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                lol.setLoadText("正在加载讲义..." + newProgress + "%");
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps link navigation inside this WebView instead of handing it to a browser.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Shows the loading layout again, which the user can tap to reload the notes.
                lol.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading overlay once the notes page has loaded.
                lol.setVisibility(View.GONE);
            }
        });

    }

    //清空WebView缓存数据
    public void clearWebViewCache() {
        //清理Webview缓存数据库
        try {
            // Deletes the app databases with these names, and any failure is only printed.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache directory is removed recursively when it exists.
        File cacheDirPath = SDCardUtils.getFileDirectory(this, "webviewCache");
        //WebView 缓存文件
        if (cacheDirPath.exists()) {
            deleteFile(cacheDirPath);
        }
    }

    /**
     * 递归删除 文件/文件夹
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // Children are deleted first, because File.delete fails on a directory that is not
                // empty.
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }
}
