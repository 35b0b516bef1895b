/*
 * Holds the settings of network discovery: four fields describing the advertised service, plus the
 * UDP port and the probe targets. getServiceDescription writes the four advertised fields as
 * newline-separated key=value lines, and fromServiceDescription parses such text back, so both
 * must use the same KEY_ constants; discoveryPort and probeTargets never enter the text. equals
 * and hashCode cover all six fields, which lets NetworkDiscoveryService skip a restart when it is
 * given equal settings, and clone gives it copies to store and hand out.
 */
package com.fensalix.db.discovery;

import java.net.Inet4Address;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import lordevio.NetworkDiscoveryThread;

public final class DiscoveryServiceParameters implements Cloneable {

    /**
     * These four fields are the only ones carried in the service description text; an object
     * parsed from that text gets the default discoveryPort and null probeTargets.
     */
    public String advertiseServiceName;
    public String advertisePlatform;
    public int advertiseInteropVersion;
    public int advertiseServicePort;

    /** UDP port discovery listens on and sends its probes to; every peer uses the same one. */
    public int discoveryPort = NetworkDiscoveryThread.DEFAULT_PORT;

    /**
     * Addresses the probes go to. Null sends them to the /24 neighbours of each site-local address
     * of this machine.
     */
    public List<Inet4Address> probeTargets;

    /**
     * Keys of the service description; the writer and the parser share them, so renaming one
     * changes the text format that peers see.
     */
    private static final String KEY_NAME = "Name";
    private static final String KEY_INTEROP_VERSION = "InteropVer";
    private static final String KEY_PORT = "Port";
    private static final String KEY_PLATFORM = "Platform";

    public DiscoveryServiceParameters() {
    }

    /**
     * Each line is split on '=' and kept only when it yields exactly two parts, so a line whose
     * value contains '=' or is empty is dropped. Example:
     * "Name=Desk\nInteropVer=3\nPort=8080\nPlatform=X\n" gives name Desk, version 3, port 8080 and
     * platform X. A missing or non-numeric InteropVer or Port makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static DiscoveryServiceParameters fromServiceDescription(String serviceDescription) {
        // read properties from service description content
        String[] lines = serviceDescription.split("\n");

        Properties properties = new Properties();
        for (String line : lines) {
            String[] keyValuePair = line.split("=");
            if (keyValuePair.length == 2) {
                properties.put(keyValuePair[0], keyValuePair[1]);
            }
        }

        DiscoveryServiceParameters discoveryParams = new DiscoveryServiceParameters();

        discoveryParams.advertiseServiceName = properties.getProperty(KEY_NAME);
        discoveryParams.advertisePlatform = properties.getProperty(KEY_PLATFORM);
        discoveryParams.advertiseInteropVersion = Integer.valueOf(properties.getProperty(KEY_INTEROP_VERSION));
        discoveryParams.advertiseServicePort = Integer.valueOf(properties.getProperty(KEY_PORT));

        return discoveryParams;
    }

    @Override
    public boolean equals(Object rhs) {
        // Expects this object's name and platform to be non-null.
        if (!(rhs instanceof DiscoveryServiceParameters)) {
            return false;
        }
        DiscoveryServiceParameters rhsObj = (DiscoveryServiceParameters)rhs;
        if (this.advertiseServicePort != rhsObj.advertiseServicePort) {
            return false;
        }
        if (!this.advertiseServiceName.equals(rhsObj.advertiseServiceName)) {
            return false;
        }
        if (!this.advertisePlatform.equals(rhsObj.advertisePlatform)) {
            return false;
        }
        if (this.advertiseInteropVersion != rhsObj.advertiseInteropVersion) {
            return false;
        }
        if (this.discoveryPort != rhsObj.discoveryPort) {
            return false;
        }
        // probeTargets may be null on either side; two nulls are equal, and otherwise List.equals
        // compares the elements in order.
        if (this.probeTargets == null ? rhsObj.probeTargets != null : !this.probeTargets.equals(rhsObj.probeTargets)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects get equal hash codes.
        return Objects.hash(advertiseServiceName, advertisePlatform, advertiseInteropVersion,
                advertiseServicePort, discoveryPort, probeTargets);
    }

    public String getServiceDescription() {
        StringBuffer buf = new StringBuffer();
        buf.append(KEY_NAME).append("=").append(advertiseServiceName).append("\n");
        buf.append(KEY_INTEROP_VERSION).append("=").append(advertiseInteropVersion).append("\n");
        buf.append(KEY_PORT).append("=").append(advertiseServicePort).append("\n");
        buf.append(KEY_PLATFORM).append("=").append(advertisePlatform).append("\n");
        return buf.toString();
    }

    @Override
    public DiscoveryServiceParameters clone() {
        // Note: this works without additional cloning of members
        // because they are immutable objects
        try {
            DiscoveryServiceParameters clonedObj = (DiscoveryServiceParameters)super.clone();
            return clonedObj;
        }
        catch (CloneNotSupportedException ex) {
            // should not get here
            throw new Error(ex);
        }
    }
}
