/*
 * Holds one shared float constant, the ratio used for course images.
 */
package com.melvatia.jds.util;

public class ConstantsUtils {
	public static final float COURSE_IMAGE_RATIO = 1.78f;
}
