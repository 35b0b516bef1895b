/*
 * Base for one form field bound to a single named property of a target item, read and written
 * through a Transaction. Subclasses supply the field type for each target. Every accessor first
 * asks getFieldType, then switches on it to pick the typed getter or setter and any conversion to
 * an enum or display string. isShown builds on hasValue. TASK_STATUS is never read or written
 * directly: getValue and setValue throw for it, while getDisplayText and hasValue handle it.
 */
package com.fensalix.bfolders.forms;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.LoginAidMode;
import com.fensalix.bfolders.app.TaskContextItemType;
import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.bfolders.app.TaskPriority;
import com.fensalix.bfolders.app.TaskRepeat;
import com.fensalix.bfolders.app.TaskStatus;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;

import java.util.Calendar;
import java.util.Date;

public abstract class FormField extends FormElement {
    /**
     * Key of the property this field reads and writes on the target; fixed at construction.
     */
    private String propertyName;

    protected FormField(String propertyName) {
        this.propertyName = propertyName;
    }

    // generic value accessor that returns the stored value, typed by the field type
    public Object getValue(Transaction ctxt, Object target) throws DataException {
        // The default label shares the text branch, so types not listed here, such as TITLE, ICON
        // or AUTO, come back as text. TASK_STATUS throws IllegalStateException.
        switch (getFieldType(ctxt, target)) {
            default:
            case LONG_TEXT:
            case TEXT:
            case URI_UNC:
            case SECRET_NUMBER:
            case PASSWORD:
            case EMAIL:
            case PHONE:
                return ctxt.getPropertyAsText(target, propertyName);

            case TASK_STATUS:
                throw new IllegalStateException();
            case TASK_PRIORITY:
                return TaskPriority.fromValue(ctxt.getPropertyAsText(target, propertyName));
            case TASK_CONTEXT:
            case CARD_TEMPLATE:
                // Returns the stored UniqueID as is; the referenced item is not looked up here.
                return ctxt.getPropertyAsUniqueID(target, propertyName);

            case START_DATE:
            case END_DATE:
            case DATE_AND_TIME:
                return ctxt.getPropertyAsDate(target, propertyName);

            case TASK_REPEAT:
                return TaskRepeat.fromValue(ctxt.getPropertyAsText(target, propertyName));
            case LOGIN_AID:
                return LoginAidMode.fromKey(ctxt.getPropertyAsText(target, propertyName));
        }
    }

    // generic accessor that formats the value for display
    public String getDisplayText(Transaction ctxt, Object target, DateFormats formats) throws DataException {
        // Uses the same text fallback as getValue for unlisted types. Enum-backed types convert
        // the stored text and return the enum's toString.
        switch (getFieldType(ctxt, target)) {
            default:
            case URI_UNC:
            case SECRET_NUMBER:
            case PASSWORD:
            case EMAIL:
            case PHONE:
            case TITLE:
            case TEXT:
            case LONG_TEXT:
            case ICON:
                return ctxt.getPropertyAsText(target, propertyName);
            case TASK_STATUS:
                return TaskStatus.fromCode(ctxt.getPropertyAsText(target, propertyName)).toString();
            case TASK_PRIORITY:
                return TaskPriority.fromValue(ctxt.getPropertyAsText(target, propertyName)).toString();
            case TASK_CONTEXT:
                // uid is declared in this case and reassigned by CARD_TEMPLATE below, since all
                // cases share the switch's scope. A missing id gives the not-set message, and an
                // id whose context can no longer be found gives the deleted-context message.
                UniqueID uid = ctxt.getPropertyAsUniqueID(target, propertyName);
                if (uid != null) {
                    Object context = FolderAppInitializer.findTaskContext(uid, ctxt);
                    if (context != null) {
                        return TaskContextItemType.getInstance().formatTitle(ctxt, context, formats);
                    } else {
                        return CMsg.lookup("field.deletedContext");
                    }
                } else {
                    return CMsg.lookup("field.noSet");
                }
            case CARD_TEMPLATE:
                // Reads the fixed template key shown here rather than propertyName, then lets
                // FolderAppInitializer build the description.
                uid = ctxt.getPropertyAsUniqueID(target, "jla:tmpl");
                return FolderAppInitializer.describeTemplate(uid, ctxt, formats);
            case START_DATE:
            case END_DATE:
                // Start and end dates show the date part only; an absent value gives the not-set
                // message.
                Calendar d = ctxt.getPropertyAsDate(target, propertyName);
                if (d != null) {
                    return formats.dateFormat.format(d.getTime());
                } else {
                    return CMsg.lookup("field.dateNotSet");
                }
            case DATE_AND_TIME:
                Calendar dt = ctxt.getPropertyAsDate(target, propertyName);
                if (dt == null) {
                    return CMsg.lookup("field.dateNotSet");
                }
                Date date = dt.getTime();
                // Date and time are formatted from the same instant and joined by one space.
                return formats.dateFormat.format(date) + " " + formats.timeFormat.format(date);
            case TASK_REPEAT:
                return TaskRepeat.fromValue(ctxt.getPropertyAsText(target, propertyName)).toString();
            case LOGIN_AID:
                return LoginAidMode.fromKey(ctxt.getPropertyAsText(target, propertyName)).toString();
        }
    }

    public abstract String getName();

    public abstract String getLabel(Transaction ctxt, Object target) throws DataException;

    public abstract EmphasisLevel getEmphasis(Transaction ctxt, Object target) throws DataException;

    public String getPropertyName() {
        return propertyName;
    }

    public abstract FieldType getFieldType(Transaction ctxt, Object target) throws DataException;

    public abstract Visibility getVisibility();

    /**
     * LOGIN_AID fields are shown even when nothing is stored; all other fields are shown only when
     * hasValue is true.
     */
    public boolean isShown(Transaction ctxt, Object item) throws DataException {
        switch (getFieldType(ctxt, item)) {
            case LOGIN_AID:
                return true;
            default:
                return hasValue(ctxt, item);
        }
    }

    public boolean hasValue(Transaction ctxt, Object target) throws DataException {
        // TASK_STATUS always counts as having a value, so it is always shown. Other types check
        // whether the property is present in the transaction.
        switch (getFieldType(ctxt, target)) {
            case TASK_STATUS:
                return true;
            default:
                return ctxt.hasProperty(target, propertyName);
        }
    }

    public void setValue(Object value, Transaction ctxt, Object target) throws DataException {
        // The value's runtime class must match the field type, or the cast throws
        // ClassCastException. TASK_STATUS throws IllegalStateException.
        switch (getFieldType(ctxt, target)) {
            default:
            case EMAIL:
            case PHONE:
            case SECRET_NUMBER:
            case ICON:
            case LONG_TEXT:
            case TEXT:
            case TITLE:
            case URI_UNC:
            case PASSWORD:
                String s = (String)value;
                // An empty string is written as null rather than as an empty value. A null value
                // throws NullPointerException here.
                if (s.length() == 0) {
                    ctxt.setPropertyAsString(target, propertyName, null);
                } else {
                    ctxt.setPropertyAsString(target, propertyName, s);
                }
                break;
            case TASK_PRIORITY:
                TaskPriority priority = (TaskPriority)value;
                // Priority and repeat go through TaskItemType rather than a direct property write,
                // so that type's own setter decides how they are stored.
                TaskItemType.getInstance().setPriority(ctxt, target, priority);
                break;
            case TASK_CONTEXT:
            case CARD_TEMPLATE:
                UniqueID uid = (UniqueID)value;
                ctxt.setPropertyAsUniqueID(target, propertyName, uid);
                break;
            case TASK_STATUS:
                throw new IllegalStateException();
            case START_DATE:
            case END_DATE:
            case DATE_AND_TIME:
                Calendar calendar = (Calendar)value;
                ctxt.setPropertyAsDate(target, propertyName, calendar);
                break;
            case TASK_REPEAT:
                TaskRepeat taskRepeat = (TaskRepeat)value;
                TaskItemType.getInstance().setRepeat(ctxt, target, taskRepeat);
                break;
            case LOGIN_AID:
                LoginAidMode loginAidMode = (LoginAidMode) value;
                // Stores the mode's key, the same form that LoginAidMode.fromKey reads back in
                // getValue. A null mode throws NullPointerException.
                ctxt.setPropertyAsString(target, propertyName, loginAidMode.getKey());
        }
    }
}
