/*
 * Maps task priority levels to the numeric string codes that TaskItemType stores in jla:prty, and
 * to labels looked up through CMsg that toString returns.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.messages.CMsg;

public enum TaskPriority {
    VERY_HIGH("7", CMsg.lookup("taskPriority.veryHigh")), HIGH("6", CMsg.lookup("taskPriority.high")), NORMAL("5", CMsg.lookup("taskPriority.normal")), LOW("4", CMsg.lookup("taskPriority.low")), VERY_LOW("3", CMsg.lookup("taskPriority.veryLow"));

    private String value;
    private String label;

    private TaskPriority(String value, String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * Any code that matches no constant, including one outside "3" to "7", reads as NORMAL.
     */
    public static TaskPriority fromValue(String value) {
        TaskPriority[] values = values();
        for (TaskPriority v : values) {
            if (value.equals(v.value)) {
                return v;
            }
        }

        return NORMAL;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
