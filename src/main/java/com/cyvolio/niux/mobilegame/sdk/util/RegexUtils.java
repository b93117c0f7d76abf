/*
 * Reports whether a regular expression occurs within a string.
 */
package com.cyvolio.niux.mobilegame.sdk.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
	public static boolean matches(String src,String regex) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(src);
		// find accepts a match anywhere, so "[0-9]" is true for "a1b".
		return matcher.find();
	 }
}
