/*
 * Plain holder for one city's name and code, each filled through its own setter.
 */
package com.fenvatia.goman.setting.ui;

/**
 * 城市: a name and its code, read from assets/city.xml.
 */
public class City {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
