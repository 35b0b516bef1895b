package lordevio;

import com.fensalix.db.exceptions.DataCorruptionException;

/**
 * A system property of a node (its primary type or mixin list) is missing or unreadable.
 */
public class PropertyAccessException extends DataCorruptionException {

    public PropertyAccessException(Throwable t) {
        super(t);
    }
}
