/*
 * Binds the inherited create-new-item command to the "jla:Note" item type.
 */
package com.fensalix.bfolders.cmd.create;

public class CreateNoteHandler extends AbstractCreateNewItemHandler {

	@Override
	public String getItemType() {
	    return "jla:Note";
    }

}
