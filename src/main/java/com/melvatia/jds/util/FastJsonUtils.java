package com.melvatia.jds.util;

import com.alibaba.fastjson.JSON;

public class FastJsonUtils {
	public static final String TAG = FastJsonUtils.class.getSimpleName();
	/**
	 * Returns null instead of throwing when fastjson cannot parse the text into the class, and
	 * logs both the error and the raw input.
	 */
	public static <T> T getResult(String str, Class<T> clazz) {
		T obj = null;
		try {
			obj = JSON.parseObject(str, clazz);
		} catch (Exception e) {
			Logger.e("FastJSON", e.toString());
			Logger.e("JSONERROR", str);
		}
		return obj;
	}

	public static String getJSONString(Object obj) {
		return JSON.toJSONString(obj);
	}
}
