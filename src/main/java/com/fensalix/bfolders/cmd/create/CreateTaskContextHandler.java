/*
 * Binds the inherited create-new-item command to the "jla:TaskContext" item type.
 */
package com.fensalix.bfolders.cmd.create;

public class CreateTaskContextHandler extends AbstractCreateNewItemHandler {

	@Override
	public String getItemType() {
	    return "jla:TaskContext";
    }

}
