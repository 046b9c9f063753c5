/*
 * Icon indicator whose labels, modes and icon drawables come from the FlashIndicator styleable
 * attributes in the view's XML, and whose mode popup is right-aligned under the view.
 */
package com.mitavik.mobile.bcr.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.mitavik.mobile.bcr.R;

public class FlashIndicator extends IconIndicator
{
	public FlashIndicator(Context context)
	{
		this(context, null);
	}

	public FlashIndicator(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public FlashIndicator(Context context, AttributeSet attrs, int style)
	{
		super(context, attrs, style);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.FlashIndicator, style, 0);

		// Attribute indexes: labels, modes, icons
		CharSequence[] labels = typedArray.getTextArray(0);
		CharSequence[] modes = typedArray.getTextArray(1);
		// The icons attribute names an array resource whose entries loadIcons resolves to
		// drawables. typedArray is recycled only after all three reads.
		int iconsResId = typedArray.getResourceId(2, 0);
		Drawable[] icons = loadIcons(context.getResources(), iconsResId);

		typedArray.recycle();

		setLabelsModesAndIcons(labels, modes, icons);
	}

	@Override
	protected PopupAlignMode getPopupAlignMode()
	{
		return PopupAlignMode.RIGHT;
	}

}
