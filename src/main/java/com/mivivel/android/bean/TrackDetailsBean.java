package com.mivivel.android.bean;

/**
 * One logistics stage: the drawable shown once it is reached (open), the one shown before
 * (close), and its title.
 */
public class TrackDetailsBean {
	/**
	 * open and close are drawable resource ids; this bean is built in code, not parsed.
	 */
	private int open;
	private int close;
	private String title;

	public TrackDetailsBean(int open, int close, String title) {
		this.open = open;
		this.close = close;
		this.title = title;
	}

	public int getOpen() {
		return open;
	}
	public int getClose() {
		return close;
	}
	public String getTitle() {
		return title;
	}
}
