/*
 * Returns the host of a URL and, as a side effect, sets SdkConfig's config version: 0 for the
 * scheme "http" and 1 for any other scheme. The host may be null for a URL without one.
 */
package com.obratix.android.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.SdkConfig;

public class UriHostUtils {

	public static String getHost(String URL)
	{
		if(TextUtils.isEmpty(URL))
			return "";
		Uri uri = Uri.parse(URL);
		if (uri == null)
			return "";
		
		try{
			// The comparison is case-sensitive, so "HTTP" selects version 1.
			if(TextUtils.equals("http", uri.getScheme()))
				SdkConfig.getInstance().setConfigVersion(0);
			else
				SdkConfig.getInstance().setConfigVersion(1);
		}catch(Throwable e){
			
		}
		
		return uri.getHost();
	}
}
