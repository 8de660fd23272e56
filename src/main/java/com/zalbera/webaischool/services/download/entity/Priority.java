/*
 * Maps download priorities to the integers stored in a record and back.
 */
package com.zalbera.webaischool.services.download.entity;

/**
 * 下载优先级。The value is what a download record stores in its priority column.
 */
public enum Priority {
    /**
     * A lower value means a higher priority: high is 0, low is 2.
     */
    high(0), middle(1), low(2);

    private final int value;

    Priority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps a stored value back to a priority. An unknown value falls back to low, so this never
     * returns null.
     */
    public static Priority getInstance(int value) {
        for (Priority priority : Priority.values()) {
            if (priority.getValue() == value) {
                return priority;
            }
        }
        // A stored 7 matches none of 0, 1 and 2, so it returns low.
        return low;
    }
}
