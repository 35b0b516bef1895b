/*
 * Decides when a "rate the app" operation is offered and, when run, shows RatePromptDialog over
 * the top activity. The filter from createFilter answers inside a transaction. It offers the
 * promotion only if a transaction exists, the "LoveID" preference is still below 1, the current
 * UTC time is past a fixed cutoff, and the replica and item counts fall in range. The dialog's
 * rate and decline buttons set that preference to 1, which switches this filter off from then on.
 */
package com.fensalix.bfolders.android.promo;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.android.MainActivity;
import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.base.op.StatefulOperation;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

import java.util.Calendar;
import java.util.TimeZone;

public class RatePromoOperation extends NavigationAwareOperation {
    static boolean isExpired(RatePromoOperation obj) {
        return obj.isAfterCutoffDate();
    }

    /**
     * Lets the filter call hasEnoughItems; its checked StorageException passes through rethrow
     * unchanged instead of being wrapped.
     */
    static boolean isEligible(RatePromoOperation obj, Transaction transaction) {
        try {
            return obj.hasEnoughItems(transaction);
        } catch (Throwable thrown) {
            // rethrow never returns normally; the leading throw only satisfies the compiler's
            // check that this method returns or throws.
            throw rethrow(thrown);
        }
    }

    private boolean isAfterCutoffDate() {
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        Calendar cutoffDate = Calendar.getInstance(utcTimeZone);
        // Calendar months are zero-based here. set with five arguments leaves seconds and
        // milliseconds at the current time's values, so the cutoff moves by under a minute from
        // call to call.
        cutoffDate.set(2015, 03, 24, 0, 0);
        Calendar current = Calendar.getInstance(utcTimeZone);
        return current.after(cutoffDate);
    }

    private boolean hasEnoughItems(Transaction transaction) throws StorageException {
        int replicaCount = transaction.getKnownReplicaCount();
        int itemCount = transaction.getItemCountEstimate();
        // Needs at least 2 known replicas and 31 to 3000 items inclusive: 2 replicas with 31 or
        // 3000 items pass, while 3001 items or a single replica fail.
        return replicaCount > 1 && itemCount > 30 && !(itemCount > 3000);
    }

    @Override
    public void execute(ValueHolder context) throws ActionException {
        RatePromptDialog dlg = new RatePromptDialog();
        AppController.getInstance().showDialogFragment(
                (MainActivity) AppController.getInstance().getTopActivity(),
                dlg, RatePromptDialog.class.getSimpleName());
    }

    @Override
    protected OperationDescriptor createFilter() {
        return new StatefulOperation() {
            @Override
            public void fillInfo(OperationMenuInfo menuInfo) {
                // always visible
                menuInfo.visible = true;
            }

            @Override
            protected boolean evaluateInTransaction(OperationStatus state, Transaction transaction) throws DataException {
                // no transaction, no promotion
                if(transaction == null)
                    return false;

                // prompt already answered, no promotion
                int loveIt = AppSettings.getInstance().getPreferences().getInt("LoveID", 0);
                // Any value of 1 or more counts as answered; the default 0 leaves the promotion
                // possible.
                if(loveIt >= 1)
                    return false;

                // before the cutoff date, no promotion
                if(!isExpired(RatePromoOperation.this))
                    return false;

                // not enough usage, no promotion
                if(!isEligible(RatePromoOperation.this, transaction))
                    return false;

                return true;
            }
        };
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and the erased cast does no check, so
        // any Throwable, checked or not, leaves here as it is.
        throw (T) thrown;
    }
}
