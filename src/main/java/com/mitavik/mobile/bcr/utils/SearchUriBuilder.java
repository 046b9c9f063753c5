/*
 * Fills a URL format string resource with encoded arguments and parses the result; buildSocialUri
 * passes LinkedIn separate first and second name parts and every other network one joined name.
 */
package com.mitavik.mobile.bcr.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.mitavik.mobile.bcr.enums.SocialNetwork;

public class SearchUriBuilder {
	public static final Uri createUri(Context context, int uriFormatId, String ... args)
	{
		// Each argument is escaped with Uri.encode before formatting, so "Ann Lee" becomes
		// "Ann%20Lee" and reserved characters cannot split the URL.
		Object[] encodedArgs=new Object[args.length];
		for (int i=0; i<args.length;++i)
		{
			encodedArgs[i]=Uri.encode(args[i]);
		}
		return Uri.parse(context.getString(uriFormatId, encodedArgs));
	}

	public static Uri buildSocialUri(Context context, SocialNetwork socialNetwork, Pair<String, String> name) {
		Uri uri;
		if(socialNetwork==SocialNetwork.LINKED_IN)
		{
			uri=createUri(context, socialNetwork.UrlResourceId, 
					name.first==null ? "" : name.first, 
							name.second==null ? "" : name.second);
		}
		else
		{
			String fullName = makeFullName(name);
			uri=createUri(context, socialNetwork.UrlResourceId, fullName);
		}
		return uri;
	}

	private static String makeFullName(Pair<String, String> name) {
		String fullName = StringUtils.joinStrings(" ", name.first, name.second);
		if (fullName == null) {
			fullName = "";
		}
		return fullName;
	}
}
