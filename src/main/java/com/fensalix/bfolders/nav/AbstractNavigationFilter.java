/*
 * Base for operation descriptors that always mark their menu entry enabled and decide
 * applicability by passing the status node, a navigation state, to the subclass's accepts check.
 */
package com.fensalix.bfolders.nav;

import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;

public abstract class AbstractNavigationFilter implements OperationDescriptor {

    @Override
    public void fillInfo(OperationMenuInfo info) {
        info.enabled = true;
    }
    
    @Override
    public boolean evaluate(OperationStatus status) {
        return accepts(status.node);
    }
    
    public abstract boolean accepts(NavigationState state);

}
