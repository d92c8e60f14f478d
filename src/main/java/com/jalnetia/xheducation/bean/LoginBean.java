/*
 * Carries nine string fields through plain getters and setters that do no checks, so any field
 * stays null until it is set. The fields sit in two declaration groups, and toString prints all
 * nine in declaration order.
 */
package com.jalnetia.xheducation.bean;

public class LoginBean {
    private String PRM1;
    private String PRM2;
    private String Key;
    private String LoginType;
    private String UnionId;
    private String Identification;

    public String getPRM1() {
        return PRM1;
    }

    public void setPRM1(String PRM1) {
        this.PRM1 = PRM1;
    }

    public String getPRM2() {
        return PRM2;
    }

    public void setPRM2(String PRM2) {
        this.PRM2 = PRM2;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getLoginType() {
        return LoginType;
    }

    public void setLoginType(String loginType) {
        LoginType = loginType;
    }

    public String getUnionId() {
        return UnionId;
    }

    public void setUnionId(String unionId) {
        UnionId = unionId;
    }

    public String getIdentification() {
        return Identification;
    }

    public void setIdentification(String identification) {
        Identification = identification;
    }

    /**
     * Declared after the first six accessors but used the same way; toString prints these three
     * after the first six.
     */
    private String WhetherLimit;
    private String VersioNumber;
    private String IsOS;

    public String getWhetherLimit() {
        return WhetherLimit;
    }

    public void setWhetherLimit(String whetherLimit) {
        WhetherLimit = whetherLimit;
    }

    public String getVersioNumber() {
        return VersioNumber;
    }

    public void setVersioNumber(String versioNumber) {
        VersioNumber = versioNumber;
    }

    public String getIsOS() {
        return IsOS;
    }

    public void setIsOS(String isOS) {
        IsOS = isOS;
    }


    /**
     * Quoted fields show the text null when unset, because string concatenation turns a null
     * reference into "null"; a bean with only PRM1 = "a" prints PRM1='a', PRM2='null', and so on
     * for the rest.
     */
    @Override
    public String toString() {
        return "LoginBean{" +
                "PRM1='" + PRM1 + '\'' +
                ", PRM2='" + PRM2 + '\'' +
                ", Key='" + Key + '\'' +
                ", LoginType='" + LoginType + '\'' +
                ", UnionId='" + UnionId + '\'' +
                ", Identification='" + Identification + '\'' +
                ", WhetherLimit='" + WhetherLimit + '\'' +
                ", VersioNumber='" + VersioNumber + '\'' +
                ", IsOS='" + IsOS + '\'' +
                '}';
    }
}
