/*
 * Pairs a tag string with a token string in two public fields.
 */
package com.mivivel.android.push.cloud;

public class TagTokenPair {
	public String tag;
	public String token;

	public TagTokenPair(String tag, String token) {
		this.tag = tag;
		this.token = token;
	}
}
