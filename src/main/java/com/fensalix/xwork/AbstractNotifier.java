/*
 * Base for observable items that hold a plain list of change listeners. setEnabled notifies them
 * with a ChangeEvent only when the value actually changes. refresh and refreshMenu do nothing
 * here, and dispose drops all listeners. controller and app refer to the same BaseController
 * instance, taken at construction.
 */
package com.fensalix.xwork;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractNotifier implements ObservableItem {
    private boolean enabled = true;

    private List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    protected com.fensalix.bfolders.base.BaseController controller = com.fensalix.bfolders.base.BaseController.getInstance();
    protected com.fensalix.bfolders.base.BaseController app = controller;

    @Override
    public void refreshMenu() {
    }

    @Override
    public void addListener(ChangeListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice and needs two removals.
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void refresh() {
    }

    protected void notifyListeners(ChangeEvent event) {
        for (ChangeListener listener : listeners)
            listener.onChanged(event);
    }

    public void dispose() {
        listeners.clear();
    }

    protected void setEnabled(boolean enabled) {
        if (this.enabled == enabled)
            return;
        this.enabled = enabled;
        notifyListeners(new ChangeEvent(this));
    }

    @Override
    public synchronized boolean isEnabled() {
        return enabled;
    }
}
