package com.mirorex.ttat.networkutils.listeners;

/**
 * This interface used to notify the controller that task is completed or failed
 */
public interface OnTaskComplete {
    // used to notify that task is completed
    void taskComplete(boolean isSuccess);
}
