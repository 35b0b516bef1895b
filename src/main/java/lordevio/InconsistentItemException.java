package lordevio;

import com.fensalix.db.exceptions.DataCorruptionException;

/**
 * A child or parent id that a node lists resolves to no stored node.
 */
public class InconsistentItemException extends DataCorruptionException {

    public InconsistentItemException(Throwable t) {
        super(t);
    }
}
