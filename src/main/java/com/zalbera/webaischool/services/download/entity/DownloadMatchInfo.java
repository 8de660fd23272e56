/*
 * Gives the three outcomes of comparing a download record with its file as values a caller can
 * switch on.
 */
package com.zalbera.webaischool.services.download.entity;

/**
 * How a download record matches the file on disk: the file length equals the record's total
 * length (or the file is still downloading), it differs, or there is no record.
 */
public enum DownloadMatchInfo {
    downloadInfoMatch, downloadInfoMismatch, downloadInfoNotExisted
}
