/*
 * Holds a user's login and test settings as eight fields, six strings plus the two ints LoginType
 * and UnionID, with getters and setters that do no checks.
 */
package com.jalnetia.xheducation.bean;

public class UserShareBean {

    private String UserName;
    private String PassWord;
    private String S_ID;
    private String IsExamTest;
    private String IsLessonTest;
    private String ExamTestType;
    /**
     * Unlike the string fields, LoginType and UnionID are primitives and read 0 until set, so a
     * value of 0 cannot be told apart from an unset one.
     */
    private int LoginType;
    private int UnionID;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassWord() {
        return PassWord;
    }

    public void setPassWord(String passWord) {
        PassWord = passWord;
    }

    public String getS_ID() {
        return S_ID;
    }

    public void setS_ID(String s_ID) {
        S_ID = s_ID;
    }

    public String getIsExamTest() {
        return IsExamTest;
    }

    public void setIsExamTest(String isExamTest) {
        IsExamTest = isExamTest;
    }

    public String getIsLessonTest() {
        return IsLessonTest;
    }

    public void setIsLessonTest(String isLessonTest) {
        IsLessonTest = isLessonTest;
    }

    public int getLoginType() {
        return LoginType;
    }

    public void setLoginType(int loginType) {
        LoginType = loginType;
    }

    public int getUnionID() {
        return UnionID;
    }

    public void setUnionID(int unionID) {
        UnionID = unionID;
    }

    /**
     * ExamTestType's accessors sit after those of the ints, yet toString prints it right after
     * IsLessonTest, following declaration order.
     */
    public String getExamTestType() {
        return ExamTestType;
    }

    public void setExamTestType(String examTestType) {
        ExamTestType = examTestType;
    }

    /**
     * Prints all eight fields, strings in quotes and ints bare; an unset string prints as 'null'.
     */
    @Override
    public String toString() {
        return "UserShareBean{" +
                "UserName='" + UserName + '\'' +
                ", PassWord='" + PassWord + '\'' +
                ", S_ID='" + S_ID + '\'' +
                ", IsExamTest='" + IsExamTest + '\'' +
                ", IsLessonTest='" + IsLessonTest + '\'' +
                ", ExamTestType='" + ExamTestType + '\'' +
                ", LoginType=" + LoginType +
                ", UnionID=" + UnionID +
                '}';
    }
}
