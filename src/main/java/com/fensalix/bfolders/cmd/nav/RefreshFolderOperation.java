/*
 * Queues a NavReloadTask built on the controller; when the command is enabled is left to the
 * inherited base class.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.base.op.NonEmptySelectionOperation;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class RefreshFolderOperation extends NonEmptySelectionOperation {

	@Override
	public void execute(ValueHolder context) throws ActionException {
		controller.enqueue(new NavReloadTask(controller), null);
	}
	

}
