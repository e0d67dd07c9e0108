package unity.cache;

import java.util.ArrayList;

import unity.engine.Tuple;

public class CacheEntry {

    private String key;
	
    /**
     * Absolute time in milliseconds, compared with System.currentTimeMillis by the cache's expiry
     * check.
     */
    private long expiryTime;
	
    private Object query;
	
    private ArrayList<Tuple> tuples;

    // row number of the first cached tuple
    private int startTupleNum;

    // row number of the last cached tuple
    private int lastTupleNum;

    public CacheEntry(String key, long expiryTime) {
        this.key = key;
        this.expiryTime = expiryTime;
    }
	
    /**
     * Copies the source's rows firstRow to lastRow (list index = row number minus the source's
     * startTupleNum), stopping at the source list's end, and numbers the copy's rows firstRow to
     * lastRow. Tuples are shared. A lastRow below firstRow - 1 makes the capacity negative and
     * throws IllegalArgumentException.
     */
    public CacheEntry(CacheEntry entry, int firstRow, int lastRow) {
        this.key = entry.key;
        this.expiryTime = entry.expiryTime;
        this.query = entry.query;
        this.startTupleNum = firstRow;
        this.lastTupleNum = lastRow;
        tuples = new ArrayList<Tuple>(lastRow - firstRow + 1);
        for(int i = (firstRow-entry.startTupleNum); i < entry.tuples.size() && i <= lastRow-entry.startTupleNum; i++) {
            tuples.add(entry.tuples.get(i));
        }
    }
	
    /**
     * The new list lets the copy be resized without touching the source, but the Tuple objects are
     * shared.
     */
    public CacheEntry(CacheEntry entry) {
        this.key = entry.key;
        this.expiryTime = entry.expiryTime;
        this.startTupleNum = entry.startTupleNum;
        this.lastTupleNum = entry.lastTupleNum;
        this.query = entry.query;
        tuples = new ArrayList<Tuple>(entry.tuples.size());
        tuples.addAll(entry.tuples);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }
	
    public Object getQuery() {
        return query;
    }
	
    public void setQuery(Object query) {
        this.query = query;
    }
	
    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Tuple> getTuples() {
        return tuples;
    }
	
    public void setTuples(ArrayList<Tuple> tuples) {
        this.tuples = tuples;
    }
	
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(1000);
        buf.append("Key: "+key);
        buf.append(" Query: "+query);
        buf.append(" Tuple count: "+ tuples.size() +" Start row: "+startTupleNum+" Last row: "+lastTupleNum);
        buf.append(" Tuples: ");
        for(int i=0;i < tuples.size(); i++) {
            buf.append( tuples.get(i).toString() );
        }
        return buf.toString();
    }

    public int getStartTupleNum() {
        return startTupleNum;
    }

    public void setStartTupleNum(int startTupleNum) {
        this.startTupleNum = startTupleNum;
    }

    public int getLastTupleNum() {
        return lastTupleNum;
    }

    public void setLastTupleNum(int lastTupleNum) {
        this.lastTupleNum = lastTupleNum;
    }

}
