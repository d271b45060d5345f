/*
 * Holds one question as a mutable bean: its id, stem text, numeric type and type name, a list of
 * options, the correct answers and the user's chosen answers as single strings, and a correctness
 * flag. The nested Answers class describes one option by its value, its display text and whether
 * it is checked. No method checks or derives anything; each getter returns the field as stored and
 * each setter overwrites it.
 */
package net.welvalix.sifa.aclient.ui.question.bean;

import java.util.List;

public class QuestionInfo {
    private String questionId;//id
    private String question;//问题【题干】
    private int type;//类型
    private String typeName;//类型名称
    /**
     * Option list; null until set when the no-argument constructor is used, and setAnswers keeps
     * the list reference it is given.
     */
    private List<Answers> answers;
    private String rightAnswers;//正确答案
    private String userCheckAnswers;//用户选择的答案
    /**
     * Starts false until set by the constructor or setRight; the accessors follow the boolean bean
     * pattern isRight/setRight.
     */
    private boolean isRight;

    public QuestionInfo() {
    }

    /**
     * Arguments are positional and isRight comes before userCheckAnswers, unlike the field order,
     * so callers must pass them in this order.
     */
    public QuestionInfo(String questionId, String question, int type, String typeName, List<Answers> answers, String rightAnswers, boolean isRight,String userCheckAnswers) {
        this.questionId = questionId;
        this.question = question;
        this.type = type;
        this.typeName = typeName;
        this.answers = answers;
        this.isRight = isRight;
        this.rightAnswers = rightAnswers;
        this.userCheckAnswers = userCheckAnswers;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<Answers> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answers> answers) {
        this.answers = answers;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    public String getRightAnswers() {
        return rightAnswers;
    }

    public void setRightAnswers(String rightAnswers) {
        this.rightAnswers = rightAnswers;
    }

    public String getUserCheckAnswers() {
        return userCheckAnswers;
    }

    public void setUserCheckAnswers(String userCheckAnswers) {
        this.userCheckAnswers = userCheckAnswers;
    }

    /**
     * Static nested type, so an option can be built without a QuestionInfo instance; isCehcked
     * defaults to false.
     */
    public static class Answers {
        private String answersValue;
        private String answersMsg;
        private boolean isCehcked;

        public Answers() {
        }

        public Answers(String answersValue, String answersMsg, boolean isCehcked) {
            this.answersValue = answersValue;
            this.answersMsg = answersMsg;
            this.isCehcked = isCehcked;
        }

        public String getAnswersValue() {
            return answersValue;
        }

        public void setAnswersValue(String answersValue) {
            this.answersValue = answersValue;
        }

        public String getAnswersMsg() {
            return answersMsg;
        }

        public void setAnswersMsg(String answersMsg) {
            this.answersMsg = answersMsg;
        }

        public boolean isCehcked() {
            return isCehcked;
        }

        public void setCehcked(boolean cehcked) {
            isCehcked = cehcked;
        }
    }
}
