/*
 * Gathers one exam submission for a sub course: who answered (UserID, UnionID), which course and
 * year, a Key, start and end times, and the list of answers, each a question id with its submitted
 * options. It has the same shape as SubmitAnswerResultBean, except that CourseID is a String here
 * and YearNum is added as an int. All fields are filled only through setters; the ints read 0 and
 * the others null until then.
 */
package com.jalnetia.xheducation.bean;

import java.util.List;

public class SubCourseExamAnswerBean {

    private int UserID;
    private int UnionID;
    private String CourseID;

    /**
     * Declared between the other fields, with its accessors placed ahead of theirs; toString
     * prints it right after CourseID.
     */
    private int YearNum;

    public int getYearNum() {
        return YearNum;
    }

    public void setYearNum(int yearNum) {
        YearNum = yearNum;
    }

    private String Key;
    private String StartTime;
    private String EndTime;
    private List<AnswerCourseResultsEntity> answerResults;

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public void setUnionID(int UnionID) {
        this.UnionID = UnionID;
    }

    public void setCourseID(String CourseID) {
        this.CourseID = CourseID;
    }

    public void setKey(String Key) {
        this.Key = Key;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public void setAnswerResults(List<AnswerCourseResultsEntity> answerResults) {
        this.answerResults = answerResults;
    }

    public int getUserID() {
        return UserID;
    }

    public int getUnionID() {
        return UnionID;
    }

    public String getCourseID() {
        return CourseID;
    }

    public String getKey() {
        return Key;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public List<AnswerCourseResultsEntity> getAnswerResults() {
        return answerResults;
    }

    //返回AanswerCourseResult
    private String getAnswerResultsString() {
        String answerResultsString = null;
        for (int i = 0; i < answerResults.size(); i++) {
            AnswerCourseResultsEntity answerResultsEntity = answerResults.get(i);
            answerResultsString += "\n"+answerResultsEntity.toString();
        }
        return answerResultsString;
    }
    /**
     * Prints answerResults through the list's own toString, so a null list prints as null;
     * standard lists show each entry through AnswerCourseResultsEntity.toString, in list order.
     */
    @Override
    public String toString() {
        return "SubCourseExamAnswerBean{" +
                "UserID=" + UserID +
                ", UnionID=" + UnionID +
                ", CourseID=" + CourseID +
                ", YearNum=" + YearNum +
                ", Key='" + Key + '\'' +
                ", StartTime='" + StartTime + '\'' +
                ", EndTime='" + EndTime + '\'' +
                ", answerResults=" + answerResults +
                '}';
    }

    /**
     * Pairs a questionId with submitOptions, both kept as strings; the class does no parsing or
     * checking of either.
     */
    public static class AnswerCourseResultsEntity {
        private String questionId;
        private String submitOptions;

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public void setSubmitOptions(String submitOptions) {
            this.submitOptions = submitOptions;
        }

        public String getQuestionId() {
            return questionId;
        }

        public String getSubmitOptions() {
            return submitOptions;
        }

        @Override
        public String toString() {
            return "AnswerCourseResultsEntity{" +
                    "questionId='" + questionId + '\'' +
                    ", submitOptions='" + submitOptions + '\'' +
                    '}';
        }
    }
}
