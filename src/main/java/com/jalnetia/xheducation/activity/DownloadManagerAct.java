/*
 * Lets the user choose chapters of one course to download as video or audio. loadData reads
 * MediaType and the chapter list from the intent, and initDownloadinfos turns each chapter into a
 * DownloadInfo with a target file path and a source URL. Row clicks and select-all keep checkNum
 * and the adapter's isCheckeds in step, and together they drive the confirm button. Confirming
 * queues each ticked URL that DLManager does not have yet and stores the chapter list as JSON in a
 * cache keyed by course name. It then refreshes the badge that shows how many tasks are loading.
 */
package com.jalnetia.xheducation.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.toolsfinal.AppCacheUtils;

import com.google.gson.Gson;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.adapter.DownloadChapterAdapter;
import com.jalnetia.xheducation.adapter.ViewHolder;
import com.jalnetia.xheducation.base.BaseAct;
import com.jalnetia.xheducation.bean.ChapterBean;
import com.jalnetia.xheducation.dm.DLManager;
import com.jalnetia.xheducation.dm.DownloadInfo;
import com.jalnetia.xheducation.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理界面
 */
public class DownloadManagerAct extends BaseAct implements View.OnClickListener {

    private ImageButton finishIB;
    private TextView titleTV;

    private LinearLayout viewCacheLL;

    private Button checkallBtn;
    private Button confirmBtn;

    private TextView numhintTV;
    private ListView chapterLV;

    /**
     * 0 selects video and 1 selects audio. Any other value leaves the title unchanged and the
     * chapter list empty.
     */
    private int mediaType;
    /**
     * Count of ticked rows, shown on the confirm button as 确定缓存[n].
     */
    private int checkNum;

    private String CourseName;
    private List<ChapterBean.CourseChapterListEntity> chapterList;
    private DownloadChapterAdapter adapter;
    /**
     * Built in the same order as chapterList, so a row position indexes both data and the
     * adapter's tick map.
     */
    private List<DownloadInfo> data;

    @Override
    protected int loadLayout() {
        return R.layout.activity_downloadmanager;
    }

    @Override
    protected void findView() {
        finishIB = findViewById(R.id.ib_downloadmanager_finish);
        titleTV = findViewById(R.id.tv_downloadmanager_title);
        numhintTV = findViewById(R.id.tv_downloadmanager_numhint);

        viewCacheLL = findViewById(R.id.ll_downloadmanager_viewcache);

        checkallBtn = findViewById(R.id.btn_downloadmanager_checkall);
        confirmBtn = findViewById(R.id.btn_downloadmanager_confirm);
        confirmBtn.setEnabled(false);

        chapterLV = findViewById(R.id.lv_downloadmanager_chapter);
    }

    @Override
    protected void regListener() {
        finishIB.setOnClickListener(this);
        viewCacheLL.setOnClickListener(this);
        checkallBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        chapterLV.setOnItemClickListener(new ChapterLVItemClickListener());
    }

    @Override
    protected void loadData() {

        // The default of 0 means a missing extra is treated as video.
        mediaType = getIntent().getIntExtra("MediaType", 0);
        if (mediaType == 0) {
            titleTV.setText("视频下载");
        } else if (mediaType == 1) {
            titleTV.setText("音频下载");
        }
        initHintNumTV();
        initData();
    }

    /**
     * @name initHintNumTV
     * @function 设置数量提醒TV
     */
    private void initHintNumTV() {
        int taskSize = DLManager.getInstance().getLoadingTask().size();
        // The badge is only ever shown here; a count of zero leaves it as it was.
        if (taskSize > 0) {
            numhintTV.setText(String.format("%d", taskSize));
            numhintTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @name initData
     * @function 初始化数据
     */
    private void initData() {
        CourseName = getIntent().getStringExtra("CourseName");
        // The launching intent must carry this list, because initDownloadinfos calls size() on it.
        chapterList = (List<ChapterBean.CourseChapterListEntity>) getIntent().getSerializableExtra("DataList");
        initDownloadinfos();

        // ListView 绑定适配器
        adapter = new DownloadChapterAdapter(this, data, R.layout.item_downloadmanager_chapter);
        chapterLV.setAdapter(adapter);

    }

    private void initDownloadinfos() {
        data = new ArrayList<>();
        if (mediaType == 0) {

            for (int i = 0; i < chapterList.size(); i++) {
                ChapterBean.CourseChapterListEntity courseChapterListEntity = chapterList.get(i);
                DownloadInfo info = new DownloadInfo();
                info.setCourseName(CourseName);
                // Example: course "Tax" with chapter "Intro" gives Tax/Intro.mp4 inside the movies
                // directory that SDCardUtils returns.
                info.setTargetPath(SDCardUtils.getFileDirectory(mContext, Environment.DIRECTORY_MOVIES).
                        getAbsolutePath() + File.separator + CourseName + File.separator + courseChapterListEntity.getL_Name() + ".mp4");
                // Video tasks download from Video_Path; audio tasks below use Auto_Path.
                info.setUrl(courseChapterListEntity.getVideo_Path());
                info.setL_Name(courseChapterListEntity.getL_Name());
                info.setL_ID(courseChapterListEntity.getL_ID());
                info.setL_Count(courseChapterListEntity.getL_Count());
                info.setL_Result(courseChapterListEntity.getL_Result());
                info.setLectureNotes(courseChapterListEntity.getLectureNotes());
                data.add(info);
            }

        } else if (mediaType == 1) {

            for (int i = 0; i < chapterList.size(); i++) {
                ChapterBean.CourseChapterListEntity courseChapterListEntity = chapterList.get(i);
                DownloadInfo info = new DownloadInfo();
                info.setCourseName(CourseName);
                // Same layout as the video branch, but in the music directory with an .mp3 name.
                info.setTargetPath(SDCardUtils.getFileDirectory(mContext, Environment.DIRECTORY_MUSIC).
                        getAbsolutePath() + File.separator + CourseName + File.separator + courseChapterListEntity.getL_Name() + ".mp3");
                info.setUrl(courseChapterListEntity.getAuto_Path());
                info.setL_Name(courseChapterListEntity.getL_Name());
                info.setL_ID(courseChapterListEntity.getL_ID());
                info.setL_Count(courseChapterListEntity.getL_Count());
                info.setL_Result(courseChapterListEntity.getL_Result());
                info.setLectureNotes(courseChapterListEntity.getLectureNotes());
                data.add(info);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_downloadmanager_finish:
                this.finish();
                break;
            case R.id.ll_downloadmanager_viewcache:
                // Opens the in-progress list and closes this screen.
                startActivity(new Intent(mContext, DownloadListAct.class));
                finish();
                break;
            case R.id.btn_downloadmanager_checkall:
                boolean check;

                if (checkallBtn.isSelected()) {
                    checkallBtn.setText("全选");
                    checkallBtn.setSelected(false);
                    checkNum = 0;
                    check = false;
                    confirmBtn.setEnabled(false);
                    confirmBtn.setBackgroundResource(R.color.grey);
                    confirmBtn.setText("确定缓存");
                } else {
                    checkallBtn.setText("取消全选");
                    checkallBtn.setSelected(true);
                    // Selecting all ticks every built row, so the count equals data.size().
                    checkNum = data.size();
                    check = true;
                }
                for ( int i = 0 ; i <  data.size() ;i ++){
                    adapter.isCheckeds.put(i,check);
                }
                adapter.notifyDataSetChanged();
                if (checkNum == 0) {
                    confirmBtn.setEnabled(false);
                    confirmBtn.setBackgroundResource(R.color.grey);
                    confirmBtn.setText("确定缓存");
                } else {
                    confirmBtn.setEnabled(true);
                    confirmBtn.setBackgroundResource(R.color.green);
                    confirmBtn.setText(String.format("确定缓存[%d]", checkNum));
                }
                break;
            case R.id.btn_downloadmanager_confirm:
                for (int i = 0; i < data.size(); i++) {
                    // Ticks stay as they are after confirming, so confirming again reaches
                    // addDownloadTask for the same rows, which skips URLs DLManager already has.
                    if (adapter.isCheckeds.get(i)) {
                        addDownloadTask(data.get(i));
                    }
                }
                // 按钮置灰
                confirmBtn.setEnabled(false);
                confirmBtn.setBackgroundResource(R.color.grey);
                confirmBtn.setText("确定缓存");
                // 缓存章节列表
                Gson gson = new Gson();
                // The full chapter list, not only the ticked chapters, is written under the course
                // name in the chaptercache directory.
                String str = gson.toJson(chapterList);
                AppCacheUtils appCacheUtils = AppCacheUtils.getInstance(SDCardUtils.getFileDirectory(mContext, "chaptercache"));
                appCacheUtils.put(CourseName, str);
                // Refreshed after queuing, so the badge reflects the loading tasks DLManager
                // reports now.
                initHintNumTV();
                break;
            default:
                break;
        }
    }

    /**
     * @name addDownloadTask
     * @function 添加任务
     */
    private void addDownloadTask(DownloadInfo info) {
        // The check is by URL, so two chapters that share a URL produce one task.
        if (!DLManager.getInstance().hasTask(info.getUrl())) {
            DLManager.getInstance().addTask(info);
        }
    }

    /**
     * Toggles a row's checkbox through the ViewHolder in the row's tag, records the new state by
     * position, then updates the count and the confirm button. Example: ticking two rows gives
     * 确定缓存[2], and unticking both disables the button again.
     */
    class ChapterLVItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            // 获取控件
            CheckBox mCheckBox = ((ViewHolder) (view.getTag())).getView(R.id.cb_download_chapter);
            // 改变CheckBox的状态
            mCheckBox.toggle();

            adapter.isCheckeds.put(position, mCheckBox.isChecked());

            if (mCheckBox.isChecked()) {
                checkNum++;
            } else {
                checkNum--;
            }
            if (checkNum == 0) {
                confirmBtn.setEnabled(false);
                confirmBtn.setBackgroundResource(R.color.grey);
                confirmBtn.setText("确定缓存");
            } else {
                confirmBtn.setEnabled(true);
                confirmBtn.setBackgroundResource(R.color.green);
                confirmBtn.setText(String.format("确定缓存[%d]", checkNum));
            }
        }
    }

}
