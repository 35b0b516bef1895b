/*
 * Three text emphasis levels, each with a two-letter stored code and a display label that toString
 * returns.
 */
package com.fensalix.bfolders.forms;

public enum EmphasisLevel {
    NORMAL("NL", "Normal"),
    EMPHASIZED("EM", "Emphasized"),
    STRONG("SR", "Strong");

    private String code;
    private String label;

    EmphasisLevel(String code, String label) {
        this.code = code;
        this.label = label;
    }


    /**
     * Returns null for an unknown code, and also for null, since the constant's code is the
     * receiver of equals.
     */
    public static EmphasisLevel fromCode(String code) {
        for (EmphasisLevel value: values()) {
            if (value.code.equals(code)) return value;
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
