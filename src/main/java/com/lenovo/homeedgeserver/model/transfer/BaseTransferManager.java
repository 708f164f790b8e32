/*
 * Base for a transfer queue of one element type. Subclasses implement queueing, cancel, pause,
 * resume, retry and lookup by key over transferList, and call the notify methods when a task ends
 * or the queue size changes. Listeners sit in copy-on-write lists, so a listener may add or remove
 * listeners during a notification without disturbing the loop in progress.
 */
package com.lenovo.homeedgeserver.model.transfer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 传输队列管理基类：任务列表、并发数以及完成/数量变化的监听
 */
public abstract class BaseTransferManager<T extends BaseTransferElement> {

    protected final boolean IS_LOG;
    protected final List<T> transferList = new ArrayList<>();
    /**
     * Stored as given with no range check; the default is 1.
     */
    private int concurrent = 1;
    private final List<OnTransferCompleteListener<T>> completeListeners = new CopyOnWriteArrayList<>();
    private final List<OnTransferCountListener> countListeners = new CopyOnWriteArrayList<>();

    public BaseTransferManager(boolean isLog) {
        this.IS_LOG = isLog;
    }

    public BaseTransferManager(boolean isLog, int concurrent) {
        this(isLog);
        this.concurrent = concurrent;
    }

    public int getConcurrent() {
        return concurrent;
    }

    public void setConcurrent(int concurrent) {
        this.concurrent = concurrent;
    }

    public boolean addTransferCompleteListener(OnTransferCompleteListener<T> listener) {
        // Returns false for a listener already registered, so each listener is notified once per
        // event.
        return !completeListeners.contains(listener) && completeListeners.add(listener);
    }

    public boolean removeTransferCompleteListener(OnTransferCompleteListener<T> listener) {
        return completeListeners.remove(listener);
    }

    public void addTransferCountListener(OnTransferCountListener listener) {
        if (!countListeners.contains(listener)) {
            countListeners.add(listener);
        }
    }

    public void removeTransferCountListener(OnTransferCountListener listener) {
        countListeners.remove(listener);
    }

    /**
     * Runs the listeners on the caller's thread, in the order they were added.
     */
    protected void notifyTransferComplete(T element) {
        for (OnTransferCompleteListener<T> listener : completeListeners) {
            listener.onComplete(element);
        }
    }

    protected void notifyTransferCount() {
        // Listeners get the size of transferList as it is at this moment, so this must be called
        // after the list has been changed.
        int count = transferList.size();
        for (OnTransferCountListener listener : countListeners) {
            listener.onChanged(count);
        }
    }

    public abstract int enqueue(T element);

    public abstract int cancel(String key);

    public abstract boolean cancel();

    public abstract boolean pause(String key);

    public abstract boolean pause();

    public abstract boolean resume(String key);

    public abstract boolean resume();

    public abstract boolean retry();

    public abstract boolean clear();

    public abstract T findElement(String key);

    public abstract List<T> getTransferList();

    public abstract void onDestroy();

    /**
     * 单个任务传输完成（成功或失败）
     */
    public interface OnTransferCompleteListener<T extends BaseTransferElement> {
        void onComplete(T element);
    }

    /**
     * 传输队列中的任务数发生变化
     */
    public interface OnTransferCountListener {
        void onChanged(int count);
    }
}
