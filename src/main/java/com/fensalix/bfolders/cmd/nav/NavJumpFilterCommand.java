/*
 * Command that jumps to the root of the folders data view.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.dataview.DataViewRegistry;

public class NavJumpFilterCommand extends DataViewNavCommand {
    public NavJumpFilterCommand() {
        super(DataViewRegistry.FOLDERS_VIEW);
    }
}
