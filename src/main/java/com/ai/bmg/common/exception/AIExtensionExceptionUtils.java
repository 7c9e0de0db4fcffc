package com.ai.bmg.common.exception;

public class AIExtensionExceptionUtils {

    /**
     * Throws an unchecked exception whose message is the definition's code and message.
     */
    public static void throwException(AIExceptionDef def) {
        throwException(def, null);
    }

    /**
     * Always throws; cause may be null. A null def fails with NullPointerException instead.
     */
    public static void throwException(AIExceptionDef def, Throwable cause) {
        throw new IllegalStateException(def.toString(), cause);
    }
}
