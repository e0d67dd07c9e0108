/*
 * Tests the result cache: an entry is readable until the cache's timer drops it, entries can be
 * removed one at a time or all at once, and an entry can be copied for a sub-range of its row
 * numbers.
 */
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
		// invokeAndWait blocks until the lambda has run on the event thread, and the
		// AtomicReference carries its result back to the test thread.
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

	@Test
	void rowRangeCopyTakesTheSourcesRowsAndTheirNumbers() {
		CacheEntry e = new CacheEntry("q", 0);
		ArrayList<Tuple> rows = new ArrayList<>();
		for (int i = 10; i <= 14; i++) {
			Tuple t = new Tuple();
			t.setValues(new Object[] {i});
			rows.add(t);
		}
		e.setTuples(rows);
		e.setStartTupleNum(10);
		e.setLastTupleNum(14);
		// Rows numbered 10 to 14 sit at list offsets 0 to 4, so the range 11 to 13 is offsets 1 to
		// 3. That is subList(1, 4), whose end index is exclusive.
		CacheEntry copy = new CacheEntry(e, 11, 13);
		assertEquals(rows.subList(1, 4), copy.getTuples());
		assertEquals(11, copy.getStartTupleNum());
		assertEquals(13, copy.getLastTupleNum());
	}
}
