/*
 * Mutable holder that pairs a time label with a path and an item count, all set together by the
 * one constructor.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.file;

public class TimeLineInfo {
    /**
     * Kept as a plain string; nothing here parses it or checks its format.
     */
    private String time;
    private String path;
    private int count;

    public TimeLineInfo(String time, String path, int count) {
        this.time = time;
        this.path = path;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getPath() {
        return path;
    }

    public String getTime() {
        return time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "TimeLineInfo{" +
                "time='" + time + '\'' +
                ", path='" + path + '\'' +
                ", count=" + count +
                '}';
    }
}
