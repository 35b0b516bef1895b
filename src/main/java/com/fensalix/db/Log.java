package com.fensalix.db;

/**
 * Static log facade that forwards messages to a provider.
 */
public class Log {

    /**
     * Implementations receive every message forwarded by the static methods below.
     */
    public interface IProvider {

        /**
         * debug event notification.
         * @param msg debug message
         */
        public void debug(String msg);
        
        /**
         * error event notification.
         * @param msg error message
         * @param exc caught exception
         */
        public void error(String msg, Throwable exc);
        
        /**
         * info event notification.
         * @param msg info message
         */
        public void info(String msg);
        
        /**
         * warning event notification.
         * @param msg warning message
         */
        public void warning(String msg);
    }

    /**
     * Null until setProvider is called; while null, all messages are dropped.
     */
    private static IProvider provider;

    /**
     * debug event notification.
     * @param msg debug message
     */
    public static void debug(String msg) {
        // Copied into a local so that a setProvider(null) between the check and the call cannot
        // cause a NullPointerException.
        IProvider current = provider;
        if (current != null) {
            current.debug(msg);
        }
    }

    /**
     * error event notification.
     * @param msg error message
     * @param exc caught exception
     */
    public static void error(String msg, Throwable exc) {
        IProvider current = provider;
        if (current != null) {
            current.error(msg, exc);
        }
    }

    /**
     * @return the provider instance used to log. W/O provider, incoming messages are ignored.
     */
    public static IProvider getProvider() { return provider; }

    /**
     * Info event notification.
     * @param msg info message
     */
    public static void info(String msg) {
        IProvider current = provider;
        if (current != null) {
            current.info(msg);
        }
    }

    /**
     * @param provider new provider to handle logging. W/O provider, incoming messages are ignored.
     */
    public static void setProvider(IProvider provider) { Log.provider = provider; }

    /**
     * warning event notification.
     * @param msg warning message
     */
    public static void warning(String msg) {
        IProvider current = provider;
        if (current != null) {
            current.warning(msg);
        }
    }
}
