package com.fensalix.bfolders.imp.csv;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.imp.DataFormatException;
import com.fensalix.bfolders.imp.dsv.DsvImporter;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.ValueFormatException;

import java.nio.charset.Charset;
import java.util.List;

public class BfoldersCsvImporter extends DsvImporter
{
    private static final String contactsLabel = "Contacts:";
    private static final String creditCardsLabel = "Credit cards:";
    private static final String loginsLabel = "Logins:";
    private static final String bookmarksLabel = "Bookmarks:";
    private static final String notesLabel = "Notes:";
    private static final String cardsLabel = "Cards:";

    String sectionName;
    boolean inSection;

    /**
     * Input is always decoded as UTF-8 and split by CsvRecordParser; only the date format is
     * chosen by the caller.
     */
    public BfoldersCsvImporter(DateFormats dateFormat) {
        super(Charset.forName("UTF-8"), dateFormat, new CsvRecordParser());
    }

    @Override
    protected void importRecord(Object root, List<String> record, Transaction txn) throws DataFormatException {
    }

    private void checkRow(Object item, List<String> row, int firstColumn, int lastColumn) throws ValueFormatException {
    }

}
