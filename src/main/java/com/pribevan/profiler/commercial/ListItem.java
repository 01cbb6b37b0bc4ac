/*
 * Holds an id, display text and optional icon for one list row, plus a checked flag that starts
 * false and is the only field changed after construction; the no-argument constructor gives id -1
 * with no text or icon.
 */
package com.pribevan.profiler.commercial;

import android.graphics.drawable.Drawable;

public class ListItem {
	private int id=-1;
	private String text;
	private Drawable icon;
	private boolean checked;

	public ListItem() {
		this(-1, null, null);
	}

	public ListItem(int id, String text) {
		this(id, text, null);
	}

	public ListItem(int id, String text, Drawable icon) {
		this.text = text;
		this.icon = icon;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
