package com.fensalix.db;

import javax.net.ssl.KeyManager;

/**
 * Gives the key managers the sync server's TLS socket uses.
 */
public interface IKeyManagerProvider {

	KeyManager[] getKeyManagers();
}
