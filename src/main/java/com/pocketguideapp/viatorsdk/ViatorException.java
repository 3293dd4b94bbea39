package com.pocketguideapp.viatorsdk;

/**
 * A call the Viator API answered with an error.
 */
public class ViatorException extends Exception {

    public enum ValidationStatus {
        VALIDATION, REQUEST_RATE_EXCEEDED, EXCEPTION
    }

    private final ValidationStatus status;

    public ViatorException(ValidationStatus status, String message) {
        super(message);
        this.status = status;
    }

    public ValidationStatus getStatus() {
        return status;
    }
}
