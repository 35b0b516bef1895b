/*
 * Navigation-aware operation whose filter accepts a navigation state only when one is present and
 * it is in edit mode.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;

public abstract class NonEmptySelectionOperation extends NavigationAwareOperation {
    
    @Override
    protected OperationDescriptor createFilter(){
        return new AbstractNavigationFilter() {
            @Override
            public boolean accepts(NavigationState status) {
                // A null state is rejected before isEditMode is called.
                return status != null && status.isEditMode();
            }
        };
    }
    
}
