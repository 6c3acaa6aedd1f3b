/*
 * A callback with one method, manageData, which takes no arguments and returns nothing.
 */
package com.fenvatia.goman.collection.adapter;

public interface LoginListener {
	public void manageData();
}
