/*
 * Form element whose title is the localized folder-name label, the same for any item.
 */
package com.fensalix.bfolders.forms;

import com.fensalix.bfolders.messages.CMsg;

/**
 * Title field for folders.
 */
public class FolderTitle extends FormElement {

    public String getTitle() {
        return CMsg.lookup("common.folder.name");

    }

}
