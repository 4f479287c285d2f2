package com.gardefen.voicechange.activity;

import android.graphics.drawable.Drawable;

/**
 * One entry of MoreListActivity's menu: its text and its icon.
 */
public class Item {
	private final String name;
	private final Drawable image;

	public Item(String name, Drawable image) {
		this.name = name;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public Drawable get() {
		return image;
	}
}
