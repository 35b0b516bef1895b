/*
 * Holds one shared string constant, CODE_PREFIX.
 */
package com.fensalix.bfolders.forms;

public class FormConstants {
    public static final String CODE_PREFIX = "FAK";
}
