/*
 * Builds thread pools for request work: one that grows and shrinks with demand, and one whose core
 * size comes from a CPU count read from sysfs and the runtime, capped at four.
 */
package com.zenvivio.liborbwebiot.request;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 线程池创建类
 */

public class ExecutorFactory {
    /**
     * Counts sysfs entries named "cpu" plus digits and keeps the larger of that and
     * availableProcessors (at least 1), then caps the result at 4. For example, 8 entries and 6
     * processors give max 8, then min 4, so 4. If listing fails or returns null, the count falls
     * back to availableProcessors.
     */
    public static int getCpuCount() {
        File[] cpus = null;
        try {
            File cpuInfo = new File("/sys/devices/system/cpu/");
            final Pattern cpuNamePattern = Pattern.compile("cpu[0-9]+");
            cpus = cpuInfo.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File pathname, String filename) {
                    return cpuNamePattern.matcher(filename).matches();
                }
            });
        } catch (Throwable ignore) {
        }
        int cpuNum = cpus != null ? cpus.length : 0;
        cpuNum = Math.max(Math.max(1, Runtime.getRuntime().availableProcessors()), cpuNum);
        cpuNum = Math.min(4, cpuNum);
        return cpuNum;
    }


    public static ExecutorService newCachedThreadPool() {
        // A SynchronousQueue holds no tasks, so each submit needs an idle thread or starts a new
        // one; idle threads end after 60 seconds.
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
    }

    public static ExecutorService newCpuThreadPool() {
        // The core threads stay alive. Threads beyond the core count exist only while busy,
        // because the keep-alive is zero.
        return new ThreadPoolExecutor(getCpuCount(), Integer.MAX_VALUE, 0L, TimeUnit.NANOSECONDS,
                new SynchronousQueue<Runnable>());
    }

}
