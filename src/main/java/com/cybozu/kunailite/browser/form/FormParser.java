package com.cybozu.kunailite.browser.form;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the parameters of a comment form link (kunai://...?PostURL=...&RedirectURL=...).
 */
public class FormParser {

	/**
	 * The name=value pairs after the '?'; the post and redirect addresses are URL-decoded.
	 */
	public static Map parse(String formData) {
		Map<String, String> params = new HashMap<String, String>();
		if (formData == null) {
			return params;
		}
		String[] parts = formData.split("\\?", 2);
		String query = parts.length > 1 ? parts[1] : parts[0];
		for (String pair : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				String value = nameValue[1];
				if ("PostURL".equals(nameValue[0]) || "RedirectURL".equals(nameValue[0])) {
					value = URLDecoder.decode(value);
				}
				params.put(nameValue[0], value);
			}
		}
		return params;
	}
}
