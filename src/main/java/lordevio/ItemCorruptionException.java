/*
 * Checked exception type for a corrupted item, with or without a wrapped cause.
 */
package lordevio;

import com.fensalix.db.exceptions.DataCorruptionException;

public class ItemCorruptionException extends DataCorruptionException {

    public ItemCorruptionException() {
    }

    public ItemCorruptionException(Throwable t) {
        super(t);
    }
}
