/*
 * Command that jumps to the root of the trash data view.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.dataview.DataViewRegistry;

public class NavKeyFilterCommand extends DataViewNavCommand {
    public NavKeyFilterCommand() {
        super(DataViewRegistry.TRASH_VIEW);
    }
}
