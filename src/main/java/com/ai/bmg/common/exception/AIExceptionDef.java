/*
 * Immutable pair of error code and message; toString gives "code: message", which the exception
 * utilities use as exception text.
 */
package com.ai.bmg.common.exception;

/**
 * An error code with its message.
 */
public class AIExceptionDef {
    private final String code;
    private final String message;

    public AIExceptionDef(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return this.code + ": " + this.message;
    }
}
