/*
 * One operator question, read through getters only. The answer class has a matching questionId
 * field, and isRequired says whether an answer must be given.
 */
package com.pocketguideapp.viatorsdk.model;

/**
 * A question the operator asks when a product is booked.
 */
public class BookingQuestion {

    private int questionId;
    private String title;
    private String subTitle;
    private String message;
    private boolean required;

    public int getQuestionId() {
        return questionId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRequired() {
        return required;
    }
}
