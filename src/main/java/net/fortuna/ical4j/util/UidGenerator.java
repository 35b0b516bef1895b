package net.fortuna.ical4j.util;

import java.net.SocketException;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.property.Uid;

/**
 * Generates unique UIDs from a timestamp, a process id and optionally the host name.
 */
public class UidGenerator {

    private final HostInfo hostInfo;

    private final String pid;

    /**
     * This field is static and guarded by the static synchronized method, so timestamps stay
     * distinct across all generators in the process.
     */
    private static long lastMillis;

    /**
     * Constructor that uses details from the host machine to make up the generated
     * UID.
     * @param pid process id
     * @throws SocketException where an error occurs getting host details
     */
    public UidGenerator(final String pid) throws SocketException {
        this(new InetAddressHostInfo(), pid);
    }

    /**
     * Constructor that uses the specified HostInfo strategy for obtaining details
     * of the host for the generated UID.
     * @param hostInfo a strategy for providing the host information for a UID
     */
    public UidGenerator(final HostInfo hostInfo, final String pid) {
        this.hostInfo = hostInfo;
        this.pid = pid;
    }

    /**
     * Get the current timestamp, moved forward by a second if it is less than a
     * second after the previous timestamp.
     * @return a UTC timestamp
     */
    private synchronized static DateTime uniqueTimestamp() {
        // A clock that went backwards is first clamped to the last value, then the value is pushed
        // at least 1000 ms past it. With last = 5000: now 5300 gives 6000, now 4000 gives 6000,
        // now 7200 stays 7200.
        long millis = System.currentTimeMillis();

        if (millis < lastMillis) {
            millis = lastMillis;
        }
        if (millis - lastMillis < 1000) {
            millis += 1000;
        }

        lastMillis = millis;

        DateTime time = new DateTime(millis);
        time.setUtc(true);
        return time;
    }

    /**
     * Generates a new UID from a unique timestamp, the process id and the host name.
     *
     * @return a new UID
     */
    public Uid generateUid() {
        StringBuilder b = new StringBuilder();
        // The UID has the form timestamp-pid, with @host appended only when hostInfo is non-null.
        b.append(uniqueTimestamp()); //using timestamp
        
        b.append('-');
        b.append(pid);
       
        if (hostInfo != null) {
        	b.append('@');
        	b.append(hostInfo.getHostName());
        }
       
        return new Uid(b.toString());
    }
}
