/*
 * Groups are created through addMixinGroup or addTypeGroup and kept in insertion order;
 * applyBindings pushes each group's bindings onto the object, and findBinding searches them by
 * property name.
 */
package com.fensalix.bfolders.binding;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.nav.NavigationConcurrencyException;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import ui.View;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * Binds the form fields of one object, in groups; committing any group saves through this class,
 * which marks the selected object transient and refreshes the view.
 */
public class ObjectBinding {

    private List<BindingGroup> groups = new ArrayList<BindingGroup>(2);
    private boolean readOnly;
    private Object object;
    private BaseController app;

    public ObjectBinding(BaseController app, Object object, boolean readOnly) {
        this.app = app;
        this.object = object;
        this.readOnly = readOnly;
    }

    public MixinGroup addMixinGroup(String mixin) {
        MixinGroup group = new MixinGroup(this, mixin);
        groups.add(group);
        return group;
    }

    /**
     * The primary type is read once here and stored in the TypeGroup; a later type change is not
     * reflected in it.
     */
    public TypeGroup addTypeGroup(Transaction tx) throws DataException {
        String primaryType = tx.getPrimaryType(object);
        TypeGroup group = new TypeGroup(this, primaryType);
        groups.add(group);
        return group;
    }

    /**
     * After this, getObject returns null, and every binding of this object receives null as its
     * target.
     */
    public void clearObject() {
        this.object = null;
    }

    public void applyBindings(Transaction tx) throws DataException {
        for (BindingGroup group : groups) {
            group.apply(tx);
        }
    }

    /**
     * Returns the first binding, in group order and then insertion order, whose form property name
     * equals id, or null if none matches.
     */
    public FormBinding findBinding(String id) {
        for (BindingGroup group : groups) {
            for (FormBinding binding : group.bindings) {
                if (binding.form.getPropertyName().equals(id)) {
                    return binding;
                }
            }
        }
        return null;
    }

    /**
     * The transaction is not used; a NavigationConcurrencyException is passed to the controller's
     * handleError and does not stop the idle-timer reset.
     */
    void save(Transaction tx) {
        try {
            app.getNavigation().markItemTransient(getObject());
        } catch (NavigationConcurrencyException e) {
            app.handleError(e);
        }
        app.get2(View.class).resetIdleTimer();
    }

    public Object getObject() {
        return object;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public interface Listener {
        void onEvent(EventObject event);
    }

}
