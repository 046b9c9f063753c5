/*
 * Gives a tab strip the view to show at each position.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.view.View;

public interface TabsAdapter 
{
	public abstract View getView(int position);
}
