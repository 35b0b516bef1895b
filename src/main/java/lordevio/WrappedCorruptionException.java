/*
 * Checked corruption exception type that always carries a wrapped cause.
 */
package lordevio;

import com.fensalix.db.exceptions.DataCorruptionException;

public class WrappedCorruptionException extends DataCorruptionException {
    public WrappedCorruptionException(Throwable t) {
        super(t);
    }
}
