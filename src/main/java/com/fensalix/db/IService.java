package com.fensalix.db;

import java.io.IOException;

/**
 * A service that can be configured, started, stopped and shut down
 */
public interface IService<P> {
	
	void addServiceListener(ServiceListener serviceListener);

	/**
	 * P is the parameter type; Database exposes its sync server as IService<SyncServerParams>.
	 */
	P getParams();

	/** @return whether service is started */
	boolean isStarted();
	
	void removeServiceListener(ServiceListener serviceListener);
	
	void setParams(P params) throws IOException;
	
	/** shuts the service down */
	void shutdown();
	
	void start() throws IOException;
	
	/** stops service */
	void stop();
	
}
