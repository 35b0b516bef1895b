/*
 * Defines the task list item type, which holds tasks and nested task lists and reports how far it
 * is done. countTasks walks the direct children and counts finished tasks, complete nested lists
 * and every child of any other type. Nested lists are checked through isTaskListComplete, which
 * calls countTasks again, so the walk recurses to any depth. isTaskListComplete and
 * getLoginAidMode compare that count with the number of children.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.EmphasisLevel;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.FormElement;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.bfolders.forms.SimpleFormField;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.ItemIterator;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;

public class TaskListItemType extends TaskFlags {

    public static final String TASKLIST_TYPE = "jla:TaskList";
    private static TaskListItemType instance;
    com.fensalix.bfolders.forms.FormDefinition form;

    private TaskListItemType() {
        FormElement[] fields = {
                new SimpleFormField("jlas:title", CMsg.lookup("itemType.titleProperty"), com.fensalix.bfolders.forms.Visibility.EDIT_MODE_ONLY,
                        FieldType.TITLE, EmphasisLevel.STRONG),
        };
        form = new FormDefinition(TASKLIST_TYPE, CMsg.lookup("taskListItemType.taskListFormDescriptor"), true, ItemKind.TASKLIST_INCOMPLETE, null, fields);

    }

    /**
     * Despite its name, this returns the number of finished children, not the number of tasks. For
     * example, one finished task, one unfinished task and one note give 2.
     */
    public static int countTasks(Transaction txn, Object item, DateFormats dateFormats) throws DataException {
        ItemIterator children = txn.getItems(item);
        int completed = 0;
        while (children.hasNext()) {
            Object child = children.nextItem();
            String type = txn.getPrimaryType(child);
            if (TaskItemType.TASK_TYPE.equals(type)) {
                boolean complete = TaskItemType.getInstance().getTaskState(txn, child, dateFormats).isFinished();
                if (complete) {
                    completed++;
                }
            } else if (TASKLIST_TYPE.equals(type)) {
                if (isTaskListComplete(txn, child, dateFormats)) {
                    completed++;
                }
            } else {
                // All other items count as complete.
                completed++;
            }
        }
        return completed;
    }

    public static TaskListItemType getInstance() {
        if (instance == null) {
            instance = new TaskListItemType();
        }
        return instance;
    }

    public static boolean isTaskListComplete(Transaction txn, Object item, DateFormats dateFormats) throws DataException {
        ItemIterator children = txn.getItems(item);
        // An empty list counts as complete, because zero finished children equals zero children.
        return (countTasks(txn, item, dateFormats) == children.getSize());
    }

    /**
     * New task lists store no defaults, and the TaskFlags getters fall back to defaults for
     * missing sort and completion properties.
     */
    @Override
    void initNew(Transaction txn, Object item) throws StorageException {

    }

    @Override
    public String getKey() {
        return TASKLIST_TYPE;
    }

    @Override
    public boolean acceptsChildKey(String itemType) {
        // Only tasks and task lists may be added under a task list.
        return TaskItemType.TASK_TYPE.equals(itemType) || TaskListItemType.TASKLIST_TYPE.equals(itemType);
    }

    @Override
    public ItemKind getLoginAidMode(Transaction txn, Object item, DateFormats dateFormats) throws DataException {
        ItemIterator children = txn.getItems(item);
        // Zero finished children gives TASKLIST_EMPTY even when the list has unfinished children.
        // For example, three unfinished tasks give EMPTY, two finished out of three give
        // INCOMPLETE, and three out of three give COMPLETE.
        int numCompleted = countTasks(txn, item, dateFormats);

        if (numCompleted == 0) {
            return ItemKind.TASKLIST_EMPTY;
        } else if (children.getSize() == numCompleted) {
            return ItemKind.TASKLIST_COMPLETE;
        } else {
            return ItemKind.TASKLIST_INCOMPLETE;
        }
    }

    @Override
    public String formatTitle(Transaction txn, Object item, DateFormats dateFormats) throws DataException {
        return txn.getPropertyAsText(item, TITLE_PROPERTY);
    }

    @Override
    public com.fensalix.bfolders.forms.FormDefinition getForm(Platform platform) {
        return form;
    }
}
