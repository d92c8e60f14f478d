/*
 * Holds one union record: an area name and four ints, ID, LoginType, TopState and UnionID, behind
 * plain accessors; the ints read 0 until set.
 */
package com.jalnetia.xheducation.bean;

public class UnionBean {
    private String AreaName;
    private int ID;
    private int LoginType;
    private int TopState;
    private int UnionID;

    /**
     * Prints all five fields, quoting only AreaName because it is the one string; AreaName "x"
     * with ID 2 and the rest unset gives UnionBean{AreaName='x', ID=2, LoginType=0, TopState=0,
     * UnionID=0}.
     */
    @Override
    public String toString() {
        return "UnionBean{" +
                "AreaName='" + AreaName + '\'' +
                ", ID=" + ID +
                ", LoginType=" + LoginType +
                ", TopState=" + TopState +
                ", UnionID=" + UnionID +
                '}';
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String areaName) {
        AreaName = areaName;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getLoginType() {
        return LoginType;
    }

    public void setLoginType(int loginType) {
        LoginType = loginType;
    }

    public int getTopState() {
        return TopState;
    }

    public void setTopState(int topState) {
        TopState = topState;
    }

    public int getUnionID() {
        return UnionID;
    }

    public void setUnionID(int unionID) {
        UnionID = unionID;
    }
}
