/*
 * Looks up views by their id resource name rather than compiled R.id constants, resolving the name
 * against the activity's own package at runtime.
 */
package com.cyvolio.niux.mobilegame.sdk.util;

import android.app.Activity;
import android.view.View;

public class ViewUtils {
	
	public static View findViewByName(String idName,Activity act){
	    	return act.findViewById(act.getResources().getIdentifier(idName, "id", act.getPackageName()));
	 }
	public static <T extends View> T findViewByNameAs(Class<T> type,String idName,Activity act){
    	// The Class argument only fixes the return type and is never checked, so a wrong class
    	// surfaces as a ClassCastException in the caller.
    	return act.findViewById(act.getResources().getIdentifier(idName, "id", act.getPackageName()));
	}

}
