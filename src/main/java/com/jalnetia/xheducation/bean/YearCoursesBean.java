/*
 * Describes the list of years to choose from: a StartYearNum and a list of CourseYearEntity items,
 * each with a pass count, a year course id, a year name and a year number.
 */
package com.jalnetia.xheducation.bean;

import java.util.List;

//选择年限列表的bean
public class YearCoursesBean {

    private int StartYearNum;
    private List<CourseYearEntity> CourseYear;

    public void setStartYearNum(int startYear) {
        this.StartYearNum = startYear;
    }

    public void setCourseYear(List<CourseYearEntity> cousrseYear) {
        // Stores the given list reference as it is, so later changes to the caller's list show
        // through getCourseYear.
        this.CourseYear = cousrseYear;
    }

    public int getStartYearNum() {
        return StartYearNum;
    }

    public List<CourseYearEntity> getCourseYear() {
        return CourseYear;
    }

    public static class CourseYearEntity {

        private int PassNum;
        private int YearCourseId;
        private String YearName;
        /**
         * YearNum is a String here, while the outer StartYearNum is an int, so comparing the two
         * needs a conversion first.
         */
        private String YearNum;

        public void setPassNum(int PassNum) {
            this.PassNum = PassNum;
        }

        public void setYearCourseId(int YearCourseId) {
            this.YearCourseId = YearCourseId;
        }

        public void setYearName(String YearName) {
            this.YearName = YearName;
        }

        public void setYearNum(String YearNum) {
            this.YearNum = YearNum;
        }

        public int getPassNum() {
            return PassNum;
        }

        public int getYearCourseId() {
            return YearCourseId;
        }

        public String getYearName() {
            return YearName;
        }

        public String getYearNum() {
            return YearNum;
        }
    }
}
