/*
 * Listener through which components report warning messages as plain strings.
 */
package com.fensalix.bfolders.app;

import java.util.EventListener;

public interface WarningListener extends EventListener
{
    public void warning( String warning );
}
