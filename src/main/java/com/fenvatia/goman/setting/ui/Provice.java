/*
 * Holds one province's name, its code and its City list. setChild keeps the given list and
 * getChild returns that same list, so callers share it.
 */
package com.fenvatia.goman.setting.ui;

import java.util.List;

/**
 * 省份: a name, its code and its cities, read from assets/city.xml.
 */
public class Provice {

	private String name;
	private String value;
	private List<City> child;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List<City> getChild() {
		return child;
	}

	public void setChild(List<City> child) {
		this.child = child;
	}
}
