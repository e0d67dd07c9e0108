package com.pelvelin.sourcebuilder;

import java.util.ArrayList;


public class ExtractStatus {
	public ExtractStatus() {
	}

	public void addMessage(String m) {
		
	}

	public void setTotalTables(int n) {
		
	}

	public void setProcessedTables(int n) {
		
	}

	public ArrayList<String> getMessages() {
		return null;
	}

	public int getTotalTables() {
		return 0;
	}

	public int getProcessedTables() {
		return 0;
	}
}
