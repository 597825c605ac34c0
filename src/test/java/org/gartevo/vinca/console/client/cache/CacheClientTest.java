/*
 * Checks CacheClient against the in-memory ServiceStub server, started once for the class and
 * stopped after all tests, so every test shares one cache. Failures of any kind, such as a refused
 * passwd, a missing key or no server, show up as null or false rather than exceptions.
 */
package org.gartevo.vinca.console.client.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ServiceStub;

public class CacheClientTest {
	private static HttpServer server;
	private static String strURL;

	@BeforeClass
	public static void startService() throws Exception {
		// Port 0 lets the stub bind any free port, and the URL is built from the port actually
		// bound; alice is the only account.
		server = ServiceStub.start(0, "alice:secret");
		strURL = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopService() {
		server.stop(0);
	}

	@Test
	public void storesFetchesAndRemoves() {
		CacheClient client = new CacheClient(strURL, "alice", "secret");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", "vinca");
		map.put("count", 3);
		assertTrue(client.setData("k1", map));
		assertEquals(map, client.getData("k1"));
		assertTrue(client.removeData("k1"));
		assertNull(client.getData("k1"));
		// keys and values with characters that a form or URL must encode
		assertTrue(client.setData("a#1", "1+1 & <x>"));
		// The stub reads id from the query, so an unencoded # would end the query at "a", and both
		// keys would share one entry; the next read would then get "two".
		assertTrue(client.setData("a#2", "two"));
		assertEquals("1+1 & <x>", client.getData("a#1"));
	}

	@Test
	public void wrongPasswdIsRefused() {
		assertTrue(new CacheClient(strURL, "alice", "secret").setData("k2", "kept"));
		CacheClient client = new CacheClient(strURL, "alice", "wrong");
		// The stub answers 401 before touching the cache, so k2 still holds "kept", yet the
		// refused read below gives null.
		assertFalse(client.setData("k2", "changed"));
		assertNull(client.getData("k2"));
	}

	@Test
	public void keyNeverSet() {
		CacheClient client = new CacheClient(strURL, "alice", "secret");
		// The stub answers GetData for an unknown id with an empty body and RemoveData with 404,
		// which the client turns into null and false.
		assertNull(client.getData("none"));
		assertFalse(client.removeData("none"));
	}

	@Test
	public void noService() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once leaves a port that very likely has no
		// listener, so connections are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		CacheClient client = new CacheClient("http://127.0.0.1:" + port, "alice", "secret");
		assertNull(client.getData("k1"));
		assertFalse(client.setData("k1", "x"));
	}
}
