/*
 * Writes a CSV export of the data, built by CsvExporter from the sync session, to the chosen file
 * as UTF-8. It then shows the file's path and size in an info message on the UI thread.
 */
package com.fensalix.bfolders.cmd;

import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.csv.CsvExporter;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class ExportDataOperation extends ReadOperation {

    private File file;

    public ExportDataOperation(File file) {
        this.file = file;
    }

    @Override
    protected void doInReadTransaction(Transaction tx, IProgressMonitor monitor) throws Exception {

        try {
            CsvExporter exporter = new CsvExporter(SyncManager.getInstance().getSession());
            String csv = exporter.export(tx);
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos, Charset.forName("UTF-8"));
            try {
                osw.write(csv);
            } finally {
                osw.close();
            }
        } catch (IOException ex) {
            file.delete();
            throw ex;
        }

        // Built after the writer is closed, so file.length() is the size that was written; it is
        // final so the Runnable can capture it.
        final String info = String.format(CMsg.lookup("exportOperation.dataExportInformation"),
                file.getAbsolutePath(), file.length());

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.showInfoMessage(CMsg.lookup("exportOperation.exportData"), info);
            }
        });

    }

}
