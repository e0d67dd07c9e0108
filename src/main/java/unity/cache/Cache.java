package unity.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Timer;

import unity.engine.Tuple;
import unity.query.GlobalQuery;

public class Cache {

    // max cache size in bytes
    private int maxSize;

    // current cache size
    private int size;

    // time (in milliseconds) until a cache entry expires
    private int cacheTimeoutMilliSeconds;
	
    // safe for the caller's thread adding entries while the timer's check iterates on the event thread
    private ConcurrentHashMap<String, CacheEntry> entries;

    private javax.swing.Timer timer;

	/**
	 * Constructor
	 * 
	 * @param maxSizeInBytes maximum size of the cache in bytes
	 * @param timeoutInMilliseconds number of milliseconds till a cache entry expires
	 */
    public Cache(int maxSizeInBytes, int timeoutInMilliseconds) {
        maxSize = maxSizeInBytes;
        cacheTimeoutMilliSeconds = timeoutInMilliseconds;
        // initial map capacity
        entries = new ConcurrentHashMap<String, CacheEntry>(100);
        // check the cache every second
        timer = new javax.swing.Timer(1000, new CacheCheck());
        // The Swing timer runs CacheCheck on the event dispatch thread, not on the thread calling
        // add or get.
        timer.start();
    }

    /**
     * Creates a new CacheEntry and adds it to the cache
     * @param key unique cache entry key
     * @param gq the query used to generate these tuples
     * @param tuples a list of tuples to be cached
     * @return the cache entry
     */
    public CacheEntry add(String key, GlobalQuery gq, ArrayList<Tuple> tuples) {
        long addedTime = System.currentTimeMillis();
        // Expiry is fixed here as an absolute clock value: added at 10,000 ms with a 5,000 ms
        // timeout, it expires at 15,000 ms. Later timeout changes don't move stored entries.
        CacheEntry entry = new CacheEntry(key, addedTime + cacheTimeoutMilliSeconds);
        entry.setQuery(gq);
        entry.setTuples(tuples);
        add(entry);
        return entry;
    }
	
    /**
     * Get the timeout value for cache entries.
     * 
     * @return the number of milliseconds until a cache entry expires.
     */
    public int getExpiryTime() {
    	return cacheTimeoutMilliSeconds;
    }
    
    /**
     * Set the timeout value for cache entries.
     * 
     * @param timeInMilliSeconds the number of milliseconds until a cache entry expires.
     */
    public void setExpiryTime(int timeInMilliSeconds) {
    	cacheTimeoutMilliSeconds = timeInMilliSeconds;
    }

    /**
     * Get the maximum cache capacity
     * @return the maximum allowable cache size in bytes
     */
    public int getCapacity() {
        return maxSize;
    }

    /**
     * Sets the maximum cache capacity.
     * @param maxSizeInBytes the maximum size of the cache in bytes
     */
    public void setCapacity(int maxSizeInBytes) {
        maxSize = maxSizeInBytes;
    }

    /**
     * Get the current cache size
     * @return the current cache size
     */
    public int size() {
        return size;
    }

    /**
     * Clear all cache entries
     */
    public void clear() {
        entries.clear();
        size = 0;
    }

    /**
     * Remove a cache entry.
     * @param key key of the entry to remove
     */
    public void clearEntry(String key) {
        // remove the HashMap entry
        entries.remove(key);
    }

    private class CacheCheck implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent evt) {
            // exit if the cache is empty
            if(entries.size() == 0) return;
            // Read once so the whole pass compares against one instant; an entry expiring exactly
            // then survives until the next tick.
            long curTime = System.currentTimeMillis();
            Iterator<Map.Entry<String, CacheEntry>> it = entries.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String, CacheEntry> e = it.next();
                CacheEntry entry = e.getValue();
                // if the current time is after the cache expiry time remove the entry
                if(entry.getExpiryTime() < curTime) {
                    // Removing through the iterator drops the entry the pass is at.
                    it.remove();
                }
            }
        }
    }

    public void add(CacheEntry entry) {
        // An entry with an existing key replaces the old one.
        entries.put(entry.getKey(), entry);
    }

    public CacheEntry get(String key) {
        // Returns null for an unknown or removed key; an entry past its expiry is still returned
        // until the next timer pass drops it.
        return entries.get(key);
    }

}
