package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.dataview.DataViewRegistry;

/**
 * Command for switching to the {@link DataViewRegistry#CARD_TEMPLATES_VIEW} data view.
 */
public class DataViewOperation extends DataViewNavCommand {

    /**
     * Fixes the target to CARD_TEMPLATES_VIEW. DataViewNavCommand does the switching.
     */
    public DataViewOperation() {
        super(DataViewRegistry.CARD_TEMPLATES_VIEW);
    }

}
