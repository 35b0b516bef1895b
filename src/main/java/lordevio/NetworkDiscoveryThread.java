/*
 * Runs UDP peer discovery on its own thread, started by the constructor, over one socket bound
 * with address reuse to a single port. That port is also the destination of every datagram sent.
 * probe() moves a small state machine from IDLE to REQUESTING and waits on this object's monitor.
 * The loop then rescans local IPv4 addresses, sends one-byte probes to the given targets or to
 * hosts near each local address, and stays in REAPING for about a second while replies arrive.
 * This instance answers any probe with its service name, and replies from non-local addresses
 * become PeerInfo entries.
 */
package lordevio;

import com.fensalix.db.Log;
import com.fensalix.db.discovery.DiscoveryServiceParameters;
import com.fensalix.db.discovery.NetworkInfo;
import com.fensalix.db.discovery.PeerInfo;
import com.fensalix.db.discovery.ProbeResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Network Discovery implementation.
 */
public class NetworkDiscoveryThread extends Thread {

    /**
     * Maximum size of a packet used by discovery service.
     */
    public static final int MAX_PACKET_SIZE = 512;

    /**
     * How long REAPING lasts before the thread returns to IDLE and wakes probe().
     */
    static final long STATE_TIMEOUT_MS = 1000L;

    /**
     * The first byte of every datagram. Both tags are below 0x80, so a signed readByte result
     * compares equal to them directly.
     */
    static final int MSG_PROBE = (int) 0x37;
    static final int MSG_RESPONSE = (int) 0x42;

    /**
     * Also the destination port of every outgoing datagram, so only peers listening on this same
     * port are reached.
     */
    private int port = DEFAULT_PORT;

    /**
     * Discovery's UDP port unless DiscoveryServiceParameters.discoveryPort says otherwise.
     */
    public static final int DEFAULT_PORT = 0x1F87;
    /**
     * The receive timeout bounds each loop pass, so a probe request or a stop is noticed within
     * about 200 ms plus the work already in progress.
     */
    private static final int SOCKET_TIMEOUT_MS = 200;


    /**
     * Private and never changed in this class, so every sweep of a subnet also probes its .255
     * address.
     */
    private static boolean broadcastProbe = true;

    /**
     * Number of hosts probed on each side of a local address
     */
    private static final int HOST_RANGE = 25;

    /**
     * shutdown() waits this long in 750 ms slices; probe() uses the same total in 250 ms slices.
     */
    private static final int STOP_TIMEOUT_MS = 3000;

    /**
     * Read and written only under this object's monitor, by updateState on the thread and by
     * probe() on callers.
     */
    private DiscoveryState state = DiscoveryState.IDLE;
    /**
     * Set when REAPING begins, right after the probes are sent.
     */
    private long stateTimeMillis;
    private DatagramSocket socket;

    /**
     * Guarded by this object's monitor. It is filled by handlePeerResponse, cleared when a request
     * starts, and cleared again after probe() copies it.
     */
    private List<PeerInfo> peers = new ArrayList<PeerInfo>(5);

    /**
     * Replaced in one assignment by scanInterfaces. It is null until the first request, and while
     * null every response is ignored.
     */
    private NetworkInfo networkInfo;

    /**
     * This flag and stopped are read and written only inside blocks synchronized on this object.
     */
    private boolean stopRequested;
    private boolean stopped;

    private String serviceName;

    /**
     * Where probes go. Null means the /24 neighbours of every local address (probeLocalSubnets).
     */
    private List<Inet4Address> probeTargets;


    enum DiscoveryState {
        /**
         * Ready to probe
         */
        IDLE,

        /**
         * Probe requested, to be performed by the discovery thread.
         */
        REQUESTING,

        /**
         * Waiting for last peers to reply.
         */
        REAPING
    }

    /**
     * Creates a network discovery service.
     */
    public NetworkDiscoveryThread(String serviceName) throws SocketException {
        // Uses the default port and probes local subnets instead of fixed targets.
        this(serviceName, DEFAULT_PORT, null);
    }

    /**
     * Creates a network discovery service on the given UDP port that sends its probes to the
     * given addresses, or to the local subnets when probeTargets is null.
     */
    public NetworkDiscoveryThread(String serviceName, int port, List<Inet4Address> probeTargets) throws SocketException {
        super("Network Discovery thread");

        this.serviceName = serviceName;
        this.port = port;
        this.probeTargets = probeTargets;
        // Created unbound so address reuse can be enabled before binding to the wildcard address
        // on the port.
        socket = new DatagramSocket(null);
        try {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
            socket.setSoTimeout(SOCKET_TIMEOUT_MS);
        } catch (SocketException e) {
            // On a failed setup the socket is closed and the thread is never started.
            socket.close();
            throw e;
        }

        // The loop starts listening as soon as construction succeeds; calling start() again would
        // throw IllegalThreadStateException.
        start();
    }

    private void handlePeerResponse(DatagramPacket packet, DataInputStream in) throws IOException {

        // without network info we are not online
        if (networkInfo == null) {
            return;
        }

        InetAddress peerAddress = packet.getAddress();

        // ignore responses coming from our own addresses
        if (networkInfo.allAddresses.contains(peerAddress)) {
            return;
        }

        // The rest of the datagram is one writeUTF string, as sendAnnouncement writes it. It is
        // parsed into the advertised name, port, platform and interop version.
        DiscoveryServiceParameters result = DiscoveryServiceParameters.fromServiceDescription(in.readUTF());
        PeerInfo description = PeerInfo.createDiscovered(result.advertiseServiceName, peerAddress, result.advertiseServicePort, result.advertisePlatform, result.advertiseInteropVersion);

        synchronized (this) {
            // A repeated reply that equals an existing PeerInfo is kept only once.
            if (!peers.contains(description)){
                peers.add(description);
            }
        }
    }

    /**
     * Called once per loop pass; between passes the loop can block in receive for up to the socket
     * timeout.
     */
    private synchronized void updateState() {

        switch (state) {
            case IDLE:
                break;

            // The scan and all sends run while holding the monitor, so a waiting probe() caller
            // cannot resume until every probe is out.
            case REQUESTING:
                // -- clear peer list
                peers.clear();

                // -- scan interfaces
                scanInterfaces();

                // -- perform probe
                probeLocalSubnets();

                // The one-second window is measured from when the last probe was sent, not from
                // the request.
                state = DiscoveryState.REAPING;
                stateTimeMillis = System.currentTimeMillis();
                break;

            case REAPING:
                // Checked only when the loop comes round, so REAPING lasts at least 1000 ms and up
                // to roughly 200 ms more, plus packet handling.
                if (System.currentTimeMillis() > stateTimeMillis + STATE_TIMEOUT_MS) {
                    state = DiscoveryState.IDLE;
                    // Wakes one thread waiting on this monitor, normally the probe() caller.
                    notify();
                }
                break;
            default:
                break;
        }
    }

    private DatagramPacket receivePacket() throws IOException {
        // A fresh buffer for each packet, so a returned packet's bytes are never overwritten by
        // the next receive. Bytes past 512 are dropped by the datagram API.
        byte[] response = new byte[MAX_PACKET_SIZE];
        DatagramPacket packet = new DatagramPacket(response, MAX_PACKET_SIZE);
        packet.setLength(MAX_PACKET_SIZE);
        // Blocks for at most SOCKET_TIMEOUT_MS. A timeout throws SocketTimeoutException, which the
        // loop treats as receiving nothing.
        socket.receive(packet);
        return packet;
    }

    private void scanInterfaces() {
        // -- collect addresses
        NetworkInfo localNetworkInfo = new NetworkInfo();
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                collectAddresses(ni, localNetworkInfo);
            }
        } catch (SocketException e) {
            // ignore, since we'll show up as offline
        }
        // -- the probe targets, when given, are what discovery reaches instead of the subnets
        if (probeTargets != null) {
            // With explicit targets, localAddresses is replaced by them, while allAddresses and
            // connectedAddresses still come from the real interfaces.
            localNetworkInfo.localAddresses.clear();
            localNetworkInfo.localAddresses.addAll(probeTargets);
        }

        // -- update network info
        networkInfo = localNetworkInfo;
    }

    private void probeLocalSubnets() {
        // -- grab starting time
        long start = System.currentTimeMillis();

        // -- probe
        if (probeTargets != null) {
            // Each explicit target gets exactly one probe, with no host-range sweep and no
            // broadcast.
            for (Inet4Address address : probeTargets) {
                sendProbeTo(address);
            }
        } else
        for (Inet4Address address : networkInfo.localAddresses) {
            // With no collected local address, nothing is sent at all.
            probeHostRange(address);
        }

        // -- grab finishing time
        long elapsed = System.currentTimeMillis() - start;
    }

    public void shutdown() {
        // socket becomes null once the loop closes it, so a second shutdown fails here.
        if (socket == null) {
            throw new IllegalStateException("Attempt to terminate an already terminated network discovery thread");
        }

        synchronized (this) {
            stopRequested = true;
            // The interrupt ends the loop's one-minute error back-off early; a blocking receive
            // still ends only at its 200 ms timeout.
            interrupt();

            long start = System.currentTimeMillis();
            do {
                try {
                    // wait releases the monitor so the loop can enter its synchronized check and
                    // set stopped; the loop's notifyAll ends this wait early.
                    this.wait(STOP_TIMEOUT_MS / 4);
                } catch (InterruptedException ignore) {
                }
                // If stopped is still false after 3000 ms, the caller gets IllegalStateException,
                // but stopRequested stays set, so the loop still stops at its next check.
                if (System.currentTimeMillis() - start >= STOP_TIMEOUT_MS) {
                    throw new IllegalStateException("Cannot stop Netowrk Discovery Service");
                }
            } while (!stopped);
        }
    }

    @Override
    public void run() {

        OUTER:
        while (true) {
            try {

                // -- check if we were asked to terminate
                synchronized (this) {
                    if (stopRequested) {
                        // notifyAll comes before stopped = true, but the woken waiter cannot run
                        // until this block exits, so it always sees stopped as true.
                        socket.close();
                        socket = null;
                        notifyAll();
                        stopped = true;
                        break;
                    }
                }

                // -- manage state transitions
                updateState();

                try {
                    // -- receive next packet
                    DatagramPacket packet = receivePacket();

                    // -- try to interpret packet
                    ByteArrayInputStream bytesIn = new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength());
                    // The stream covers only the received bytes, from the packet's offset for its
                    // length, not the whole 512-byte buffer.
                    DataInputStream in = new DataInputStream(bytesIn);
                    try {
                        // Unknown tags are ignored. An empty datagram throws EOFException, which
                        // the IOException handler treats like a timeout.
                        int tag = in.readByte();
                        if (tag == MSG_PROBE) {
                            handleProbe(packet, in);
                        } else if (tag == MSG_RESPONSE) {
                            handlePeerResponse(packet, in);
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // receive timeouts and unreadable packets just restart the loop
                    continue OUTER;
                }

            } catch (Throwable err) {
                // Any other Throwable is logged and the loop backs off for a minute; a probe()
                // call during that time gives up after 3 s with no new peers.
                Log.error("Network discovery thread", err);
                // -- wait for quite a while before we try again
                try {
                    // stopRequested is checked only at the top of the loop, so a stop during this
                    // sleep depends on the interrupt to end it early.
                    Thread.sleep(60 * 1000L);
                } catch (InterruptedException e) {
                    // ignore;
                }
            }
        }
    }

    private void sendProbeTo(Inet4Address address) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream bytesOut = new DataOutputStream(buffer);
            // write(int) emits only the low 8 bits, so the probe is a single byte.
            bytesOut.write(MSG_PROBE);
            bytesOut.flush();
            // A failed send is dropped so that one bad address does not stop the rest of the
            // sweep.
            sendBytes(buffer.toByteArray(), address);
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Replies to every probe, including this host's own. The reply goes to the sender's address on
     * this instance's port, not to the sender's source port.
     */
    private void handleProbe(DatagramPacket packet, DataInputStream in) throws IOException {
        // -- reply to sender privately
        InetAddress senderAddress = packet.getAddress();

        // -- send response directly
        sendAnnouncement(senderAddress);
    }

    private void collectAddresses(NetworkInterface ni, NetworkInfo checkAddresses) throws SocketException {
        List<InterfaceAddress> addrs = ni.getInterfaceAddresses();
        for (InterfaceAddress addr : addrs) {
            InetAddress address = addr.getAddress();
            // Keeps only IPv4 addresses that are neither loopback nor the wildcard address.
            if (!(address instanceof Inet4Address) || address.isLoopbackAddress() || address.isAnyLocalAddress()) {
                continue;
            }
            // allAddresses takes every kept address, even on interfaces that are down;
            // connectedAddresses takes only those whose interface is up.
            checkAddresses.allAddresses.add((Inet4Address) address);
            if (ni.isUp()) {
                checkAddresses.connectedAddresses.add((Inet4Address) address);
            }
            if ((address.getAddress()[0] & 0xFF) == 192 &&
                    (address.getAddress()[1] & 0xFF) == 168) {
                checkAddresses.localAddresses.add((Inet4Address) address);
                continue;
            }
            if ((address.isSiteLocalAddress() && addr.getNetworkPrefixLength() == 24)) {
                checkAddresses.localAddresses.add((Inet4Address) address);
            }
        }

        // -- try subinterfaces
        Enumeration<NetworkInterface> subs = ni.getSubInterfaces();
        while (subs.hasMoreElements()) {
            NetworkInterface sub = subs.nextElement();
            collectAddresses(sub, checkAddresses);
        }

    }

    /**
     * Probe for peers - call before iterating peers.
     *
     * @return network info and peers found by the probe
     */
    public synchronized ProbeResult probe() {
        // A call made while an earlier request is still running only logs a warning and restarts
        // the cycle.
        if (state != DiscoveryState.IDLE) {
            Log.warning("Probing is out of sync with reaping!");
        }
        // Setting REQUESTING hands the work to the discovery thread, which picks it up within one
        // receive timeout.
        state = DiscoveryState.REQUESTING;

        long start = System.currentTimeMillis();
        do {
            try {
                // Waits in 250 ms slices, releasing the monitor so the thread can run updateState;
                // the notify at the end of REAPING cuts a slice short.
                this.wait(STOP_TIMEOUT_MS / 12);
            } catch (InterruptedException ignore) {
            }
            // After 3000 ms the result is taken as it stands, possibly mid-REAPING with only some
            // peers, and state is left unchanged.
            if (System.currentTimeMillis() - start >= STOP_TIMEOUT_MS) {
                Log.warning("Waiting for probe result took too long");
                break;
            }
        } while (state != DiscoveryState.IDLE);
        ProbeResult r = new ProbeResult();
        // A clone of the network info, or an empty NetworkInfo if no scan has happened yet.
        r.networkInfo = networkInfo != null ? networkInfo.clone() : new NetworkInfo();
        r.peers = new ArrayList<PeerInfo>(peers);
        // Replies that arrive after this clear are discarded when the next request clears the list
        // again.
        peers.clear();
        return r;
    }

    /**
     * Probes hosts in given subnet
     *
     * @param address address somewhere in a subnet (usually address local to the machine)
     */
    private void probeHostRange(Inet4Address address) {

        byte[] rawAddress = address.getAddress().clone();
        int start;
        int end;
        // Special case for 192.168.43.x: probe the whole subnet.
        boolean wlan = (rawAddress[0] & 0xFF) == 192 && (rawAddress[1] & 0xFF) == 168 && (rawAddress[2] & 0xFF) == 43;
        int pos = rawAddress[3] & 0xFF;
        if (wlan) {
            start = 0;
            end = 254;
        } else {
            // Otherwise a window of 25 on each side, clamped to 0..254. For example, host .10
            // probes .0 to .35 and host .240 probes .215 to .254, in both cases including the host
            // itself.
            start = pos - HOST_RANGE;
            if (start < 0) start = 0;
            end = pos + HOST_RANGE;
            if (end > 254) end = 254;
        }
        for (int i = start; i <= end; i++) {
            rawAddress[3] = (byte) i;

            try {
                InetAddress theAddress = InetAddress.getByAddress(rawAddress);
                sendProbeTo((Inet4Address) theAddress);
            } catch (UnknownHostException e) {
                // -- should never happen
                throw new Error(e);
            }
        }
        // -- also send to the subnet broadcast address
        if (broadcastProbe) {
            rawAddress[3] = (byte) 0xFF;
            try {
                InetAddress theAddress = InetAddress.getByAddress(rawAddress);
                sendProbeTo((Inet4Address) theAddress);
            } catch (UnknownHostException e) {
                // -- should never happen
                throw new Error(e);
            }
        }
    }

    /**
     * The reply is one tag byte followed by the service name as writeUTF, a 2-byte length plus
     * modified UTF-8, which handlePeerResponse reads back.
     */
    private void sendAnnouncement(InetAddress address) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream bytesOut = new DataOutputStream(buffer);
        try {
            bytesOut.write(MSG_RESPONSE);

            // Since sendBytes refuses anything over 512 bytes, the name must encode to at most 509
            // bytes: 512 minus the tag byte and the 2-byte length.
            bytesOut.writeUTF(serviceName);

            bytesOut.flush();
            sendBytes(buffer.toByteArray(), address);
        } finally {
            bytesOut.close();
        }
    }

    private void sendBytes(byte[] bytes, InetAddress address) throws IOException {
        // An oversized probe is dropped by sendProbeTo. An oversized announcement reaches run()'s
        // IOException handler, and the probing peer gets no reply.
        if (bytes.length > MAX_PACKET_SIZE) {
            throw new IOException("Messeage too long");
        }
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, port);
        socket.send(packet);
    }
}
