/*
 * Immutable pair set once in the constructor: a label string and an int image value, with no
 * setters.
 */
package com.selnorio.client.ui.im.model;

/**
 * One entry of the chat's extra tools grid: its label and icon.
 */
public class Toolmodel {

	private String name;
	private int image;

	public Toolmodel(String name, int image) {
		this.name = name;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public int getImage() {
		return image;
	}

}
