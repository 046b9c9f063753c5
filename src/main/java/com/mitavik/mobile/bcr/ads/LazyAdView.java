/*
 * Occupies an ad slot in layouts as an empty Space view; the refresh setter and the static pause,
 * resume and destroy methods accept calls and do nothing.
 */
package com.mitavik.mobile.bcr.ads;

import android.content.Context;
import android.support.v4.widget.Space;
import android.util.AttributeSet;

/**
 * Ad placeholder that shows nothing.
 */
public class LazyAdView extends Space {
	public LazyAdView(Context context) {
		this(context, null);
	}

	public LazyAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LazyAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRefreshInterval(long millis) {

	}

	public static void pauseAds() {

	}

	public static void resumeAds() {

	}

	public static void destroyAds() {

	}

}
