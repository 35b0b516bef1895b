/*
 * Command that jumps to the root of the task contexts data view.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.dataview.DataViewRegistry;

public class NavLeafFilterCommand extends DataViewNavCommand {
    public NavLeafFilterCommand() {
        super(DataViewRegistry.TASK_CONTEXTS_VIEW);
    }
}
