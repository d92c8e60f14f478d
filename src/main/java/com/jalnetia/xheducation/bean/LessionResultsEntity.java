/*
 * Maps one row of the LessionResultsEntity table through the xUtils database annotations, with
 * five text columns keyed by L_ID. The full constructor fills every column at once, while the
 * no-argument constructor leaves all fields null for the setters to fill.
 */
package com.jalnetia.xheducation.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "LessionResultsEntity")
public class LessionResultsEntity {
    /**
     * Primary key with autoGen turned off, so the caller must set L_ID before the row is stored;
     * the database will not supply one.
     */
    @Column(isId = true, autoGen = false, name = "L_ID")
    private String L_ID;
    @Column(name = "UserID")
    private String UserID;
    @Column(name = "Result")
    private String Result;
    @Column(name = "L_time")
    private String L_time;
    @Column(name = "EndTime")
    private String EndTime;


    public LessionResultsEntity() {
    }


    public LessionResultsEntity(String l_ID, String userID, String result, String l_time, String endTime) {
        L_ID = l_ID;
        UserID = userID;
        Result = result;
        L_time = l_time;
        EndTime = endTime;
    }

    public void setL_ID(String L_ID) {
        this.L_ID = L_ID;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public void setResult(String Result) {
        this.Result = Result;
    }

    public String getL_ID() {
        return this.L_ID;
    }

    public String getUserID() {
        return this.UserID;
    }

    public String getResult() {
        return this.Result;
    }

    public String getL_time() {
        return L_time;
    }

    public void setL_time(String l_time) {
        L_time = l_time;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }
}
