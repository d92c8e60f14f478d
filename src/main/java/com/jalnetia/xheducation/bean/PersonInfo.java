/*
 * Holds a person's five values, with UserID and S_LearningState as ints and the rest as strings,
 * behind plain setters and getters that do no checking.
 */
package com.jalnetia.xheducation.bean;

public class PersonInfo {
    private String IdCard;
    /**
     * As a primitive int this reads 0 until set, so an unset state cannot be told apart from a
     * state of 0; UserID behaves the same way.
     */
    private int S_LearningState;
    private String S_Pic;
    private int UserID;
    private String UserName;
    public void setIdCard(String IdCard) {
        this.IdCard = IdCard;
    }

    public void setS_LearningState(int S_LearningState) {
        this.S_LearningState = S_LearningState;
    }

    public void setS_Pic(String S_Pic) {
        this.S_Pic = S_Pic;
    }

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getIdCard() {
        return IdCard;
    }

    public int getS_LearningState() {
        return S_LearningState;
    }

    public String getS_Pic() {
        return S_Pic;
    }

    public int getUserID() {
        return UserID;
    }

    public String getUserName() {
        return UserName;
    }
}
