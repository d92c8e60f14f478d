/*
 * A read-only row of the learning record in which every value is a String, including L_Count and
 * EndTime, so ordering rows by time means parsing EndTime.
 */
package com.jalnetia.xheducation.bean;

//学习记录的一行（GetCourseLessionResult的Data）
public class LearnRecordBean {
    private String CourseName;
    private String L_Name;
    private String L_Count;
    private String EndTime;

    public String getCourseName() {
        return CourseName;
    }

    public String getL_Name() {
        return L_Name;
    }

    public String getL_Count() {
        return L_Count;
    }

    public String getEndTime() {
        return EndTime;
    }
}
