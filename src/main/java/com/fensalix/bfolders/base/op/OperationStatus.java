/*
 * Mutable holder of a navigation state plus enabled, checked and visible flags, passed to
 * evaluate.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.bfolders.nav.NavigationState;

public class OperationStatus{
    public NavigationState node;
    public boolean enabled;
    public boolean checked;
    public boolean visible;
}
