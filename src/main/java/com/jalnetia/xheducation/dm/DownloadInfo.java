/*
 * Holds one download's data and state and maps it to the DownloadInfo table through xUtils
 * annotations, so DLManager and XUtilsDLTask save, reload and update the same rows. The state
 * field takes one of four constants and decides which DLManager list a task belongs to. Two
 * instances are equal when their urls match, which lets DLManager find tasks with contains and url
 * comparisons, while compareTo orders them by L_ID for the sorted lists DLManager returns.
 */
package com.jalnetia.xheducation.dm;

import android.text.TextUtils;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DownloadInfo")
public class DownloadInfo implements Comparable<DownloadInfo>, Serializable {
    /**
     * 等待中
     */
    public static final int WAIT = 0;
    /**
     * 下载中
     */
    public static final int DOWNLOADING = 1;
    /**
     * 暂停
     */
    public static final int PAUSE = 2;
    /**
     * 完成
     */
    public static final int COMPLETE = 3;
    /**
     * Primary key column; XUtilsDLTask copies it from the stored row so that db.update writes to
     * that row.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "CourseName")
    private String CourseName;
    @Column(name = "L_Name")
    private String L_Name;
    @Column(name = "L_Count")
    private String L_Count;
    @Column(name = "L_Result")
    private int L_Result;
    @Column(name = "L_ID")
    private int L_ID;
    @Column(name = "url")
    private String url;                 //下载地址
    @Column(name = "targetPath")
    private String targetPath;          //下载存放的路径
    /**
     * Percent from 0 to 100, computed by XUtilsDLTask from downloadLength and totalLength.
     */
    @Column(name = "progress")
    private int progress;               //下载进带度
    @Column(name = "totalLength")
    private long totalLength;           //文件长度
    @Column(name = "downloadLength")
    private long downloadLength;        //下载的长度
    @Column(name = "LectureNotes")
    private String LectureNotes;        //讲义
    /**
     * A new instance starts as PAUSE until addTask sets DOWNLOADING or WAIT; the stored value
     * rebuilds DLManager's lists on load.
     */
    @Column(name = "state")
    private int state = PAUSE;          //下载状态
    private long networkSpeed;          //下载速度

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public long getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getL_Count() {
        return L_Count;
    }

    public void setL_Count(String l_Count) {
        L_Count = l_Count;
    }

    public int getL_ID() {
        return L_ID;
    }

    public void setL_ID(int l_ID) {
        L_ID = l_ID;
    }

    public String getL_Name() {
        return L_Name;
    }

    public void setL_Name(String l_Name) {
        L_Name = l_Name;
    }

    public String getLectureNotes() {
        return LectureNotes;
    }

    public void setLectureNotes(String lectureNotes) {
        LectureNotes = lectureNotes;
    }

    public int getL_Result() {
        return L_Result;
    }

    public void setL_Result(int l_Result) {
        L_Result = l_Result;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses the url alone; two tasks with null urls are equal, since TextUtils.equals
        // treats two nulls as equal.
        if (o instanceof DownloadInfo) {
            DownloadInfo info = (DownloadInfo) o;
            if (info != null) {
                return TextUtils.equals(info.getUrl(), this.url);
            }
        }
        return false;
    }

    // Equal tasks share a url, so the url alone gives the hash code.
    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }

    /**
     * 按L_ID升序比较
     */
    @Override
    public int compareTo(DownloadInfo another) {
        int res = 0;
        if (another != null) {
            // Compared with if-tests rather than by subtraction, which could overflow for
            // far-apart ids; equal ids and a null argument both give 0, so sorting keeps such
            // tasks in their existing order.
            int thisL_ID = getL_ID();
            int anotherL_ID = another.getL_ID();
            if (thisL_ID < anotherL_ID) {
                res = -1;
            } else if (thisL_ID != anotherL_ID) {
                res = 1;
            }
        }
        return res;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "id=" + id +
                ", CourseName='" + CourseName + '\'' +
                ", L_Name='" + L_Name + '\'' +
                ", L_Count=" + L_Count +
                ", L_Result=" + L_Result +
                ", L_ID=" + L_ID +
                ", url='" + url + '\'' +
                ", targetPath='" + targetPath + '\'' +
                ", progress=" + progress +
                ", totalLength=" + totalLength +
                ", downloadLength=" + downloadLength +
                ", LectureNotes='" + LectureNotes + '\'' +
                ", state=" + state +
                ", networkSpeed=" + networkSpeed +
                '}';
    }
}
