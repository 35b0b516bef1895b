/*
 * Field kinds that decide how FormField reads, displays and writes a property. Only some carry a
 * stored code and a localized label; the rest have both set to null.
 */
package com.fensalix.bfolders.forms;

import com.fensalix.bfolders.messages.CMsg;

public enum FieldType {

    // Generic field types
    AUTO("AT", CMsg.lookup("fieldType.auto")),
    LONG_TEXT(null, null),
    TEXT(null, null),
    TITLE(null, null),
    URI_UNC("LN", CMsg.lookup("fieldType.webLink")),
    PASSWORD("PW", CMsg.lookup("itemType.password")),

    MAILING_ADDRESS(null, null),
    PERSON_NAME(null,null),

    // parsable text types
    PHONE("PH", CMsg.lookup("fieldType.phoneNumber")),
    EMAIL("EL", CMsg.lookup("fieldType.email")),
    SECRET_NUMBER("SN", CMsg.lookup("fieldType.secretNumber")),

    // task types
    TASK_STATUS(null,null),
    TASK_PRIORITY(null,null),
    TASK_CONTEXT(null,null),

    // card types
    CARD_TEMPLATE(null,null),


    // date/time types
    START_DATE(null,null),
    END_DATE(null,null),
    TASK_REPEAT(null,null),
    DATE_AND_TIME(null,null),

    LOGIN_AID(null,null),

    // Other types
    ICON(null,null);

    private String code;
    /**
     * Fixed when the enum class is initialized, because the lookups run in the constant
     * declarations. It is null for constants built with (null, null), so toString then returns
     * null.
     */
    private String label;


    FieldType(String code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * A null argument throws NullPointerException. Constants with a null code are never returned,
     * because code.equals(null) is false.
     */
    public static FieldType fromCode(String code) {
        for (FieldType value: values()) {
            if (code.equals(value.code)) return value;
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String toString() {
        return label;
    }
}
