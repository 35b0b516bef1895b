/*
 * Base Operation that holds a label and a list of Entry contexts and reports every can-check as
 * true. Subclasses supply execute, undo and redo. The contexts drive matchesContext and toString,
 * and toErrorStatus turns an exception into an error Result after passing it to the BaseController
 * error handler.
 */
package com.fensalix.xwork;

import com.fensalix.db.IProgressMonitor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractOperation implements Operation {
    private String label;
    List contexts = new ArrayList();

    @Override
    public abstract Result redo(IProgressMonitor monitor, ServiceLocator context);
    @Override
    public abstract Result execute(IProgressMonitor monitor, ServiceLocator context);
    @Override
    public abstract Result undo(IProgressMonitor monitor, ServiceLocator context);

    public AbstractOperation(String label) {
        this.label = label;
    }

    @Override
    public void dispose() {
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public boolean canExecute() {
        return true;
    }

    @Override
    public void removeContext(Entry context) {
        contexts.remove(context);
    }

    @Override
    public boolean canRedo() {
        return true;
    }

    @Override
    public void addContext(Entry context) {
        // Adding an equal context a second time is ignored, so the list holds no duplicates and a
        // single removeContext removes a context entirely.
        if (!contexts.contains(context)) {
            contexts.add(context);
        }
    }

    @Override
    public boolean canUndo() {
        return true;
    }

    @Override
    public final Entry[] getContexts() {
        return (Entry[]) contexts.toArray(new Entry[contexts.size()]);
    }

    @Override
    public final boolean matchesContext(Entry context) {
        // Matches when any stored context is an ancestor or descendant of the given one, tested
        // with isChildOf in both directions; with no stored contexts the result is false.
        for (int i = 0; i < contexts.size(); i++) {
            Entry element = (Entry) contexts.get(i);
            if (context.isChildOf(element) || element.isChildOf(context)) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getLabel());
        buf.append("(");
        Entry[] e = getContexts();
        // Commas go only between contexts. For example, label Move with contexts A and B gives
        // Move(A,B), and with no contexts it gives Move().
        for (int i = 0; i < e.length; i++) {
            buf.append(e[i].toString());
            if (i != e.length - 1)
                buf.append(',');
        }
        buf.append(')');
        return buf.toString();
    }

    protected Result toErrorStatus(Exception e) {
        com.fensalix.bfolders.base.BaseController.getInstance().handleError(e);
        return new Status(4, e.getMessage(), e);
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
