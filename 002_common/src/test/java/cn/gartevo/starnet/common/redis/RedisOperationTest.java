package cn.gartevo.starnet.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

public class RedisOperationTest {

	private static RedisOperation redis;

	@BeforeClass
	public static void connect() {
		// IP is static and is set before the config object is built, so the connection uses this
		// address.
		redisconfig.IP = "127.0.0.1";
		redis = new RedisOperation(new redisconfig());
	}

	@Test
	public void stringValues() {
		redis.SetKeyValue("test:s", "1");
		redis.SetKeyValue("test:s", "2");
		assertEquals("2", redis.GetValueByKey("test:s"));
		assertTrue(redis.Exists("test:s"));
		redis.RemoveKey("test:s");
		assertFalse(redis.Exists("test:s"));
		redis.SetKeyValue("test:s", "3");
		redis.RmoveValueByKey("test:s");
		assertNull(redis.GetValueByKey("test:s"));
	}

	@Test
	public void expiry() {
		redis.SetKeyValue("test:e", "v");
		// Redis reports -1 as the TTL of a key with no expiry. After a 100-second expiry is set,
		// the remaining TTL must lie between 1 and 100.
		assertEquals(Long.valueOf(-1), redis.GetExpire("test:e"));
		redis.SetExpire("test:e", 100);
		long ttl = redis.GetExpire("test:e");
		assertTrue(ttl > 0 && ttl <= 100);
	}

	@Test
	public void hashes() {
		// Removing both keys first stops leftovers from earlier runs from affecting the hash
		// checks.
		redis.RemoveKey("test:h");
		redis.RemoveKey("test:n");
		Map<String, String> map = new HashMap<String, String>();
		map.put("a", "1");
		map.put("b", "2");
		redis.SetKeyMap("test:h", map);
		List<String> values = redis.GetMapByKey("test:h");
		// GetMapByKey returns only the hash's values, and in no fixed order, so they are sorted
		// before comparing.
		Collections.sort(values);
		assertEquals(Arrays.asList("1", "2"), values);
		assertTrue(redis.HasKey("test:h"));
		// Storing a null map leaves no key behind.
		redis.SetKeyMap("test:n", null);
		assertFalse(redis.HasKey("test:n"));
	}

	@Test
	public void threadsEachGetTheirOwnReplies() throws Exception {
		List<Future<String>> results = new ArrayList<Future<String>>();
		ExecutorService threads = Executors.newFixedThreadPool(8);
		// Each thread writes and reads back its own key 200 times. On any mismatch the thread
		// returns the value it expected instead of "ok".
		for (int t = 0; t < 8; t++) {
			final String key = "test:t" + t;
			results.add(threads.submit(new Callable<String>() {
				public String call() {
					for (int i = 0; i < 200; i++) {
						redis.SetKeyValue(key, key + i);
						if (!(key + i).equals(redis.GetValueByKey(key))) {
							return key + i;
						}
					}
					return "ok";
				}
			}));
		}
		for (Future<String> result : results) {
			// Future.get also rethrows any exception raised in a thread, so such an error fails
			// the test here too.
			assertEquals("ok", result.get());
		}
		threads.shutdown();
	}
}
