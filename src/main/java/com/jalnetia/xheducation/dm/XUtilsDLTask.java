/*
 * Runs one HTTP download for a DownloadInfo through xUtils and keeps that info and its database
 * row current. The constructor copies the stored row id, then starts the request at once; the
 * returned Cancelable is what DLManager keeps to stop it. The inner listener sets the task state,
 * writes progress and speed to the database, reports to DLManager through nextTask or stopTask,
 * and posts an AnyEventType on EventBus so listeners can refresh.
 */
package com.jalnetia.xheducation.dm;

import android.util.Log;

import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.bean.AnyEventType;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XUtilsDLTask {
    private DbManager db;
    private Callback.Cancelable downloadCancelable;
    private DownloadInfo mDownloadInfo;
    /**
     * Bytes downloaded and time at the last speed update, the baseline for the next speed sample.
     */
    private long mPreviousDownloadLength = 0;
    private long htime = System.currentTimeMillis();

    public XUtilsDLTask(DownloadInfo downloadInfo) {
        mDownloadInfo = downloadInfo;
        db = MApplication.getDB();
        try {
            // The row saved by addTask is found by url so its id can be copied; db.update later
            // relies on that id to write the right row.
            DownloadInfo info = db.selector(DownloadInfo.class).where("url", "=", mDownloadInfo.getUrl()).findFirst();          //再次获取数据
            mDownloadInfo.setId(info.getId());
        } catch (DbException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(mDownloadInfo.getUrl());
        params.setSaveFilePath(mDownloadInfo.getTargetPath()); //设置文件本地路径
        // Construction itself starts the download; there is no separate start call.
        downloadCancelable = x.http().get(params, new DownloadListener()); //开始下载
    }

    /**
     * @param total           文件总大小
     * @param downloadLength  已下载大小
     */
    private void upDateProgress(long total, long downloadLength) {
        mDownloadInfo.setDownloadLength(downloadLength);
        mDownloadInfo.setTotalLength(total);
        long currectTime = System.currentTimeMillis();
        // Elapsed time is in whole seconds, so speed is recalculated only after at least two
        // seconds; for example 4096 more bytes over 2 s gives 2048 bytes per second.
        long time = (currectTime - htime) / 1000;
        if (time > 1) {
            long mCurrectLength = downloadLength - mPreviousDownloadLength;
            long speed = mCurrectLength / time;
            mDownloadInfo.setNetworkSpeed(speed);
            htime = currectTime;
            mPreviousDownloadLength = downloadLength;
        }
        // Multiplying before dividing keeps the percentage from truncating to 0: 512 of 2048 gives
        // 25. With no known total (0) the progress stays as it was.
        if (total > 0) {
            int progress = (int) (downloadLength * 100 / total);
            mDownloadInfo.setProgress(progress);
        }
        // 更新数据库中的下载信息
        updateDownloadInfo();
    }

    /**
     * 更新数据库中的下载信息
     */
    public void updateDownloadInfo() {
        try {
            db.update(mDownloadInfo);
        } catch (DbException e) {
        }
    }

    public Callback.Cancelable getDownloadCancelable() {
        return downloadCancelable;
    }

    class DownloadListener implements Callback.ProgressCallback<File> {
        @Override
        public void onWaiting() {
            mDownloadInfo.setState(DownloadInfo.WAIT);
        }

        @Override
        public void onStarted() {
            mDownloadInfo.setState(DownloadInfo.DOWNLOADING);

            EventBus.getDefault().post(new AnyEventType());
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            upDateProgress(total, current);

            EventBus.getDefault().post(new AnyEventType());
        }

        @Override
        public void onSuccess(File result) {
            // COMPLETE is set and saved before nextTask, so the sweep moves this task to the
            // complete list and frees its slot.
            mDownloadInfo.setState(DownloadInfo.COMPLETE);
            updateDownloadInfo();
            DLManager.getInstance().nextTask();
            EventBus.getDefault().post(new AnyEventType(DownloadInfo.COMPLETE,mDownloadInfo.getUrl()));
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // PAUSE is set first, then stopTask moves the task from the downloading list to the
            // paused list and may start a waiter.
            mDownloadInfo.setState(DownloadInfo.PAUSE);
            DLManager.getInstance().stopTask(mDownloadInfo.getUrl());
            updateDownloadInfo();
            EventBus.getDefault().post(new AnyEventType());

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // The progress reached so far is saved before stopTask takes the task out of the
            // downloading list.
            updateDownloadInfo();
            Log.i("fy", "onCancelled");
            DLManager.getInstance().stopTask(mDownloadInfo.getUrl());
            EventBus.getDefault().post(new AnyEventType());

        }

        @Override
        public void onFinished() {
            // Runs after success, error or cancel; this second nextTask finds the task already
            // moved and only fills a free slot from the queue.
            updateDownloadInfo();
            DLManager.getInstance().nextTask();
            EventBus.getDefault().post(new AnyEventType());
        }
    }
}
