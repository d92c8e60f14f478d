/*
 * Holds one year's courses grouped by course type, together with year-wide values such as the pass
 * score and completion flag. Only getters are offered, so the object is read as a whole once
 * built, and nested lists are walked type by type and then course by course.
 */
package com.jalnetia.xheducation.bean;

import java.util.List;

//年度课程列表的bean（GetYearUnionCoursesScores的Data）
public class CourseListBean {
    private List<CourseTypeListEntity> CourseTypeList;
    private String YearInfo;
    /**
     * CanTest and CyearCompleted are ints, while PassScore is a string.
     */
    private int CanTest;
    private int CyearCompleted;
    private String PassScore;

    public List<CourseTypeListEntity> getCourseTypeList() {
        return CourseTypeList;
    }

    public String getYearInfo() {
        return YearInfo;
    }

    public int getCanTest() {
        return CanTest;
    }

    public int getCyearCompleted() {
        return CyearCompleted;
    }

    public String getPassScore() {
        return PassScore;
    }

    //课程类型及其下的课程
    public static class CourseTypeListEntity {
        private String CourseTypeName;
        private List<CourseListEntity> CourseList;

        public String getCourseTypeName() {
            return CourseTypeName;
        }

        public List<CourseListEntity> getCourseList() {
            return CourseList;
        }

        public static class CourseListEntity {
            /**
             * CourseID is the only numeric value per course; LScore and Score are strings, so
             * comparing them with PassScore means parsing both sides.
             */
            private int CourseID;
            private String C_Name;
            private String LScore;
            private String Score;

            public int getCourseID() {
                return CourseID;
            }

            public String getC_Name() {
                return C_Name;
            }

            public String getLScore() {
                return LScore;
            }

            public String getScore() {
                return Score;
            }
        }
    }
}
