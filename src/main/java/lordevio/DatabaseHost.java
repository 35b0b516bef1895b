package lordevio;

import com.fensalix.db.Database;

/**
 * Gives the sync server the database it serves.
 */
public interface DatabaseHost {

    Database getDatabase();
}
