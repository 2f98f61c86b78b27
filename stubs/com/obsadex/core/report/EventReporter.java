// Stand-in for the install attribution reporter: keeps each report it is given instead of sending it.
package com.obsadex.core.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventReporter {
	public static final List<EventReporter> sent = Collections.synchronizedList(new ArrayList<EventReporter>());
	public String event;
	public int flag;
	public List<String> packages;

	public EventReporter(Context context) {
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void report(List<String> packages, String extra) {
		this.packages = packages;
		sent.add(this);
	}
}
