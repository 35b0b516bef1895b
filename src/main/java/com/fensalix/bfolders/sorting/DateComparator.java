/*
 * Sorts items by their "jla:when" date, newest first, with undated items last, reading through the
 * transaction given to the constructor.
 */
package com.fensalix.bfolders.sorting;

import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.Calendar;
import java.util.Comparator;

public class DateComparator implements Comparator<Object> {

    Transaction transaction;

    public DateComparator(Transaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public int compare(Object object1, Object object2) {
        try {
            Calendar calendar1 = transaction.getPropertyAsDate(object1, "jla:when");
            Calendar calendar2 = transaction.getPropertyAsDate(object2, "jla:when");

            // Items without a date sort after dated ones.
            if (calendar1 == null || calendar2 == null) {
                // Both dates null gives 0; only object1 null gives 1, placing it after; only
                // object2 null gives -1.
                return calendar1 == calendar2 ? 0 : (calendar1 == null ? 1 : -1);
            }

            // The arguments are reversed so that later dates come first; a March date sorts before
            // a January one.
            return calendar2.compareTo(calendar1);
        } catch (DataException e) {
            return 0;
        }
    }

}
