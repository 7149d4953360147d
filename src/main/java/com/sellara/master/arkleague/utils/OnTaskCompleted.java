/*
 * Callback through which a request returns its result text; callers here ignore null.
 */
package com.sellara.master.arkleague.utils;

public interface OnTaskCompleted {
    void onTaskCompleted(String result);
}
