/*
 * Maps task repeat rules to the short string codes that TaskItemType stores in jla:rep, and to
 * labels looked up through CMsg that toString returns.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.messages.CMsg;

public enum TaskRepeat {
    NEVER("N", CMsg.lookup("taskRepeat.never")), EVERY_DAY("ED", CMsg.lookup("taskRepeat.everyDay")), EVERY_WORKDAY("EWD", CMsg.lookup("taskRepeat.everyWorkday")), EVERY_WEEK("EWK", CMsg.lookup("taskRepeat.everyWeek")), EVERY_MONTH("EM", CMsg.lookup("taskRepeat.everyMonth")), EVERY_YEAR("EY", CMsg.lookup("taskRepeat.everyYear"));

    private String value;
    private String label;

    private TaskRepeat(String value, String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * Any code that matches no constant reads as NEVER, so getTaskState and complete treat such a
     * task as non-repeating.
     */
    public static TaskRepeat fromValue(String value) {
        TaskRepeat[] values = values();
        for (TaskRepeat v : values) {
            if (value.equals(v.value)) {
                return v;
            }
        }

        return NEVER;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
