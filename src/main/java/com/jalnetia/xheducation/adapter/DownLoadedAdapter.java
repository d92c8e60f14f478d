/*
 * Shows download tasks with progress, downloaded and total size, speed, a state label and an
 * operate button whose icon follows the task state. Each row has a checkbox that is visible only
 * in edit mode, and its checked state is kept by position in the public isCheckeds. The operate
 * button stops or restarts the task through DLManager, keyed by the task's URL.
 */
package com.jalnetia.xheducation.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import cn.finalteam.toolsfinal.FileUtils;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.dm.DLManager;
import com.jalnetia.xheducation.dm.DownloadInfo;

import java.util.List;

public class DownLoadedAdapter extends CommonAdapter<DownloadInfo> {
    private Context mContext;
    /**
     * Set only in the constructor, so this adapter shows or hides every checkbox for its whole
     * life.
     */
    private Boolean isEditMode;
    /**
     * Keyed by list position and all false at first. Entries exist only for the positions present
     * at construction. Callers read and change it, then redraw to update the checkboxes.
     */
    public SparseArray<Boolean> isCheckeds;
    public DownLoadedAdapter(Context context, List<DownloadInfo> data, int layoutId,Boolean isEditMode) {
        super(context, data, layoutId);
        mContext=context;
        this.isEditMode=isEditMode;
        isCheckeds = new SparseArray<>();
        for (int i = 0; i < data.size(); i++) {// 遍历list的长度，将Adapter中的map值全部设为false
            isCheckeds.put(i, false);
        }
    }

    @Override
    public void convert(ViewHolder holder, DownloadInfo downloadInfo, int position) {
        // The speed is a FileUtils size string with "/S" appended, and it is shown only in the
        // DOWNLOADING state.
        String networkSpeed = FileUtils.generateFileSize(downloadInfo.getNetworkSpeed())+"/S";
        holder.setProgress(R.id.pb_download, downloadInfo.getProgress());
        CheckBox checkBox= holder.getView(R.id.cb_download);
        checkBox.setChecked(isCheckeds.get(position));
        if(isEditMode){
            checkBox.setVisibility(View.VISIBLE);
        }else{
            checkBox.setVisibility(View.GONE);
        }
        // Downloaded and total lengths are formatted alike and joined by "/".
        String downladScale = FileUtils.generateFileSize(downloadInfo.getDownloadLength()) + "/" + FileUtils.generateFileSize(downloadInfo.getTotalLength());
        holder.setText(R.id.tv_download_scale,downladScale);
        // Waiting and downloading show the pause icon, paused shows the download icon and complete
        // shows the done icon. The other states blank the speed.
        switch (downloadInfo.getState()) {
            case DownloadInfo.WAIT:
                holder.setIBImage(R.id.ib_downloadmanager_operate, R.mipmap.ic_pause);
                holder.setText(R.id.tv_download_speed, "");
                holder.setText(R.id.tv_download_state, "等待下载");
                break;
            case DownloadInfo.DOWNLOADING:
                holder.setIBImage(R.id.ib_downloadmanager_operate, R.mipmap.ic_pause);
                holder.setText(R.id.tv_download_speed, networkSpeed);
                holder.setText(R.id.tv_download_state, "下载中");
                break;
            case DownloadInfo.PAUSE:
                holder.setIBImage(R.id.ib_downloadmanager_operate, R.mipmap.ic_download);
                holder.setText(R.id.tv_download_state, "已暂停");
                holder.setText(R.id.tv_download_speed, "");
                break;
            case DownloadInfo.COMPLETE:
                holder.setIBImage(R.id.ib_downloadmanager_operate, R.mipmap.ic_complete);
                holder.setText(R.id.tv_download_state, "已完成");
                holder.setText(R.id.tv_download_speed, "");
                break;
        }
        holder.setText(R.id.tv_download_title, downloadInfo.getL_Name() + "\t" + downloadInfo.getCourseName());
        // A new listener is made on each bind so it holds this row's DownloadInfo.
        holder.getView(R.id.ib_downloadmanager_operate).setOnClickListener(new OperateButtonClickListener(downloadInfo));
    }

    /**
     * 课程操作按钮点击事件
     */
    private class OperateButtonClickListener implements View.OnClickListener {
        /**
         * The info object is held, and its state is read again on each click, not when the row was
         * bound.
         */
        private DownloadInfo info;
        public OperateButtonClickListener(DownloadInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Waiting or downloading stops the task, and paused restarts it; finished does nothing.
            // The icon changes at once, before the manager reports a new state.
            int state = info.getState();
            if (state == DownloadInfo.DOWNLOADING || state == DownloadInfo.WAIT) {
                ((ImageButton) v).setImageResource(R.mipmap.ic_download);
                DLManager.getInstance().stopTask(info.getUrl());
            } else if (state == DownloadInfo.PAUSE) {
                ((ImageButton) v).setImageResource(R.mipmap.ic_pause);
                DLManager.getInstance().restartTask(info.getUrl());
            }
        }
    }
}
