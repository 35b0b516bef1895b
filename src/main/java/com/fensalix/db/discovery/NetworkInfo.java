/*
 * Groups a machine's IPv4 addresses into three lists. equals compares each list element by element
 * in order. clone fills fresh lists, so adding to or removing from the clone's lists leaves this
 * object's lists unchanged. The two predicates report whether the local list or the connected list
 * is non-empty.
 */
package com.fensalix.db.discovery;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;

public final class NetworkInfo {

    public List<Inet4Address> allAddresses = new ArrayList<Inet4Address>(5);
    public List<Inet4Address> connectedAddresses = new ArrayList<Inet4Address>(3);
    public List<Inet4Address> localAddresses = new ArrayList<Inet4Address>(3);

    @Override
    public boolean equals(Object o) {
        NetworkInfo rhs = (NetworkInfo)o;
        if (!allAddresses.equals(rhs.allAddresses)) {
            return false;
        }
        if (!connectedAddresses.equals(rhs.connectedAddresses)) {
            return false;
        }
        if (!localAddresses.equals(rhs.localAddresses)) {
            return false;
        }
        return true;
    }

    /**
     * True when at least one address is in localAddresses; addresses in connectedAddresses alone
     * do not count.
     */
    public boolean isThereDiscovery() {
        return localAddresses.size() > 0;
    }

    public boolean isThereNetworkConnectivity() {
        return connectedAddresses.size() > 0;
    }

    @Override
    public NetworkInfo clone() {
        NetworkInfo clone = new NetworkInfo();
        clone.allAddresses.addAll(allAddresses);
        clone.localAddresses.addAll(localAddresses);
        clone.connectedAddresses.addAll(connectedAddresses);
        return clone;
    }
}
