/*
 * Checks that a discovery probe aimed only at this machine finds the running service's own
 * advertisement with every advertised field intact. It also checks that preset peers written with
 * serializeRegistered read back equal with deserializRegistered.
 */
package com.fensalix.db.discovery;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DiscoveryTest {

	@Test
	public void probeOfThisMachineFindsTheResponder() throws Exception {
		Inet4Address loopback = (Inet4Address) InetAddress.getByName("127.0.0.1");
		// Binding to port 0 and closing the socket yields a free UDP port for the service.
		DatagramSocket free = new DatagramSocket(0, loopback);
		DiscoveryServiceParameters params = new DiscoveryServiceParameters();
		params.discoveryPort = free.getLocalPort();
		free.close();
		// Loopback is the only probe target, so the probe can reach only this service, which is
		// why exactly one peer is expected.
		params.probeTargets = Collections.singletonList(loopback);
		params.advertiseServiceName = "Desk";
		params.advertiseInteropVersion = 4;
		params.advertiseServicePort = 5555;
		params.advertisePlatform = "Android";
		NetworkDiscoveryService service = new NetworkDiscoveryService();
		service.setParams(params);
		service.start();
		// stop runs in finally, even when an assertion fails.
		try {
			ProbeResult result = service.probe();
			assertEquals(1, result.peers.size());
			PeerInfo peer = result.peers.get(0);
			assertEquals("Desk", peer.name);
			assertEquals(loopback, peer.address);
			assertEquals(5555, peer.port);
			assertEquals(4, peer.interopVersion);
			// advertisePlatform comes back as the peer's sku field.
			assertEquals("Android", peer.sku);
		} finally {
			service.stop();
		}
	}

	@Test
	public void savedPeersReadBack() throws Exception {
		// One preset has a numeric address and one a host name.
		List<PeerInfo> peers = Arrays.asList(PeerInfo.createPreset("home", "10.0.0.5", 8000),
				PeerInfo.createPreset("work", "server.example", 9000));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// All peers are written to one stream and read back in the same order; each read must take
		// exactly one record.
		for (PeerInfo peer : peers)
			peer.serializeRegistered(out);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		for (PeerInfo peer : peers)
			assertEquals(peer, PeerInfo.deserializRegistered(in));
	}
}
