/*
 * Base for undoable operations that turn a note into a task. Subclasses call createTask from their
 * doOperation to create a jla:Task under a parent and fill its title and note from the note's
 * text.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.app.NoteTextUtils;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public abstract class CreateTaskOperation extends UndoableOperation {
    
    public CreateTaskOperation(String label) {
        super(label);
    }

    /**
     * The text is split at the first separator found by NoteTextUtils. For a 20-character text
     * with the separator at index 8, the title is characters 0 to 7, the body is characters 9 to
     * 19, and the separator itself is dropped. With no separator (-1), the whole text becomes the
     * title.
     */
    protected Object createTask(Object parent, Object note, Transaction transaction) throws DataException {
        Object task = transaction.addItem(parent, "jla:Task");
        String text = transaction.getPropertyAsText(note, "jlas:note");
        
        String title = text;
        String body = "";

        // Text before the separator becomes the title, the rest the note
        int ix = NoteTextUtils.findNoteSeparator(text);
        if (ix > -1) {
            title = text.substring(0, ix);
            body = text.substring(ix + 1);
        }
        
        transaction.setPropertyAsString(task, "jlas:title", title);
        // An empty body leaves the task without a note property or the jla:HasNote mixin.
        if (body.length() > 0) {
            transaction.setPropertyAsString(task, "jlas:note", body);
            transaction.addMixin(task, "jla:HasNote");
        }
        
        return task;
    }
}
