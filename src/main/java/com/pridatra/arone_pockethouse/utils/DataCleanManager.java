package com.pridatra.arone_pockethouse.utils;

import java.math.BigDecimal;

/**
 * Formats the size of the app's cached files for the settings screen.
 */
public class DataCleanManager {

	/** size in bytes as text: "0KB" under a kilobyte, else KB, MB, GB or TB with two decimals. */
	public static String getFormatSize(double size) {
		double kilo = size / 1024;
		if (kilo < 1) {
			return "0KB";
		}
		double mega = kilo / 1024;
		if (mega < 1) {
			return round(kilo) + "KB";
		}
		double giga = mega / 1024;
		if (giga < 1) {
			return round(mega) + "MB";
		}
		double tera = giga / 1024;
		if (tera < 1) {
			return round(giga) + "GB";
		}
		return round(tera) + "TB";
	}

	private static String round(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
