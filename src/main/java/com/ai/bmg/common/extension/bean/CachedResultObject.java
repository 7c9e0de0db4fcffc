package com.ai.bmg.common.extension.bean;

/**
 * Base of the cached metadata beans: whether a lookup found a result, and how long ago the bean
 * was made.
 */
public class CachedResultObject {
    private final long createdTime = System.currentTimeMillis();
    /**
     * Starts true; lookups call setHasResult only when they find a row, so an untouched bean marks
     * a miss.
     */
    private boolean isNullResult = true;

    public void setHasResult() {
        this.isNullResult = false;
    }

    public boolean getIsNullResult() {
        return this.isNullResult;
    }

    /**
     * Milliseconds since this object was made.
     */
    public long calcCachedDuration() {
        // E.g. made at 1000 ms and read at 4000 ms gives 3000.
        return System.currentTimeMillis() - this.createdTime;
    }

    public Object returnActualObject() {
        return this;
    }
}
