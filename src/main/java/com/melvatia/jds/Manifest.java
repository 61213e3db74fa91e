/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.melvatia.jds;

public final class Manifest {
	public static final class permission {  
	        public static final String JPUSH_MESSAGE = "com.melvatia.jds.permission.JPUSH_MESSAGE";  
	}
}
