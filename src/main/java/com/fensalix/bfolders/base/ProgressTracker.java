/*
 * Collects a task name, total and completed units from IProgressMonitor calls and renders them as
 * a percentage string.
 */
package com.fensalix.bfolders.base;

import com.fensalix.db.IProgressMonitor;

public class ProgressTracker implements IProgressMonitor {

    private String taskName;
    private int total;
    private int done;

    public synchronized String describe () {
        // With no total, the name alone is returned, avoiding a division by zero.
        if (total == 0) return taskName;
        // Truncates toward zero: done 3 of total 8 gives 37.5, shown as "37%".
        byte percent = (byte) (int) ((float) done / total * 100);
        return taskName + " - " + (int) percent + "%";
    }

    public synchronized void reset() {
        taskName = null;
        total = 0;
        done = 0;
    }

    @Override
    public synchronized void beginTask(String task, int count) {
        taskName = task;
        total = count;
        done = 0;
    }

    @Override
    public synchronized void done() {
        done = total;
    }

    @Override
    public synchronized void worked(int amt) {
        done += amt;
    }
}
