/*
 * Describes a peer database in one of three forms, chosen by the factory used: found on the
 * network (address and port), found on disk (host holds the folder URI), or preset (host string
 * and port). equals picks its identity fields from the form, getDetails and toString render the
 * peer, and registered peers persist name, host and port through the Data stream pair. Fields a
 * factory does not set keep their Java defaults; for example, a disk peer has port 0 and a null
 * address.
 */
package com.fensalix.db.discovery;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

public final class PeerInfo {
    public String name;
    public String host;
    public int port;
    public boolean isDiscovered;
    public String syncClientMessage;
    public SyncState syncClientState;

    public boolean isOnFileSystem;
    public InetAddress address;
    public String sku;
    public int interopVersion;

    private PeerInfo() {
    }

    public static PeerInfo createDiscovered(String name, InetAddress address, int port, String sku, int interopVersion) {
        PeerInfo peerInfo = new PeerInfo();
        peerInfo.name = name;
        peerInfo.address = address;
        peerInfo.host = address.getHostAddress();
        peerInfo.port = port;
        peerInfo.isDiscovered = true;
        peerInfo.isOnFileSystem = false;
        peerInfo.sku = sku;
        peerInfo.interopVersion = interopVersion;
        return peerInfo;
    }

    public static PeerInfo createDiscoveredOnFileSystem(String name, String onDiskDbLocation, int interopVersion) {
        PeerInfo peerInfo = new PeerInfo();
        peerInfo.name = name;
        peerInfo.host = onDiskDbLocation;
        peerInfo.isDiscovered = true;
        peerInfo.isOnFileSystem = true;
        peerInfo.interopVersion = interopVersion;
        return peerInfo;
    }

    public static PeerInfo createPreset(String name, String host, int port) {
        PeerInfo peerInfo = new PeerInfo();
        peerInfo.name = name;
        peerInfo.host = host;
        peerInfo.port = port;
        peerInfo.isDiscovered = false;
        peerInfo.isOnFileSystem = false;
        return peerInfo;
    }

    /**
     * Reads name, host and port in exactly the order serializeRegistered writes them; the result
     * is neither discovered nor on disk.
     */
    public static PeerInfo deserializRegistered(DataInputStream dis) throws IOException {
        PeerInfo peerInfo = new PeerInfo();
        peerInfo.isDiscovered = false;
        peerInfo.name = dis.readUTF();
        peerInfo.host = dis.readUTF();
        peerInfo.port = dis.readInt();
        return peerInfo;
    }

    @Override
    public boolean equals(Object o) {
        PeerInfo rhs = (PeerInfo)o;
        if (this.isDiscovered != rhs.isDiscovered) {
            return false;
        }
        if (this.isOnFileSystem != rhs.isOnFileSystem) {
            return false;
        }
        // Disk peers match on host alone, discovered peers on address and port, and preset peers
        // on host and port. The name must match in every case, while sku, interopVersion and the
        // sync fields are never compared.
        if (this.isOnFileSystem) {
            // if both are on file system, compare only the host property
            if (!this.host.equals(rhs.host))
                return false;
        }
        else {
            // if not on file system, compare the address (or the host property if not discovered) and the port
            if (this.isDiscovered) {
                if (!this.address.equals(rhs.address))
                    return false;
            }
            else {
                if (!this.host.equals(rhs.host))
                    return false;
            }
            if (this.port != rhs.port)
                return false;
        }
        // peer info should have the same names
        if (!this.name.equals(rhs.name))
            return false;

        return true;
    }

    public String getDetails() {
        if (isOnFileSystem)
            return "";

        StringBuilder sb = new StringBuilder();
        if (isDiscovered)
            sb.append(address.getHostAddress());
        else
            sb.append(host);
        // For example, a preset peer with host desk and port 7000 gives desk:7000; toString puts
        // the name in front with no separator.
        sb.append(":").append(port);
        return sb.toString();
    }

    public void serializeRegistered(DataOutputStream dos) throws IOException {
        dos.writeUTF(name);
        dos.writeUTF(host);
        dos.writeInt(port);
    }

    public String toString() {
        return name + getDetails();
    }
}
