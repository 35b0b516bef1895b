/*
 * Base for navigation commands whose menu label comes from a status binding. The constructor
 * registers a binding on the controller's status holder for the subclass's createEnablement
 * descriptor. Changes to the "label" property make the controller notify listeners about this
 * command. dispose must run to remove that binding.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.OperationBinding;
import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.xwork.Callback;
import com.fensalix.xwork.ChangeObserver;
import com.fensalix.xwork.ItemStateSource;
import com.fensalix.xwork.PropertyEvent;

public abstract class LabeledNavCommand extends NavigationAwareOperation
        implements ItemStateSource {

    private static final String labelKey = "label";

    protected String labelText = CMsg.lookup("cmd.defaultAction.label.default");
    protected OperationBinding labelBinding;

    public LabeledNavCommand() {
        super();
        // createEnablement is abstract and is called from this constructor, so subclass
        // implementations run before subclass fields are initialized and must not depend on them.
        labelBinding = BaseController.getInstance().getStatusHolder().addBinding(
                createEnablement(), new ChangeObserver() {
                    @Override
                    public void onChange(PropertyEvent evt) {
                        // Only events for the "label" property trigger a notification; other
                        // property changes are ignored.
                        if (labelKey.equals(evt.getName())) {
                            BaseController
                                    .getInstance()
                                    .onValueChanged(
                                            LabeledNavCommand.this,
                                            "com.fensalix.bfolders.default");
                        }
                    }
                }, labelKey);
    }

    protected abstract OperationDescriptor createEnablement();

    @Override
    public void dispose() {
        // Removed before super.dispose so the status holder stops notifying a disposed command.
        BaseController.getInstance().getStatusHolder().removeBinding(labelBinding);
        super.dispose();
    }

    @Override
    public void addStateListener(Callback callback) {
        // Pushes the current label to the callback immediately rather than storing the callback.
        callback.setLabel(labelText);
    }

}
