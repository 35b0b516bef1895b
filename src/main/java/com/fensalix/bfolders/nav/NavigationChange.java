/*
 * Immutable record of one navigation transition built by the Navigator: it holds the old and new
 * states, one flag per aspect that differs, and an optional caller tag, and it is passed unchanged
 * to the registered listeners.
 */
package com.fensalix.bfolders.nav;

public class NavigationChange {

    private final Navigator navigator;
    private final NavigationState oldLocation;
    private final NavigationState newLocation;
    private final boolean dataViewChanged;
    private final boolean folderChanged;
    private final boolean selectionChanged;
    private final boolean editModeChanged;
    private final boolean dirtyChanged;
    /**
     * Opaque value passed through from the call that caused the change, such as the transaction
     * tag in changeLocation; null for internal transitions built through diffLocations.
     */
    private final Object tag;
    
    /**
     * Flags are stored as given and never recomputed from the two states; the Navigator sets all
     * five true when either state is null.
     */
    public NavigationChange(Navigator navigator, NavigationState old, NavigationState current,
                            boolean dataViewChanged,
                            boolean folderChanged,
                            boolean selectionChanged,
                            boolean editModeChanged,
                            boolean dirtyChanged,
                            Object tag) {
        
        this.navigator = navigator;
        this.newLocation = current;
        this.oldLocation = old;
        this.dataViewChanged = dataViewChanged;
        this.folderChanged = folderChanged;
        this.selectionChanged = selectionChanged;
        this.editModeChanged = editModeChanged;
        this.dirtyChanged = dirtyChanged;
        this.tag = tag;
        
    }

    public NavigationState getNewLocation() {
        return newLocation;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    /**
     * May be null, for example on the first push into an empty history.
     */
    public NavigationState getOldLocation() {
        return oldLocation;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isDataViewChanged() {
        return dataViewChanged;
    }

    public boolean isEditModeChanged() {
        return editModeChanged;
    }

    public boolean isDirtyChanged() {
        return dirtyChanged;
    }

    public boolean isFolderChanged() {
        return folderChanged;
    }

    public boolean isSelectionChanged() {
        return selectionChanged;
    }
    
    
}
