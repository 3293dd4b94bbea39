/*
 * Pairs an answer text with a question id. The id can only be written here, while the answer can
 * be both read and written.
 */
package com.pocketguideapp.viatorsdk.model;

public class BookingQuestionAnswer {

    private int questionId;
    private String answer;

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
