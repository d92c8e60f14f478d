/*
 * Holds one question: its id, its answer text, its title and the list of options offered, where
 * each option is a name and value pair in the nested entity. The outer and nested classes both
 * implement Serializable, so a QuestionBean and its options can be written as one object graph,
 * provided the list itself is serializable.
 */
package com.jalnetia.xheducation.bean;

import java.io.Serializable;
import java.util.List;

public class QuestionBean implements Serializable {
    private int SubjectID;
    private String Answer;

    @Override
    public String toString() {
        // Options are joined with no separator, so two options print as
        // OptionSelectionListEntity{...}OptionSelectionListEntity{...}; the loop reads
        // OptionSelectionList directly, so the list must be set before toString is called.
        String str="";
        for (OptionSelectionListEntity optionSelectionListEntity : OptionSelectionList) {
            str += optionSelectionListEntity.toString();
        }
        return "QuestionBean{" +
                "SubjectID=" + SubjectID +
                ", Answer='" + Answer + '\'' +
                ", SubjectTitle='" + SubjectTitle + '\'' +
                ", OptionSelectionList=" +str +
                '}';
    }

    private String SubjectTitle;
    /**
     * The class never creates this list, so it stays null until setOptionSelectionList is called;
     * the setter stores the given reference, so later changes to that list show through the
     * getter.
     */
    private List<OptionSelectionListEntity> OptionSelectionList;

    public void setSubjectID(int SubjectID) {
        this.SubjectID = SubjectID;
    }

    public void setAnswer(String Answer) {
        this.Answer = Answer;
    }

    public void setSubjectTitle(String SubjectTitle) {
        this.SubjectTitle = SubjectTitle;
    }

    public void setOptionSelectionList(List<OptionSelectionListEntity> OptionSelectionList) {
        this.OptionSelectionList = OptionSelectionList;
    }

    public int getSubjectID() {
        return SubjectID;
    }

    public String getAnswer() {
        return Answer;
    }

    public String getSubjectTitle() {
        return SubjectTitle;
    }

    public List<OptionSelectionListEntity> getOptionSelectionList() {
        return OptionSelectionList;
    }

    //选项
    public static class OptionSelectionListEntity implements Serializable {
        private String OptionsName;
        private String OptionsValue;

        public void setOptionsName(String OptionsName) {
            this.OptionsName = OptionsName;
        }

        public void setOptionsValue(String OptionsValue) {
            this.OptionsValue = OptionsValue;
        }

        public String getOptionsName() {
            return OptionsName;
        }

        public String getOptionsValue() {
            return OptionsValue;
        }

        @Override
        public String toString() {
            return "OptionSelectionListEntity{" +
                    "OptionsName='" + OptionsName + '\'' +
                    ", OptionsValue='" + OptionsValue + '\'' +
                    '}';
        }
    }
}
