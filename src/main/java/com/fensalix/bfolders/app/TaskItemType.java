/*
 * Defines the task item type: its form, the defaults given to new tasks, and the logic that
 * classifies and completes tasks. Status, priority and repeat are stored as short string codes and
 * mapped through the TaskStatus, TaskPriority and TaskRepeat enums. getTaskState compares a task's
 * completed, due and start dates with the window held in a DateFormats to pick one TaskDueStatus,
 * and both complete and getLoginAidMode build on it. Completing a repeating task moves its dates
 * forward and keeps it incomplete, while the stored completion time makes it read as temporarily
 * complete inside the window.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.forms.EmphasisLevel;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.FormElement;
import com.fensalix.bfolders.forms.FormSection;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.bfolders.forms.SimpleFormField;
import com.fensalix.bfolders.forms.TextValue;
import com.fensalix.bfolders.forms.Visibility;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.ItemException;
import com.fensalix.db.exceptions.StorageException;

import java.util.Calendar;

public class TaskItemType extends ItemType {

    public static final String TASK_TYPE = "jla:Task";

    public static final String TITLE_PROPERTY = "jlas:title";
    public static final String STATUS_PROPERTY = "jla:status";
    public static final String PRIORITY_PROPERTY = "jla:prty";
    public static final String CONTEXT_PROPERTY = "jla:context";
    public static final String START_PROPERTY = "jla:start";
    public static final String DUE_PROPERTY = "jla:due";
    public static final String COMPLETED_PROPERTY = "jla:completed";
    public static final String REP_PROPERTY = "jla:rep";

    private static TaskItemType instance;
    private FormDefinition form;

    private TaskItemType() {
        // The title appears only in edit mode, while priority, context, the two dates and the
        // repeat field appear in every mode.
        FormElement[] fields = {
            new SimpleFormField(TITLE_PROPERTY, CMsg.lookup("itemType.titleProperty"), Visibility.EDIT_MODE_ONLY, FieldType.TITLE, EmphasisLevel.STRONG),
            new SimpleFormField(PRIORITY_PROPERTY, CMsg.lookup("taskItemType.priority"), Visibility.ALWAYS, FieldType.TASK_PRIORITY),
            new SimpleFormField(CONTEXT_PROPERTY, CMsg.lookup("taskItemType.context"), Visibility.ALWAYS, FieldType.TASK_CONTEXT),
            new SimpleFormField(START_PROPERTY, CMsg.lookup("taskItemType.startDate"), Visibility.ALWAYS, FieldType.START_DATE),
            new SimpleFormField(DUE_PROPERTY, CMsg.lookup("taskItemType.dueDate"), Visibility.ALWAYS, FieldType.END_DATE),
            new SimpleFormField(REP_PROPERTY, CMsg.lookup("taskItemType.repeat"), Visibility.ALWAYS, FieldType.TASK_REPEAT),
            new FormSection(CMsg.lookup("itemType.notes"), true, ItemKind.NOTE),
            new TextValue("jla:HasNote")
        };

        // The form is given the TASK_COMPLETE kind, while getLoginAidMode picks the kind for each
        // item from its state.
        form = new FormDefinition(TASK_TYPE, CMsg.lookup("taskItemType.taskFormDescriptor"), true, ItemKind.TASK_COMPLETE, null, fields);
    }

    public static TaskItemType getInstance() {
        if (instance == null) {
            instance = new TaskItemType();
        }
        return instance;
    }

    @Override
    public String getKey() {
        return TASK_TYPE;
    }

    @Override
    protected void initNew(Transaction txn, Object item) throws StorageException, ItemException {
        // New tasks start incomplete, at normal priority and never repeating, so getStatus,
        // getPriority and getRepeat find a stored code from the first read.
        txn.setPropertyAsString(item, STATUS_PROPERTY, TaskStatus.INCOMPLETE.getCode());
        txn.setPropertyAsString(item, PRIORITY_PROPERTY, TaskPriority.NORMAL.getValue());
        txn.setPropertyAsString(item, REP_PROPERTY, TaskRepeat.NEVER.getValue());
    }

    @Override
    public boolean acceptsChildKey(String itemType) {
        return false;
    }

    /**
     * Does nothing for a task that is already temporarily complete in the window, whichever value
     * completed has. Otherwise, true marks a non-repeating task COMPLETE, or advances a repeating
     * task's dates and leaves it INCOMPLETE, and in both cases stores the current time as the
     * completed date. False only sets the status back to INCOMPLETE and keeps the old completed
     * date.
     */
    public void complete(Transaction txn, Object item, boolean completed, DateFormats dateFormats) throws DataException, SyncException {
        TaskDueStatus state = getTaskState(txn, item, dateFormats);
        if (state == TaskDueStatus.TEMP_COMPLETE) {
            // temporary complete, no repeat reset is necessary.
            return;
        }
        if (completed) {
            TaskRepeat rep = getRepeat(txn, item);
            if (rep == TaskRepeat.NEVER) {
                txn.setPropertyAsString(item, STATUS_PROPERTY, TaskStatus.COMPLETE.getCode());
            } else {
                // advanceRepeat throws SyncException when the task has no due date, and it does so
                // before anything is written, so the status and completed date stay unchanged.
                advanceRepeat(txn, item, rep);
                txn.setPropertyAsString(item, STATUS_PROPERTY, TaskStatus.INCOMPLETE.getCode());
            }
            // For a repeating task, this timestamp is what makes getTaskState report TEMP_COMPLETE
            // while it falls inside the window.
            txn.setPropertyAsDate(item, COMPLETED_PROPERTY, Calendar.getInstance());
        } else {
            txn.setPropertyAsString(item, STATUS_PROPERTY, TaskStatus.INCOMPLETE.getCode());
        }
    }

    public TaskPriority getPriority(Transaction txn, Object item) throws DataException {
        return TaskPriority.fromValue(txn.getPropertyAsText(item, PRIORITY_PROPERTY));
    }

    public TaskRepeat getRepeat(Transaction txn, Object item) throws DataException {
        return TaskRepeat.fromValue(txn.getPropertyAsText(item, REP_PROPERTY));
    }

    /**
     * The checks run in a fixed order and the first match wins: a stored COMPLETE status; then a
     * repeating task completed within [startCalendar, endCalendar]; then OVERDUE for a due date
     * before the window, or DUE_TODAY for one not after its end; then STARTED for a start date not
     * after the end; otherwise DORMANT. For example, a due date inside the window with a start
     * date before it gives DUE_TODAY, because the due check comes first.
     */
    public TaskDueStatus getTaskState(Transaction txn, Object item, DateFormats dateFormats) throws DataException {
        if (getStatus(txn, item) == TaskStatus.COMPLETE) {
            return TaskDueStatus.COMPLETE;
        }
        if (getRepeat(txn, item) != TaskRepeat.NEVER) {
            Calendar completedDate = txn.getPropertyAsDate(item, COMPLETED_PROPERTY);
            if ((completedDate != null) && (completedDate.compareTo(dateFormats.startCalendar) >= 0) && (completedDate.compareTo(dateFormats.endCalendar) <= 0)) {
                return TaskDueStatus.TEMP_COMPLETE;
            }
        }

        // A task with no due date goes straight to the start-date check.
        Calendar dueDate = txn.getPropertyAsDate(item, DUE_PROPERTY);
        if (dueDate != null) {
            if (dueDate.compareTo(dateFormats.startCalendar) < 0) {
                return TaskDueStatus.OVERDUE;
            }
            if (dueDate.compareTo(dateFormats.endCalendar) <= 0) {
                return TaskDueStatus.DUE_TODAY;
            }
        }

        Calendar startDate = txn.getPropertyAsDate(item, START_PROPERTY);
        if ((startDate != null) && (startDate.compareTo(dateFormats.endCalendar) <= 0)) {
            return TaskDueStatus.STARTED;
        }

        return TaskDueStatus.DORMANT;
    }

    public TaskStatus getStatus(Transaction txn, Object item) throws DataException {
        return TaskStatus.fromCode(txn.getPropertyAsText(item, STATUS_PROPERTY));
    }

    public static boolean isStatusProperty(String name) {
        return STATUS_PROPERTY.equals(name);
    }

    public void setPriority(Transaction txn, Object item, TaskPriority priority) throws ItemException, StorageException {
        txn.setPropertyAsString(item, PRIORITY_PROPERTY, priority.getValue());
    }

    public void setRepeat(Transaction txn, Object item, TaskRepeat repeat) throws DataException {
        txn.setPropertyAsString(item, REP_PROPERTY, repeat.getValue());
    }

    public void setStatus(Transaction txn, Object item, TaskStatus status) throws StorageException, ItemException {
        txn.setPropertyAsString(item, STATUS_PROPERTY, status.getCode());
    }

    /**
     * Reads the due and start dates, shifts them by the repeat interval and writes them back. The
     * due date is required, and the start date is written only if it existed. Calendar.add keeps
     * the result a valid date, so January 31 with EVERY_MONTH becomes the last day of February.
     */
    private void advanceRepeat(Transaction txn, Object item, TaskRepeat rep) throws StorageException, SyncException, ItemException {
        Calendar dueDate = txn.getPropertyAsDate(item, DUE_PROPERTY);
        if (dueDate == null) {
            throw new SyncException(CMsg.lookup("taskItemType.noDueDate"));
        }
        Calendar startDate = txn.getPropertyAsDate(item, START_PROPERTY);

        switch (rep) {
        case EVERY_DAY:
            dueDate.add(Calendar.DATE, 1);
            if (startDate != null) {
                startDate.add(Calendar.DATE, 1);
            }
            break;
        case EVERY_WEEK:
            dueDate.add(Calendar.DATE, 7);
            if (startDate != null) {
                startDate.add(Calendar.DATE, 7);
            }
            break;
        case EVERY_MONTH:
            dueDate.add(Calendar.MONTH, 1);
            if (startDate != null) {
                startDate.add(Calendar.MONTH, 1);
            }
            break;
        case EVERY_YEAR:
            dueDate.add(Calendar.YEAR, 1);
            if (startDate != null) {
                startDate.add(Calendar.YEAR, 1);
            }
            break;
        // For example, a Friday due date moves to Monday (+3) and a Saturday to Monday (+2), while
        // any other day moves one day forward, so Sunday also lands on Monday.
        case EVERY_WORKDAY:
            // From Friday or Saturday, skip the weekend.
            if (dueDate.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                dueDate.add(Calendar.DATE, 3);
            } else if (dueDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                dueDate.add(Calendar.DATE, 2);
            } else {
                dueDate.add(Calendar.DATE, 1);
            }
            if (startDate != null) {
                // The start date becomes the same Calendar object as the new due date, instead of
                // being shifted by its own offset.
                startDate = dueDate;
            }
            break;
        // NEVER lands here and leaves both dates as they were read, yet they are still written
        // back below.
        default:
            break;
        }
        if (startDate != null) {
            txn.setPropertyAsDate(item, START_PROPERTY, startDate);
        }
        txn.setPropertyAsDate(item, DUE_PROPERTY, dueDate);
    }

    /**
     * Chooses one of four kinds from two facts: whether the task repeats, and whether its state
     * counts as finished according to TaskDueStatus.isFinished.
     */
    @Override
    public ItemKind getLoginAidMode(Transaction txn, Object item, DateFormats dateFormats) throws DataException {
        TaskDueStatus status = getTaskState(txn, item, dateFormats);

        if (getRepeat(txn, item) == TaskRepeat.NEVER) {
            if (status.isFinished()) {
                return ItemKind.TASK_COMPLETE;
            } else {
                return ItemKind.TASK;
            }
        } else {
            if (status.isFinished()) {
                return ItemKind.TASK_REP_COMPLETE;
            } else {
                return ItemKind.TASK_REP;
            }
        }
    }

    @Override
    public FormDefinition getForm(Platform platform) {
        return form;
    }

    @Override
    public String formatTitle(Transaction txn, Object item, DateFormats dateFormats) throws DataException {
        return txn.getPropertyAsText(item, TITLE_PROPERTY);
    }
}
