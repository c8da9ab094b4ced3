/*
 * Holds the update mode values and a global switch that starts enabled.
 */
package com.lanmero.appupdate;

public class Constants {
	public enum UpdateMode {
		FLEXIBLE, IMMEDIATE
	}
	public static boolean enabled = true;
}
