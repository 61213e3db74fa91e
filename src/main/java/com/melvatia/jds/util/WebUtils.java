package com.melvatia.jds.util;

/**
 * Helpers for the HTML that the server sends.
 */
public class WebUtils {

	/**
	 * Lets the summary's pictures shrink to the screen's width.
	 */
	public static String imageFitScreenWidth(String html) {
		return "<html><head><style>img{max-width:100%;height:auto;}</style></head><body>"
				+ (html == null ? "" : html) + "</body></html>";
	}
}
