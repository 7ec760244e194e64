/*
 * Tests the shared CacheUtils instance: named caches of key/value pairs, separate marks, and a
 * mark-guarded get that reloads through a callback. All tests share one instance, so each test
 * uses its own cache and mark names to keep out of the others' way.
 */
package cn.gartevo.starnet.cater.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CacheUtilsTest {

	private CacheUtils cache = CacheUtils.getInstance();

	@Test
	public void putGetRemoveClear() {
		cache.put("c1", "a", "1");
		cache.put("c1", "b", "2");
		assertEquals("1", cache.get("c1", "a"));
		assertNull(cache.get("c1", "x"));
		cache.remove("c1", "a");
		assertNull(cache.get("c1", "a"));
		assertEquals("2", cache.get("c1", "b"));
		cache.removeAll("c1");
		assertNull(cache.get("c1", "b"));
		cache.clear("c1");
		assertNull(cache.get("c1"));
	}

	@Test
	public void mark() {
		cache.setMark("m", "v1");
		assertEquals("v1", cache.getMark("m"));
		assertNull(cache.getMark("other"));
	}

	@Test
	public void getLoadsWhenMarkChanges() {
		final List<String> seen = new ArrayList<String>();
		// The loader records each value it is handed. It returns that value when it is non-null,
		// otherwise "loaded" plus the number of calls so far.
		CacheCallBack<String> load = new CacheCallBack<String>() {
			public String returnResult(String t) {
				seen.add(t);
				return t == null ? "loaded" + seen.size() : t;
			}
		};
		assertEquals("loaded1", cache.get("c2", "k", "mk", "v1", load));
		// The mark is still v1, so the loader is handed the cached "loaded1" and returns it
		// unchanged.
		assertEquals("loaded1", cache.get("c2", "k", "mk", "v1", load));
		cache.put("c2", "other", "o");
		// Changing the mark from v1 to v2 empties all of c2. The loader gets null on this third
		// call and returns "loaded3", and "other" is gone too.
		assertEquals("loaded3", cache.get("c2", "k", "mk", "v2", load));
		assertNull(cache.get("c2", "other"));
		cache.remove("c2", "k");
		assertEquals("loaded4", cache.get("c2", "k", "mk", "v2", load));
		assertEquals("loaded4", cache.get("c2", "k"));
		// The loader saw a non-null value only on the second call, when the mark had not changed.
		assertEquals(Arrays.asList(null, "loaded1", null, null), seen);
	}
}
