/*
 * Replacement for the T store guide's request-parameter helper, which no registry serves: it
 * joins the pairs, in the order put, as key=value with '&' between them.
 */
package com.skplanet.dev.guide.helper;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamsBuilder {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public ParamsBuilder put(String key, String value) {
		params.put(key, value);
		return this;
	}

	public String build() {
		StringBuilder built = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (built.length() > 0) {
				built.append('&');
			}
			built.append(param.getKey()).append('=').append(param.getValue());
		}
		return built.toString();
	}
}
