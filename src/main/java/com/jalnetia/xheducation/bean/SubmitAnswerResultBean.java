/*
 * Gathers one answer submission: user and union ids, an int CourseID, a Key, start and end times,
 * and a list of answers, each a questionId with its submitOptions held in the nested entity.
 * toString builds its answers part through getAnswerResultsString, which puts each answer on its
 * own line.
 */
package com.jalnetia.xheducation.bean;

import java.util.List;

public class SubmitAnswerResultBean {

    private int UserID;
    private int UnionID;
    private int CourseID;
    private String Key;
    private String StartTime;
    private String EndTime;
    /**
     * Stays null until setAnswerResults is called, and toString reads it through
     * getAnswerResultsString, so it must be set before the bean is printed.
     */
    private List<AnswerResultsEntity> answerResults;

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public void setUnionID(int UnionID) {
        this.UnionID = UnionID;
    }

    public void setCourseID(int CourseID) {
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

    public void setAnswerResults(List<AnswerResultsEntity> answerResults) {
        this.answerResults = answerResults;
    }

    public int getUserID() {
        return UserID;
    }

    public int getUnionID() {
        return UnionID;
    }

    public int getCourseID() {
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

    public List<AnswerResultsEntity> getAnswerResults() {
        return answerResults;
    }

    //返回AanswerCourseResult
    private String getAnswerResultsString() {
        // Starting from an empty string means an empty list yields "" and the result holds nothing
        // but the entries.
        String answerResultsString = "";
        for (int i = 0; i < answerResults.size(); i++) {
            AnswerResultsEntity answerResultsEntity = answerResults.get(i);
            // Each entry gets a leading newline, so two entries give
            // "\nAnswerResultsEntity{questionId='1',
            // submitOptions='A'}\nAnswerResultsEntity{questionId='2', submitOptions='B'}"; in
            // toString the first entry therefore starts on the line after answerResults=.
            answerResultsString += "\n"+answerResultsEntity.toString();
        }
        return answerResultsString;
    }
    @Override
    public String toString() {
        return "SubmitAnswerResultBean{" +
                "UserID=" + UserID +
                ", UnionID=" + UnionID +
                ", CourseID=" + CourseID +
                ", Key='" + Key + '\'' +
                ", StartTime='" + StartTime + '\'' +
                ", EndTime='" + EndTime + '\'' +
                ", answerResults=" + getAnswerResultsString() +
                '}';
    }

    /**
     * Has the same two string fields as the answer entry in SubCourseExamAnswerBean but is a
     * separate type, so a list of one cannot be assigned to the other bean.
     */
    public static class AnswerResultsEntity {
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
            return "AnswerResultsEntity{" +
                    "questionId='" + questionId + '\'' +
                    ", submitOptions='" + submitOptions + '\'' +
                    '}';
        }
    }
}
