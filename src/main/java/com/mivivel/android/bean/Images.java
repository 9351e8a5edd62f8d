/*
 * Holds three string lists, Medium, Large and Small, for serialization; setters keep the caller's
 * list itself, so later edits show through the getters, and unset lists stay null.
 */
package com.mivivel.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Images implements Serializable {
	private ArrayList<String> Medium;
	private ArrayList<String> Large;
	private ArrayList<String> Small;
	public void setMedium(ArrayList<String> medium) {
		Medium = medium;
	}
	public void setLarge(ArrayList<String> large) {
		Large = large;
	}
	public void setSmall(ArrayList<String> small) {
		Small = small;
	}
	public ArrayList<String> getMedium() {
		return Medium;
	}
	public ArrayList<String> getLarge() {
		return Large;
	}
	public ArrayList<String> getSmall() {
		return Small;
	}
}
