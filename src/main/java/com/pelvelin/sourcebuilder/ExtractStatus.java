package com.pelvelin.sourcebuilder;

import java.util.ArrayList;

/** Progress of an extraction: its messages, and the total and processed table counts. */
public class ExtractStatus {
	private ArrayList<String> messages = new ArrayList<String>();
	private int totalTables;
	private int processedTables;

	/** Creates an empty status. */
	public ExtractStatus() {
	}

	/** Records a message. */
	public void addMessage(String m) {
		messages.add(m);
	}

	/** Sets the number of tables to process. */
	public void setTotalTables(int n) {
		totalTables = n;
	}

	/** Sets the number of tables processed so far. */
	public void setProcessedTables(int n) {
		processedTables = n;
	}

	/** The messages in the order they were recorded. */
	public ArrayList<String> getMessages() {
		// The list itself is returned, not a copy, so changes the caller makes to it show in later
		// reads and in later addMessage calls.
		return messages;
	}

	/** The number of tables to process. */
	public int getTotalTables() {
		return totalTables;
	}

	/** The number of tables processed so far. */
	public int getProcessedTables() {
		return processedTables;
	}
}
