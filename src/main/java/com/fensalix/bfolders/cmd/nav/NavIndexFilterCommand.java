/*
 * Command that jumps to the root of the agenda data view.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.dataview.DataViewRegistry;

public class NavIndexFilterCommand extends DataViewNavCommand  {
    public NavIndexFilterCommand() {
        super(DataViewRegistry.AGENDA_VIEW);
    }
}
