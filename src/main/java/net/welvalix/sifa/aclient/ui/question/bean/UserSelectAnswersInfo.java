/*
 * Records how the user answered one question: the question id and type, whether it was answered
 * and whether correctly, the chosen answer text and its value, and for multiple choice a list of
 * answer/value pairs. Both classes are plain mutable beans with no checks, and each overrides
 * toString to give a one-line dump of its fields.
 */
package net.welvalix.sifa.aclient.ui.question.bean;

import java.util.List;

public class UserSelectAnswersInfo {
    private String questionId;//id
    private int type;//类型
    private boolean isChange;//是否回答
    private boolean isRight;//是否正确
    private String ansnwer;//回答过后的答案
    private String ansnwerValue;//答案所对应的值
    /**
     * Null unless supplied, since the no-argument constructor leaves it unset; toString then
     * prints multipleAnswers=null.
     */
    private List<MultipleAnswers> multipleAnswers;//多选所需
    @Override
    public String toString() {
        // questionId is printed without quotes while ansnwer and ansnwerValue are wrapped in
        // single quotes; the list is printed through List.toString, which calls
        // MultipleAnswers.toString for each entry.
        return "UserSelectAnswersInfo{" +
                "questionId=" + questionId +
                ", type=" + type +
                ", isChange=" + isChange +
                ", isRight=" + isRight +
                ", ansnwer='" + ansnwer + '\'' +
                ", ansnwerValue='" + ansnwerValue + '\'' +
                ", multipleAnswers=" + multipleAnswers +
                '}';
    }

    /**
     * Parameters map one to one onto the fields in declaration order.
     */
    public UserSelectAnswersInfo(String questionId, int type, boolean isChange, boolean isRight, String ansnwer, String ansnwerValue, List<MultipleAnswers> multipleAnswers) {
        this.questionId = questionId;
        this.type = type;
        this.isChange = isChange;
        this.isRight = isRight;
        this.ansnwer = ansnwer;
        this.ansnwerValue = ansnwerValue;
        this.multipleAnswers = multipleAnswers;
    }

    public UserSelectAnswersInfo() {
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    public String getAnsnwer() {
        return ansnwer;
    }

    public void setAnsnwer(String ansnwer) {
        this.ansnwer = ansnwer;
    }

    public String getAnsnwerValue() {
        return ansnwerValue;
    }

    public void setAnsnwerValue(String ansnwerValue) {
        this.ansnwerValue = ansnwerValue;
    }

    public List<MultipleAnswers> getMultipleAnswers() {
        return multipleAnswers;
    }

    public void setMultipleAnswers(List<MultipleAnswers> multipleAnswers) {
        this.multipleAnswers = multipleAnswers;
    }


    /**
     * One chosen option in a multiple-choice answer, pairing the answer text with its value.
     */
    public static class MultipleAnswers {
        private String answer;//多选所需答案
        private String answerValue;//答案对应的值

        @Override
        public String toString() {
            // Only answer is quoted: an entry with answer A and value 1 prints as
            // MultipleAnswers{answer='A', answerValue=1}.
            return "MultipleAnswers{" +
                    "answer='" + answer + '\'' +
                    ", answerValue=" + answerValue +
                    '}';
        }

        public MultipleAnswers(String answer, String answerValue) {
            this.answer = answer;
            this.answerValue = answerValue;
        }

        /**
         * Leaves both strings null, which toString prints as null.
         */
        public MultipleAnswers() {

        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getAnswerValue() {
            return answerValue;
        }

        public void setAnswerValue(String answerValue) {
            this.answerValue = answerValue;
        }
    }
}
