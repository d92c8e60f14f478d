/*
 * Keeps one shared set of download tasks keyed by url and moves each between downloading, waiting,
 * paused and complete lists, with mAllTasks holding every known task. Tasks enter through addTask
 * or are reloaded from the database on the first getInstance call, each DownloadInfo's stored
 * state choosing its list. Starting a download means building an XUtilsDLTask and storing its
 * Cancelable under the url in cancelables; stopTask and stopAllTask cancel through that map. At
 * most MAX_DOWNLOAD_COUNT tasks are started into the downloading list, extra ones queue FIFO in
 * mWaitTasks, and nextTask, called from the download callbacks and from stopTask, sweeps finished
 * or paused entries out and starts the head of the queue.
 */
package com.jalnetia.xheducation.dm;

import android.text.TextUtils;
import android.util.Log;

import cn.finalteam.toolsfinal.FileUtils;
import cn.finalteam.toolsfinal.Logger;
import cn.finalteam.toolsfinal.StringUtils;

import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.utils.SystemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 下载任务管理
 */
public class DLManager {

    /**
     * 同时下载的任务数
     */
    public final static int MAX_DOWNLOAD_COUNT = 3;
    /**
     * 任务管理单例
     */
    private static DLManager mDownloadManager;
    /**
     * 所有的下载任务
     */
    private List<DownloadInfo> mAllTasks;
    /**
     * 下载中的任务
     */
    private List<DownloadInfo> mDownloadingTasks;
    /**
     * 暂停中的任务
     */
    private List<DownloadInfo> mPausingTasks;
    /**
     * 完成的任务
     */
    private List<DownloadInfo> mCompleteTasks;
    /**
     * Callback.Cancelable用来停止下载任务
     */
    private Map<String, Callback.Cancelable> cancelables;
    /**
     * 等待中的任务
     */
    private LinkedList<DownloadInfo> mWaitTasks;

    /**
     * Database handle from MApplication.getDB(); the constructor reads from it only when it is
     * non-null, while addTask and deleteTask call it directly.
     */
    private DbManager db;

    /**
     * 从数据库加载已有的任务
     */
    public DLManager() {
        mAllTasks = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        mDownloadingTasks = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        mPausingTasks = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        mCompleteTasks = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        cancelables = Collections.synchronizedMap(new HashMap<String, Callback.Cancelable>());
        // mWaitTasks is a plain LinkedList so it can serve as a FIFO queue through offer and poll.
        mWaitTasks = new LinkedList<>();
        db = MApplication.getDB();
        try {
            if (db != null) {
                // Every stored row is reloaded and its state column picks its list; a row with a
                // state outside the four constants lands in no list, not even mAllTasks.
                List<DownloadInfo> all = db.findAll(DownloadInfo.class);
                if (all != null && all.size() > 0) {
                    for (DownloadInfo info : all) {
                        if (info.getState() == DownloadInfo.COMPLETE) {
                            //下载完成的任务
                            mCompleteTasks.add(info);
                        } else if (info.getState() == DownloadInfo.PAUSE) {
                            mPausingTasks.add(info);
                        } else if (info.getState() == DownloadInfo.WAIT) {
                            mWaitTasks.add(info);
                        } else if (info.getState() == DownloadInfo.DOWNLOADING) {
                            // Rows saved as DOWNLOADING return to the downloading list without a
                            // new XUtilsDLTask, so no transfer runs for them until startTask is
                            // called with their url.
                            mDownloadingTasks.add(info);
                        }
                    }
                    // mAllTasks is filled from the lists in the order downloading, paused,
                    // complete, waiting; getAllTask re-sorts it by L_ID.
                    mAllTasks.addAll(mDownloadingTasks);
                    mAllTasks.addAll(mPausingTasks);
                    mAllTasks.addAll(mCompleteTasks);
                    mAllTasks.addAll(mWaitTasks);
                }

            }
        } catch (DbException e) {
            Logger.e(e);
        }
    }

    /**
     * 获得任务管理  单利模式
     *
     * @return
     */
    public static DLManager getInstance() {
        // Lazy creation: the first call builds the manager, and with it loads the database, on the
        // calling thread.
        if (mDownloadManager == null) {
            synchronized (DLManager.class) {
                if (mDownloadManager == null) {
                    mDownloadManager = new DLManager();
                }
            }
        }
        return mDownloadManager;
    }

    public boolean hasTask(String url) {
        // The probe carries only a url because DownloadInfo.equals compares urls alone, so
        // contains finds any task with the same url whatever its other fields.
        DownloadInfo info = new DownloadInfo();
        info.setUrl(url);
        return mAllTasks.contains(info);
    }

    /**
     * 添加任务的方法
     *
     * @param info
     */
    public void addTask(DownloadInfo info) {
        // An empty or null url only logs and shows a toast; nothing is saved or queued.
        if (StringUtils.isEmpty(info.getUrl())) {
            Logger.d("download url null");
            SystemInfo.toast("暂无此视频");
        } else if (!hasTask(info.getUrl())) {
            try {
                // Saving first matters: the XUtilsDLTask constructor looks the row up by url to
                // copy its id, so the row must exist before the download starts below. A failed
                // save is logged and the task is still queued.
                db.save(info);//添加到数据库
            } catch (DbException e) {
                Logger.e(e);
            }
            // With MAX_DOWNLOAD_COUNT at 3 and two running, a new task starts at once; with three
            // running it is queued as WAIT behind earlier waiters.
            if (mDownloadingTasks.size() < MAX_DOWNLOAD_COUNT) { //判断正在下载的数量是否小于最大下载数
                info.setState(DownloadInfo.DOWNLOADING);
                mDownloadingTasks.add(info); // 添加到正在下载的集合中
                cancelables.put(info.getUrl(), new XUtilsDLTask(info).getDownloadCancelable());//开始下载
            } else {
                info.setState(DownloadInfo.WAIT);
                mWaitTasks.add(info); //添加到等待中任务集合
            }
            mAllTasks.add(info);  //添加到任务
        } else {
            Logger.d("任务已存在");
        }
    }

    /**
     * 压进下载列表
     */
    public void restartTask(String downloadUrl) {
        Log.i("fy", "restartTask: " + downloadUrl);
        // Only paused tasks can be restarted; a url matching no paused entry leaves everything
        // unchanged. The first match is handled and the method returns.
        Iterator<DownloadInfo> itr = mPausingTasks.iterator();
        if (mPausingTasks.size() > 0) {
            while (itr.hasNext()) {
                DownloadInfo bean = itr.next();
                if (TextUtils.equals(bean.getUrl(), downloadUrl)) {
                    // When every download slot is taken, the task goes to the tail of the wait
                    // queue instead and starts later through nextTask.
                    if (mDownloadingTasks.size() < MAX_DOWNLOAD_COUNT) {
                        bean.setState(DownloadInfo.DOWNLOADING);
                        cancelables.put(bean.getUrl(), new XUtilsDLTask(bean).getDownloadCancelable());
                        mDownloadingTasks.add(bean);
                        itr.remove();
                    } else {
                        bean.setState(DownloadInfo.WAIT);
                        mWaitTasks.offer(bean);
                        itr.remove();
                    }
                    return;
                }
            }
        }

    }

    /**
     * 根据url开始一个任务
     *
     * @param downloadUrl 任务对应的url
     */
    public void startTask(String downloadUrl) {
        // Launches a transfer only for a task already in the downloading list, such as one
        // reloaded from the database; the new handle replaces any stored under the url. Urls not
        // in that list are ignored.
        Iterator<DownloadInfo> itr = mDownloadingTasks.iterator();
        if (mDownloadingTasks.size() > 0) {
            while (itr.hasNext()) {
                DownloadInfo bean = itr.next();
                if (TextUtils.equals(bean.getUrl(), downloadUrl)) {
                    cancelables.put(bean.getUrl(), new XUtilsDLTask(bean).getDownloadCancelable());
                }
            }
        }
    }


    /**
     * 根据url停止一个任务
     *
     * @param downloadUrl 任务对应的url
     * @param delete      是否在暂停队列中删除
     */
    public void stopTask(String downloadUrl, boolean delete) {
        Log.i("fy", "stopTask: " + downloadUrl);
        // Cancelling comes first so the transfer stops before the task changes lists. The handle
        // stays in cancelables; only stopAllTask clears the map.
        removeDownloadingMap(downloadUrl); //停止当前任务

        // The url is searched in the downloading list and then in the wait queue; a match becomes
        // PAUSE and joins the paused list only when delete is false.
        Iterator<DownloadInfo> itr = mDownloadingTasks.iterator();
        while (itr.hasNext()) {
            DownloadInfo bean = itr.next();
            if (TextUtils.equals(bean.getUrl(), downloadUrl)) {
                bean.setState(DownloadInfo.PAUSE);
                itr.remove();
                if (!delete) {//需要删除直接不添加到pause集合
                    mPausingTasks.add(bean); //添加到暂停集合中
                }
                break;
            }
        }
        Iterator<DownloadInfo> waitItr = mWaitTasks.iterator();
        while (waitItr.hasNext()) {
            DownloadInfo bean = waitItr.next();
            if (TextUtils.equals(bean.getUrl(), downloadUrl)) {
                bean.setState(DownloadInfo.PAUSE);
                waitItr.remove();
                if (!delete) {//需要删除直接不添加到pause集合
                    mPausingTasks.add(bean); //添加到暂停集合中
                }
                break;
            }
        }
        // Stopping can free a slot, so the head of the wait queue may start here. If the cancelled
        // transfer then reports onCancelled, that calls stopTask again; the task is in neither
        // list by then, so the repeat only cancels once more and runs nextTask.
        nextTask(); //继续下个任务
    }


    public void stopTask(String downloadUrl) {
        stopTask(downloadUrl, false);
    }


    /**
     * 停止所有任务的方法
     */
    public void stopAllTask() {
        // Every stored handle is cancelled and the map cleared, then all downloading and waiting
        // tasks become paused. nextTask is not called, and with the wait queue emptied any later
        // nextTask has nothing to start.
        for (Callback.Cancelable value : cancelables.values()) {  //让所有任务停止
            value.cancel();
        }
        cancelables.clear(); //Map清空
        Iterator<DownloadInfo> itr = mDownloadingTasks.iterator();
        while (itr.hasNext()) {
            DownloadInfo bean = itr.next();
            bean.setState(DownloadInfo.PAUSE);
            itr.remove();
            mPausingTasks.add(bean);
        }
        mDownloadingTasks.clear(); //清空下载中集合
        Iterator<DownloadInfo> waitItr = mWaitTasks.iterator();
        while (waitItr.hasNext()) {
            DownloadInfo bean = waitItr.next();
            bean.setState(DownloadInfo.PAUSE);
            waitItr.remove();
            mPausingTasks.add(bean);
        }
        mWaitTasks.clear(); //清空等待集合


    }


    /**
     * 根据url删除一个任务
     *
     * @param downloadUrl 任务对应的url
     */
    public void deleteTask(String downloadUrl) {
        // Stopping with delete set drops the task from the downloading and wait lists without
        // parking it as paused; it also lets nextTask start a waiting task in the freed slot.
        stopTask(downloadUrl, true);  //先停止

        // The task may instead sit in the paused or complete list, so both are searched; each loop
        // stops after its first match.
        Iterator<DownloadInfo> pausing = mPausingTasks.iterator();
        while (pausing.hasNext()) {
            DownloadInfo bean = pausing.next();
            if (TextUtils.equals(bean.getUrl(), downloadUrl)) {
                bean.setState(DownloadInfo.PAUSE);
                pausing.remove();
                break;
            }
        }
        Iterator<DownloadInfo> complete = mCompleteTasks.iterator();
        while (complete.hasNext()) {
            DownloadInfo bean = complete.next();
            if (TextUtils.equals(bean.getUrl(), downloadUrl)) {
                bean.setState(DownloadInfo.PAUSE);
                complete.remove();
                break;
            }
        }
        String filePath = null;
        // The target path is read from the mAllTasks entry before it is dropped, since that list
        // holds the task in every state.
        Iterator<DownloadInfo> allTasks = mAllTasks.iterator();
        while (allTasks.hasNext()) {
            DownloadInfo bean = allTasks.next();
            if (TextUtils.equals(bean.getUrl(), downloadUrl)) {
                bean.setState(DownloadInfo.PAUSE);
                filePath = bean.getTargetPath();
                allTasks.remove();
                break;
            }
        }

        //删除文件
        if (!StringUtils.isEmpty(filePath)) {
            // Both the target file and the same path with ".tmp" appended are deleted.
            FileUtils.deleteFile(filePath);
            FileUtils.deleteFile(filePath + ".tmp");
        }
        try {
            // Removing the row by url, together with the mAllTasks removal above, lets a later
            // addTask with the same url start over as a new task.
            db.delete(DownloadInfo.class, WhereBuilder.b("url", "=", downloadUrl));
        } catch (DbException e) {
            Logger.e(e);
        }
    }

    /**
     * 开始下一个任务
     */
    private void executeNextTask() {
        // Starts at most one waiting task per call, taking the oldest from the queue head, and
        // only while fewer than MAX_DOWNLOAD_COUNT are downloading.
        if (mDownloadingTasks.size() < MAX_DOWNLOAD_COUNT) {
            if (mWaitTasks.size() > 0) {
                DownloadInfo info = mWaitTasks.poll();
                if (info != null) {
                    info.setState(DownloadInfo.DOWNLOADING);
                    cancelables.put(info.getUrl(), new XUtilsDLTask(info).getDownloadCancelable());
                    mDownloadingTasks.add(info);
                }
            }
        } else {
            Logger.d("已达到最大下载数量：" + mDownloadingTasks.size());
        }
    }

    /**
     * 继续下一个任务
     */
    public void nextTask() {
        // Download callbacks set PAUSE or COMPLETE on a DownloadInfo while it still sits in the
        // downloading list; this sweep moves such entries out so the count reflects running
        // transfers. Example: three downloading, one succeeds, the sweep leaves two and
        // executeNextTask starts the first waiter.
        Iterator<DownloadInfo> itr = mDownloadingTasks.iterator();
        while (itr.hasNext()) {
            DownloadInfo bean = itr.next();
            if (bean.getState() == DownloadInfo.PAUSE) {
                mPausingTasks.add(bean);
                try {
                    itr.remove();
                } catch (Exception e) {
                    Logger.e(e);
                }
            } else if (bean.getState() == DownloadInfo.COMPLETE) {
                mCompleteTasks.add(bean);
                try {
                    itr.remove();
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }
        executeNextTask();
    }


    /**
     * 获得下载任务
     *
     * @param url 下载任务对应的url
     * @return
     */
    public DownloadInfo getDownloadByUrl(String url) {
        // Linear search by url; returns the shared instance the download callbacks update, or null
        // when none matches.
        for (DownloadInfo info : mAllTasks) {
            if (TextUtils.equals(info.getUrl(), url)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 取消url对应的下载
     *
     * @param url
     */

    public void removeDownloadingMap(String url) {
        // Only cancels; the map entry is kept, and a url with no handle is a no-op.
        Callback.Cancelable cancelable = cancelables.get(url);
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    public List<DownloadInfo> getAllTask() {
        // Sorts the shared list in place by L_ID and returns that same list, so callers see and
        // can change the manager's live list.
        Collections.sort(mAllTasks);
        return mAllTasks;
    }

    public List<DownloadInfo> getLoadingTask() {
        // Builds a new list of every task not complete (downloading, paused, waiting), sorted by
        // L_ID; changing it leaves the manager's lists untouched.
        List<DownloadInfo> downloadInfos = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        downloadInfos.addAll(mDownloadingTasks);
        downloadInfos.addAll(mPausingTasks);
        downloadInfos.addAll(mWaitTasks);
        Collections.sort(downloadInfos);
        return downloadInfos;
    }

    public List<DownloadInfo> getCourseTask(String CourseName,String mediaType) {
        List<DownloadInfo> downloadInfos = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        for (DownloadInfo info : mAllTasks) {
            // CourseName must be non-null; the course name must match exactly, while mediaType
            // only has to occur somewhere in the url.
            if (CourseName.equals(info.getCourseName()) && info.getUrl().contains(mediaType)) {
                downloadInfos.add(info);
            }
        }
        return downloadInfos;
    }

    public List<DownloadInfo> getCompleteTasks(String CourseName,String mediaType) {
        List<DownloadInfo> downloadInfos = Collections.synchronizedList(new ArrayList<DownloadInfo>());
        for (DownloadInfo info : mCompleteTasks) {
            // Same filter as getCourseTask, applied to finished tasks only.
            if (CourseName.equals(info.getCourseName()) && info.getUrl().contains(mediaType)) {
                downloadInfos.add(info);
            }
        }
        return downloadInfos;
    }

}
