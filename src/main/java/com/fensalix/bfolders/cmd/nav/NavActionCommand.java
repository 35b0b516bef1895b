/*
 * Queues a NavQueryOperation, which goes back in navigation or restarts the app.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.xwork.AbstractNotifier;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class NavActionCommand extends AbstractNotifier {
    @Override
    public void execute(ValueHolder context) throws ActionException {
        app.enqueue(new NavQueryOperation(app), null);
    }
}
