/*
 * Menu command that, after confirmation, asks the controller for a save location for a CSV export
 * and proposes a file named after the controller's timestamp.
 */
package com.fensalix.bfolders.cmd;

import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.xwork.AbstractNotifier;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class ExportDataCommand extends AbstractNotifier {

    @Override
    public void execute(ValueHolder context) throws ActionException {
        controller.showConfirmDialog(
                CMsg.lookup("exportDataHandler.exportDataDialog.title"),
                CMsg.lookup("exportDataHandler.exportDataDialog.message"),
                new ObjectConsumer() {
                    @Override
                    public void accept(Object yes)  {
                        String fileName = controller.getTimestamp() + ".csv";
                        // Offers only the *.csv filter and names the operation by its class name
                        // instead of creating it here.
                        controller.saveFilesTo(new String[]{"*.csv"}, fileName, ExportDataOperation.class.getName());
                    }
                }, null);

    }

}
