package unity.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import unity.engine.Tuple;

class CacheTest {
	/** Reads an entry on the event thread, where the timer removes entries. */
	static CacheEntry get(Cache c, String key) throws Exception {
		AtomicReference<CacheEntry> e = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> e.set(c.get(key)));
		return e.get();
	}

	@Test
	void entryIsReturnedUntilTimerDropsItAfterExpiry() throws Exception {
		Cache c = new Cache(10000, 200);
		ArrayList<Tuple> tuples = new ArrayList<>();
		tuples.add(new Tuple());
		c.add("q", null, tuples);
		assertEquals(tuples, get(c, "q").getTuples());
		Thread.sleep(2500);
		assertNull(get(c, "q"));
	}

	@Test
	void clearEntryAndClearRemoveEntries() throws Exception {
		Cache c = new Cache(10000, 60000);
		c.add("a", null, new ArrayList<>());
		c.add("b", null, new ArrayList<>());
		c.clearEntry("a");
		assertNull(get(c, "a"));
		assertNotNull(get(c, "b"));
		c.clear();
		assertNull(get(c, "b"));
	}
}
