/*
 * Shared callback through which fragments report a long-pressed value and its MIME type.
 */
package com.mitavik.mobile.bcr.cardholder.fragments;

public interface FragmentLongClickListener {
	public void OnLongClick(String mimeType, String data);
}
