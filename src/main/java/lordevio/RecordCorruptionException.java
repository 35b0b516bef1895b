/*
 * Checked exception type for a corrupted record; readBlob throws it when a blob record is missing
 * or malformed.
 */
package lordevio;

import com.fensalix.db.exceptions.DataCorruptionException;

public class RecordCorruptionException extends DataCorruptionException {
    public RecordCorruptionException() {
    }

    public RecordCorruptionException(Throwable t) {
        super(t);
    }
}
