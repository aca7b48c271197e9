/*
 * Holds a name, a value and a type string through plain getters and setters with no checks; all
 * three start null.
 */
package com.prilalix.qdpayplugin.model;

public class NameValue {

	private String name;
	private String value;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
