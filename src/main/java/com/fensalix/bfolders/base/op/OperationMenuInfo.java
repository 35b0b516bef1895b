/*
 * Mutable holder of menu flags, labels and paths that fillInfo implementations write into.
 */
package com.fensalix.bfolders.base.op;

public class OperationMenuInfo{
    public boolean visible;
    public boolean enabled;
    public boolean checked;
    public String[] labels;
    public String[] paths;
    public boolean refreshed;
}
