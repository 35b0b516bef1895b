/*
 * Binds the command to "jla:Folder", which takes the title-dialog path instead of navigation.
 */
package com.fensalix.bfolders.cmd.create;

public class CreateFolderHandler extends AbstractCreateNewItemHandler {

	@Override
	public String getItemType() {
	    return "jla:Folder";
    }

}
