package unity.mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * A dialect description for one database product, read from the dialect data (dialects.properties).
 */
public class Database {
	private final int id;
	private final HashMap<String, String> items = new HashMap<String, String>();
	private final Properties properties = new Properties();

	/**
	 * Reads the items of the entry with this id; each supported key k becomes item "key.k" = 1, each unsupported one 2.
	 */
	Database(int id, Properties data) {
		this.id = id;
		// The trailing dot keeps id 10 from picking up the keys of id 1000.
		String prefix = id + ".";
		for (String key : data.stringPropertyNames()) {
			if (!key.startsWith(prefix))
				continue;
			String item = key.substring(prefix.length());
			// Keys under property. go into the Properties object with the prefix removed; every
			// other key stays an item.
			if (item.startsWith("property."))
				properties.setProperty(item.substring("property.".length()), data.getProperty(key));
			else
				items.put(item, data.getProperty(key));
		}
		for (String k : list("supported"))
			items.put("key." + k, "1");
		// Unsupported is applied after supported, so a key named in both lists ends up as 2.
		for (String k : list("unsupported"))
			items.put("key." + k, "2");
	}

	/** Returns the upper-case values of a comma separated item, empty when the item is absent. */
	ArrayList<String> list(String item) {
		ArrayList<String> values = new ArrayList<String>();
		if (items.containsKey(item))
			for (String v : items.get(item).split(","))
				values.add(v.trim().toUpperCase());
		return values;
	}

	/** Returns an item of this dialect (e.g. "text.#AS#", "fn.CONCATENATE", "key.#XOR#"), or null. */
	String get(String item) {
		return items.get(item);
	}

	/** Returns the dialect id. */
	public int getDatabaseId() {
		return id;
	}

	/** Returns the dialect's product name. */
	public String getProductName() {
		return items.get("name");
	}

	/** Returns the database properties of the dialect, e.g. string_escape_backslash. */
	public Properties getProperties() {
		return properties;
	}

	/** Returns true when the schema is one of the product's system schemas (case-insensitive); false for null. */
	public boolean isSystemSchema(String s) {
		// The list is split again on every call.
		return s != null && list("schemas").contains(s.toUpperCase());
	}
}
