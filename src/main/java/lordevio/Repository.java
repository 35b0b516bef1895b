package lordevio;

import com.fensalix.db.exceptions.ItemNotFoundException;
import com.fensalix.db.exceptions.StorageException;

public interface Repository {

    /**
     * Gets name of repository.
     * @return repository name
     * @throws StorageException on any storage exception
     */
    String getName() throws StorageException;

    /**
     * Flush item changes.
     * @throws StorageException on any storage exception
     * @throws com.fensalix.db.exceptions.UnsupportedOperationException if flush is not supported
     */
    void flush() throws StorageException, com.fensalix.db.exceptions.UnsupportedOperationException;

    NodeImpl getItem() throws ItemNotFoundException, StorageException;

}
