/*
 * Exercises both clients against a running service whose base URL is the first argument, printing
 * each result: a two-entry map is stored under k1, read back and removed, then alice sends bob two
 * messages and bob fetches alice's messages and then all of his.
 */
import java.util.HashMap;

import org.gartevo.vinca.console.client.cache.CacheClient;
import org.gartevo.vinca.console.client.message.MessageClient;

// Usage: java -cp "target/classes:target/dependency/*" example/Example.java http://127.0.0.1:8080
public class Example {
	public static void main(String[] args) {
		CacheClient cache = new CacheClient(args[0], "alice", "secret");
		HashMap<String, Object> value = new HashMap<String, Object>();
		value.put("greeting", "hello");
		value.put("count", 2);
		System.out.println("setData: " + cache.setData("k1", value));
		System.out.println("getData: " + cache.getData("k1"));
		System.out.println("removeData: " + cache.removeData("k1"));

		// Both message clients use the same URL, each with its own name and passwd.
		MessageClient alice = new MessageClient(args[0], "alice", "secret");
		MessageClient bob = new MessageClient(args[0], "bob", "pw");
		System.out.println("sendMessage: " + alice.sendMessage("hello bob", "bob"));
		System.out.println("sendMessage: " + alice.sendMessage("see you at 12:30", "bob"));
		System.out.println("receiveMessage: " + bob.receiveMessage("alice"));
		System.out.println("receiveAllMessage: " + bob.receiveAllMessage());
	}
}
