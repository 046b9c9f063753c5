/*
 * A LinearLayout that passes a level value on to its background drawable, so that a level-aware
 * background can change its look. The initial level comes from the first LevelButton styleable
 * attribute at construction, with 0 as the default. The attribute read is skipped in the layout
 * editor.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mitavik.mobile.bcr.R;

public class LevelLinearLayout extends LinearLayout {
	public LevelLinearLayout(Context context) {
		this(context, null);
	}

	public LevelLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (!isInEditMode()) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LevelButton, 0, android.R.style.Widget);
			
			int levelValue = ta.getInt(0, 0);
			setLevel(levelValue);
			
			ta.recycle();
		}
	}
	
	public void setLevel(int level) {
		Drawable drawable = getBackground();
		if (drawable != null) {
			drawable.setLevel(level);
		}
	}
	
	public int getLevel() {
		Drawable drawable = getBackground();
		// With no background, setLevel does nothing and getLevel reads back 0, so a level set
		// before a background exists is lost.
		return drawable != null ? drawable.getLevel() : 0;
	}
}
