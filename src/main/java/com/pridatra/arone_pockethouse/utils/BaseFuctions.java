package com.pridatra.arone_pockethouse.utils;

import android.content.Context;

import java.text.ParseException;
import java.util.Date;

/**
 * Shared helpers: server time text and the network check. Server dates are
 * "yyyy-MM-dd HH:mm:ss".
 */
public class BaseFuctions {
	private Context context;

	public BaseFuctions(Context context) {
		this.context = context;
	}

	/**
	 * How long ago createDate was, as N秒前 / N分钟前 / N小时前 / N天前 / N周前 (the same bands as
	 * the message lists). Text that does not parse is returned unchanged ("" for null).
	 */
	public String GetTime(String createDate) {
		Date date = parse(createDate);
		if (date == null) {
			return createDate == null ? "" : createDate;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 0) {
			diff = 0;
		}
		if (diff < 60 * 1000L) {
			return diff / 1000 + "秒前";
		} else if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		} else if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		} else if (diff < 7 * 24 * 60 * 60 * 1000L) {
			return diff / (24 * 60 * 60 * 1000L) + "天前";
		}
		return diff / (7 * 24 * 60 * 60 * 1000L) + "周前";
	}

	/**
	 * Now minus date, in milliseconds: positive once date has passed, negative before it. A null or
	 * unparsable date gives 0, which counts as neither.
	 */
	public long GetTimeDiff(String date) {
		Date d = parse(date);
		if (d == null) {
			return 0;
		}
		return System.currentTimeMillis() - d.getTime();
	}

	/** Whether a network is available; the same check as SysUtils.isNetWork. */
	public boolean isNetWork() {
		return new SysUtils(context).isNetWork();
	}

	private static Date parse(String text) {
		try {
			return DateUtil.ConverToDate(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
