/*
 * Holds an exam paper as a list of topic-type groups, each with its own introduction text and its
 * questions, which add nothing to QuestionBean.
 */
package com.jalnetia.xheducation.bean;

import java.util.List;

//考试试卷的bean：按题型分组的题目
public class ExamPaperBean {
    private List<PaperQuestionListEntity> PaperQuestionList;

    public List<PaperQuestionListEntity> getPaperQuestionList() {
        return PaperQuestionList;
    }

    public static class PaperQuestionListEntity {
        /**
         * The topic type belongs to the group, so every question in a group shares it, unlike the
         * chapter test, where each question has its own.
         */
        private String TopicType;
        private String TopicIntroduction;
        private List<QuestionsListEntity> QuestionsList;

        public String getTopicType() {
            return TopicType;
        }

        public String getTopicIntroduction() {
            return TopicIntroduction;
        }

        public List<QuestionsListEntity> getQuestionsList() {
            return QuestionsList;
        }

        //SubjectID、SubjectTitle、OptionSelectionList 来自 QuestionBean
        public static class QuestionsListEntity extends QuestionBean {
        }
    }
}
