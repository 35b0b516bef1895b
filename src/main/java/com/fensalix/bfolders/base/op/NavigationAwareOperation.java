/*
 * Notifier base whose enabled state follows the "enabled" property published by the controller's
 * status holder. The constructor registers an observer under the filter from createFilter, and
 * dispose removes it before the parent dispose.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.OperationBinding;
import com.fensalix.xwork.AbstractNotifier;
import com.fensalix.xwork.ChangeObserver;
import com.fensalix.xwork.PropertyEvent;

public abstract class NavigationAwareOperation extends AbstractNotifier {
    
    private static final String ENABLED_KEY = "enabled";
    
    private OperationBinding enabledListener;
    
    public NavigationAwareOperation(){
        BaseController app = BaseController.getInstance();
        // createFilter is called from this constructor, before subclass fields are initialised, so
        // overrides must not depend on them.
        enabledListener = app.getStatusHolder().addBinding(createFilter(), new ChangeObserver(){
            @Override
            public void onChange(PropertyEvent event) {
                if(ENABLED_KEY.equals(event.getName())){
                    // The value is cast and unboxed to boolean, so a null or non-Boolean value for
                    // this key throws.
                    setEnabled((Boolean)event.getValue());
                }
            }
        }, ENABLED_KEY);

    }
    
    /**
     * Does nothing; the enabled state changes only through the binding.
     */
    @Override
    public void refresh() {
    }
    
    @Override
    public void dispose(){
        BaseController app = BaseController.getInstance();
        app.getStatusHolder().removeBinding(enabledListener);
        super.dispose();
    }

    protected abstract OperationDescriptor createFilter();
    
    
}
