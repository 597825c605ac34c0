/*
 * Checks MessageClient against the ServiceStub server with three accounts, started once for the
 * class: messages sent to carol are read per sender and then all at once, and refused sends and
 * receives report false or null.
 */
package org.gartevo.vinca.console.client.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ServiceStub;

public class MessageClientTest {
	private static HttpServer server;
	private static String strURL;

	@BeforeClass
	public static void startService() throws Exception {
		server = ServiceStub.start(0, "alice:secret", "bob:pw", "carol:cc");
		strURL = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopService() {
		server.stop(0);
	}

	@Test
	public void sendsAndReceives() {
		MessageClient alice = new MessageClient(strURL, "alice", "secret");
		MessageClient bob = new MessageClient(strURL, "bob", "pw");
		MessageClient carol = new MessageClient(strURL, "carol", "cc");
		assertTrue(alice.sendMessage("hi", "carol"));
		assertTrue(bob.sendMessage("lunch at 12:30", "carol"));
		assertTrue(alice.sendMessage("a+b=c & bye", "carol"));
		assertTrue(bob.sendMessage("ok", "carol"));
		// Carol's inbox holds four messages; only alice's two come back, in send order, and the
		// stub removes them, so the next call gets an empty list.
		assertEquals(Arrays.asList("hi", "a+b=c & bye"), carol.receiveMessage("alice"));
		assertEquals(Collections.emptyList(), carol.receiveMessage("alice"));
		// Only bob's two messages remain, grouped under his name.
		assertEquals(Collections.singletonMap("bob", Arrays.asList("lunch at 12:30", "ok")), carol.receiveAllMessage());
	}

	@Test
	public void refusedSends() {
		// nobody is not an account, so the stub answers 404 and the send gives false.
		assertFalse(new MessageClient(strURL, "alice", "secret").sendMessage("hi", "nobody"));
		MessageClient client = new MessageClient(strURL, "alice", "wrong");
		assertFalse(client.sendMessage("hi", "bob"));
		// With a wrong passwd the stub answers 401 and the client gives null, not an empty list or
		// map.
		assertNull(client.receiveMessage("bob"));
		assertNull(client.receiveAllMessage());
	}
}
