// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk.jni;

import java.io.File;

/** A local file path or a URL (a string with a scheme such as "http://"). */
public class PathOrURL {
	private final String value;

	public PathOrURL(String pathOrUrl) {
		value = pathOrUrl;
	}

	public boolean isURL() {
		return value != null && value.contains("://");
	}

	public String asURL() {
		return isURL() ? value : null;
	}

	public File asPath() {
		return isURL() || value == null ? null : new File(value);
	}

	public String asStringForLogging() {
		return String.valueOf(value);
	}
}
