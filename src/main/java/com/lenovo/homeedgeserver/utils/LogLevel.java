package com.lenovo.homeedgeserver.utils;

/**
 * Levels for LogUtils.p.
 */
public enum LogLevel {
    DEBUG, INFO, WARN, ERROR
}
