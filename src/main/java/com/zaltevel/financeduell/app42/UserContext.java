/*
 * Holds the current user's session in mutable static fields, starting empty and unauthorized.
 */
package com.zaltevel.financeduell.app42;

public class UserContext {
	public static String myPicUrl = "";
	public static String myDisplayName = "";
	public static String myUserName = "";
	public static String myPassword = "";
	public static boolean authorized = false;
	public static String accessToken = "";
}
