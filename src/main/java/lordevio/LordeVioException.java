/*
 * Storage engine failure as a StorageException; the no-argument constructor leaves both message
 * and cause null.
 */
package lordevio;

import com.fensalix.db.exceptions.StorageException;

/**
 * A failure of the storage engine.
 */
public class LordeVioException extends StorageException {

    public LordeVioException() {
    }

    public LordeVioException(String message) {
        super(message);
    }

    public LordeVioException(Throwable t) {
        super(t);
    }
}
