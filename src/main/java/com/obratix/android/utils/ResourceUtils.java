/*
 * Resolves resource ids by name at runtime in the calling context's own package, one method per
 * resource type, so code can reach resources without compiled R constants. Every method returns 0
 * when the context is null or getIdentifier finds no match, and callers must treat 0 as not found.
 */
package com.obratix.android.utils;

import android.content.Context;

public class ResourceUtils {
	
	public static int getLayoutId(Context context, String resName) {
		int id = 0;
		if (context != null) {
			id = context.getResources().getIdentifier(resName, "layout", context.getPackageName());
		}
		return id;
	}
	
	public static int getStringId(Context context, String resName) {
		int id = 0;
		if (context != null) {
			id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
		}
		return id;
	}
	
	public static int getDrawableId(Context context, String resName) {
		int id = 0;
		if (context != null) {
			id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		}
		return id;
	}
	
	public static int getStyleId(Context context, String resName) {
		int id = 0;
		if (context != null) {
			id = context.getResources().getIdentifier(resName, "style", context.getPackageName());
		}
		return id;
	}
	
	public static int getStyleableId(Context context, String resName) {
		int id = 0;
		if (context != null) {
			id = context.getResources().getIdentifier(resName, "styleable", context.getPackageName());
		}
		return id;
	}
	
	/**
	 * Type "id" resolves view ids declared in layouts or id resources.
	 */
	public static int getResourceId(Context context, String resName) {
		int id = 0;
		if (context != null) {
			id = context.getResources().getIdentifier(resName, "id", context.getPackageName());
		}
		return id;
	}
	public static int getColorId(Context context, String resName) {
		int id = 0;
		if (context != null) {
			id = context.getResources().getIdentifier(resName, "color", context.getPackageName());
		}
		return id;
	}
}
