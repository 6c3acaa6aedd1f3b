/*
 * Stand-in for the Taobao TOP Android SDK (com.taobao.top.android.TopParameters):
 * the method name, the fields and the other parameters of one TOP API call.
 */
package com.taobao.top.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次TOP接口调用的参数。
 */
public class TopParameters {

	private String method;
	private List<String> fields = new ArrayList<String>();
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	/** 返回字段，发送时以逗号相连 */
	public void addFields(String... fields) {
		for (String field : fields) {
			this.fields.add(field);
		}
	}

	public List<String> getFields() {
		return fields;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public Map<String, String> getParams() {
		return params;
	}
}
