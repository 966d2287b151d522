/*
 * Declares only an empty main method, so running it does nothing.
 */
package com.selnorio.client.model;

public class Snippet {

	
	public static void main(String [] args) {
	}
	
}
