/*
 * Operation that tracks a checked flag fed by the controller's status holder, alongside the
 * enabled flag inherited from NavigationAwareOperation. The constructor binds an observer for the
 * "checked" property under the filter from createNavigationFilter. dispose removes that binding
 * before the parent's cleanup.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.OperationBinding;
import com.fensalix.xwork.Callback;
import com.fensalix.xwork.ChangeObserver;
import com.fensalix.xwork.ItemStateSource;
import com.fensalix.xwork.PropertyEvent;

public abstract class CheckedOperation extends NavigationAwareOperation implements ItemStateSource {
    
    private static final String CHECKED_KEY = "checked";

    private boolean checked;
    
    private String label;
    
    private OperationBinding checkedListener;
    
    public CheckedOperation(String label){
        this.label = label;
        BaseController app = BaseController.getInstance();
        // createNavigationFilter is called during construction, before subclass fields are
        // initialised, so overrides must not rely on them.
        checkedListener = app.getStatusHolder().addBinding(createNavigationFilter(), new ChangeObserver(){
            @Override
            public void onChange(PropertyEvent event) {
                if(CHECKED_KEY.equals(event.getName())){
                    boolean checked = (Boolean)event.getValue();
                    // Only a real change updates the field and notifies the controller with this
                    // operation and its label. A repeated value does nothing.
                    if(CheckedOperation.this.checked != checked){
                        CheckedOperation.this.checked = checked;
                        CheckedOperation.this.controller.onValueChanged(CheckedOperation.this, CheckedOperation.this.label);
                    }
                }
            }
        }, CHECKED_KEY);
    }
    
    @Override
    public void dispose(){
        BaseController.getInstance().getStatusHolder().removeBinding(checkedListener);
        super.dispose();
    }

    @Override
    public void addStateListener(Callback callback) {
        // Reports the current checked value once through the callback's setEnabled; the callback
        // is not stored.
        callback.setEnabled(checked);
    }
    
    protected abstract OperationDescriptor createNavigationFilter();

}
