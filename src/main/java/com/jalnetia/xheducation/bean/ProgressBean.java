/*
 * Stores one progress record per row of the ProgressBean table through xUtils annotations, keyed
 * by id, and gives the bean two separate notions of identity. equals and hashCode treat beans with
 * the same url as the same bean, which suits lookups in lists and hash sets, while compareTo
 * orders by L_ID alone for sorting. The two rules are independent, so beans that compare as 0 may
 * still be unequal, and equal beans may compare as non-zero.
 */
package com.jalnetia.xheducation.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "ProgressBean")
public class ProgressBean implements Comparable<ProgressBean> {
    /**
     * Primary key; autoGen is left at the annotation's default here, unlike L_ID in
     * LessionResultsEntity, where it is turned off.
     */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "L_ID")
    private int L_ID;

    @Column(name = "UnionID")
    private int UnionID;

    @Column(name = "S_ID")
    private String S_ID;

    @Column(name = "url")
    private String url;


    @Column(name = "progress")
    private int progress;


    @Column(name = "CurrentPosition")
    private int CurrentPosition;


    @Column(name = "isComplete")
    private int isComplete;


    @Column(name = "time")
    private int time;

    @Column(name = "YearNum")
    private String YearNum;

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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getL_ID() {
        return L_ID;
    }

    public void setL_ID(int l_ID) {
        L_ID = l_ID;
    }

    public int getCurrentPosition() {
        return CurrentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        CurrentPosition = currentPosition;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getS_ID() {
        return S_ID;
    }

    public void setS_ID(String s_ID) {
        S_ID = s_ID;
    }

    public int getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(int isComplete) {
        this.isComplete = isComplete;
    }

    public int getUnionID() {
        return UnionID;
    }

    public void setUnionID(int unionID) {
        UnionID = unionID;
    }

    public String getYearNum() {
        return YearNum;
    }

    public void setYearNum(String yearNum) {
        YearNum = yearNum;
    }

    /**
     * 用url作为唯一性判断
     *
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {

        // instanceof is false for null, so a null argument falls through to false; the url
        // comparison calls equals on the other bean's url, so that url must be non-null.
        if (o instanceof ProgressBean) {
            ProgressBean info = (ProgressBean) o;
            if (info != null && info.getUrl().equals(getUrl())) {
                return true;
            }
        }
        return false;
    }

    // Equal beans share a url, so the url alone gives the hash code.
    @Override
    public int hashCode() {
        return getUrl() == null ? 0 : getUrl().hashCode();
    }

    //按L_ID升序排列
    @Override
    public int compareTo(ProgressBean another) {
        // A null argument returns 0, the same as an equal L_ID, rather than throwing. For example,
        // L_ID 3 against 5 returns -1, 5 against 3 returns 1, and 4 against 4 returns 0.
        if (another != null) {
            int thisL_ID = this.getL_ID();
            int anotherL_ID = another.getL_ID();
            if (thisL_ID < anotherL_ID) {
                return -1;
            } else if (thisL_ID == anotherL_ID) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }
}
