package com.jalnetia.xheducation.bean;

//课后测试的一道题的作答：题目ID和所选答案
public class ChapterExamAnswerBean {
    private String questionId;
    private String submitOptions;

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setSubmitOptions(String submitOptions) {
        this.submitOptions = submitOptions;
    }

    public String getSubmitOptions() {
        return submitOptions;
    }

    @Override
    public String toString() {
        return "ChapterExamAnswerBean{questionId='" + questionId + "', submitOptions='" + submitOptions + "'}";
    }
}
