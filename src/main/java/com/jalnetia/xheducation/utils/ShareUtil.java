/*
 * Reads and writes keys in one private SharedPreferences file named xheducation, fetched from the
 * application on each call. Getters return an empty string, zero or false for keys that were never
 * written, never null. Writes use apply, so later reads see them at once while the disk write
 * finishes in the background. UnionID and LoginType are written by both setUnion and
 * setCurrentUser, so whichever runs last decides them.
 */
package com.jalnetia.xheducation.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.bean.UserShareBean;

/**
 * The chosen area, the logged-in user, the chosen year and the download switch, kept in SharedPreferences.
 */
public class ShareUtil {

    private static SharedPreferences sp() {
        return MApplication.getInstance().getSharedPreferences("xheducation", Context.MODE_PRIVATE);
    }

    public static String getS_Id() {
        return sp().getString("S_ID", "");
    }

    public static int getUnionID() {
        return sp().getInt("UnionID", 0);
    }

    public static String getYearNum() {
        return sp().getString("YearNum", "");
    }

    public static void setYearNum(String yearNum) {
        sp().edit().putString("YearNum", yearNum).apply();
    }

    public static int getCourseId() {
        return sp().getInt("CourseId", 0);
    }

    public static void setCourseId(int courseId) {
        sp().edit().putInt("CourseId", courseId).apply();
    }

    public static String getExamTestType() {
        return sp().getString("ExamTestType", "");
    }

    public static boolean getNETChanger() {
        return sp().getBoolean("NETChanger", false);
    }

    public static void setNETChanger(boolean on) {
        sp().edit().putBoolean("NETChanger", on).apply();
    }

    public static void setUnion(UserShareBean union) {
        // Only the union fields change here; S_ID and the other user fields stay as they were.
        sp().edit().putInt("UnionID", union.getUnionID()).putInt("LoginType", union.getLoginType()).apply();
    }

    public static void setCurrentUser(UserShareBean user) {
        sp().edit().putString("S_ID", user.getS_ID())
                .putString("UserName", user.getUserName())
                .putString("PassWord", user.getPassWord())
                .putString("IsExamTest", user.getIsExamTest())
                .putString("IsLessonTest", user.getIsLessonTest())
                .putString("ExamTestType", user.getExamTestType())
                .putInt("LoginType", user.getLoginType())
                .putInt("UnionID", user.getUnionID())
                .apply();
    }

    /**
     * Builds a new bean on each call, so changing it does not touch the stored values until it is
     * passed to setCurrentUser.
     */
    public static UserShareBean getCurrentUser() {
        SharedPreferences sp = sp();
        UserShareBean user = new UserShareBean();
        user.setS_ID(sp.getString("S_ID", ""));
        user.setUserName(sp.getString("UserName", ""));
        user.setPassWord(sp.getString("PassWord", ""));
        user.setIsExamTest(sp.getString("IsExamTest", ""));
        user.setIsLessonTest(sp.getString("IsLessonTest", ""));
        user.setExamTestType(sp.getString("ExamTestType", ""));
        user.setLoginType(sp.getInt("LoginType", 0));
        user.setUnionID(sp.getInt("UnionID", 0));
        return user;
    }

    public static void destroyUser() {
        // LoginType, UnionID, YearNum, CourseId and NETChanger are not removed, so the chosen area
        // and settings outlast the logout.
        sp().edit().remove("S_ID").remove("UserName").remove("PassWord").remove("IsExamTest")
                .remove("IsLessonTest").remove("ExamTestType").apply();
    }
}
