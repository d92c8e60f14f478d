package com.jalnetia.xheducation.bean;

//课后测试的一道题的作答：题目ID和所选答案（与考试作答的字段相同）
public class ChapterExamAnswerBean extends SubmitAnswerResultBean.AnswerResultsEntity {
}
