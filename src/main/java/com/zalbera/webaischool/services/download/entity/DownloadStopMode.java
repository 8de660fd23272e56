/*
 * Tells an automatic stop (value 0) apart from a manual one (value 1).
 */
package com.zalbera.webaischool.services.download.entity;

public enum DownloadStopMode {
    auto(0), hand(1);
    DownloadStopMode(Integer value) {
        this.value = value;
    }

    private Integer value;

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * Returns the mode whose value equals the argument. Any other number, such as 5, falls back to
     * auto.
     */
    public static DownloadStopMode getInstance(int value) {
        for (DownloadStopMode mode : DownloadStopMode.values()) {
            if (mode.getValue() == value) {
                return mode;
            }
        }
        return auto;
    }
};
