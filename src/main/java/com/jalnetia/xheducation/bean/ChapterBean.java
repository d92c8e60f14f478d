/*
 * Holds one course's chapter tree as the server delivers it: course-wide scores, teacher and study
 * period at the top, then each chapter with its media paths, lecture notes and after-class test
 * paper, and each paper with its question groups. Every value is read through a getter, and
 * L_Result is the only field with a setter, so it is the one value that can change after the
 * object is built. The chapter, paper and group classes implement Serializable while ChapterBean
 * itself does not, so a single chapter, not the whole course, has the Serializable type.
 */
package com.jalnetia.xheducation.bean;

import java.io.Serializable;
import java.util.List;

//课程章节列表的bean（GetCourseChapter的Data）
public class ChapterBean {
    private String CourseName;
    /**
     * Scores and the study period are strings, not numbers, so any arithmetic or comparison on
     * them needs parsing first.
     */
    private String CourseSumScore;
    private String CourseTeacher;
    private String CourseLssonScore;
    private String CourseExameScore;
    private String PeriodOfStudy;
    private int CanTest;
    private List<CourseChapterListEntity> CourseChapterList;

    public String getCourseName() {
        return CourseName;
    }

    public String getCourseSumScore() {
        return CourseSumScore;
    }

    public String getCourseTeacher() {
        return CourseTeacher;
    }

    public String getCourseLssonScore() {
        return CourseLssonScore;
    }

    public String getCourseExameScore() {
        return CourseExameScore;
    }

    public String getPeriodOfStudy() {
        return PeriodOfStudy;
    }

    public int getCanTest() {
        return CanTest;
    }

    public List<CourseChapterListEntity> getCourseChapterList() {
        return CourseChapterList;
    }

    //课程章
    public static class CourseChapterListEntity implements Serializable {
        /**
         * L_ID and L_Result are ints, while L_Count is a string like the other text fields.
         */
        private int L_ID;
        private String L_Name;
        private String L_Count;
        private int L_Result;
        private String Video_Path;
        private String Auto_Path;
        private String LectureNotes;
        private ChapterPapterEntity ChapterPapter;

        public int getL_ID() {
            return L_ID;
        }

        public String getL_Name() {
            return L_Name;
        }

        public String getL_Count() {
            return L_Count;
        }

        public int getL_Result() {
            return L_Result;
        }

        /**
         * Lets a chapter's result be changed in place after the tree has been loaded; no other
         * value in the tree can be.
         */
        public void setL_Result(int L_Result) {
            this.L_Result = L_Result;
        }

        public String getVideo_Path() {
            return Video_Path;
        }

        public String getAuto_Path() {
            return Auto_Path;
        }

        public String getLectureNotes() {
            return LectureNotes;
        }

        public ChapterPapterEntity getChapterPapter() {
            return ChapterPapter;
        }

        //课后测试试卷，CPState "0" 表示没有测试题
        public static class ChapterPapterEntity implements Serializable {
            private String CPState;
            private String CpaperName;
            /**
             * Questions sit two levels down: a paper holds groups, and each group holds its own
             * list of questions.
             */
            private List<CpaperQuestionListEntity> CpaperQuestionList;

            public String getCPState() {
                return CPState;
            }

            public String getCpaperName() {
                return CpaperName;
            }

            public List<CpaperQuestionListEntity> getCpaperQuestionList() {
                return CpaperQuestionList;
            }

            public static class CpaperQuestionListEntity implements Serializable {
                private List<QuestionsListEntity> QuestionsList;

                public List<QuestionsListEntity> getQuestionsList() {
                    return QuestionsList;
                }

                //题目：SubjectID、SubjectTitle、Answer、OptionSelectionList 来自 QuestionBean
                public static class QuestionsListEntity extends QuestionBean {
                    /**
                     * Here each question carries its own topic type, whereas ExamPaperBean puts
                     * the type on the group.
                     */
                    private String TopicType;

                    public String getTopicType() {
                        return TopicType;
                    }
                }
            }
        }
    }
}
