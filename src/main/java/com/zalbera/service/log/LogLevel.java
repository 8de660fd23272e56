/*
 * Logger filters by ordinal, so declaration order sets severity.
 */
package com.zalbera.service.log;

/**
 * 日志级别，从低到高。
 */
public enum LogLevel {
    Debug, Info, Warn, Error
}
