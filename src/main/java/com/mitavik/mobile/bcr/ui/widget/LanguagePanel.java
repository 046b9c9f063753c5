/*
 * A LinearLayout that shows one icon per recognition language. setLangauges discards all current
 * children, then adds one wrap-content ImageView for each set element, in the set's iteration
 * order. Each icon's drawable is looked up through LanguageUtils.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitavik.mobile.bcr.utils.LanguageUtils;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.Set;

public class LanguagePanel extends LinearLayout {
	public LanguagePanel(Context context) {
		this(context, null);
	}
	
	public LanguagePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLangauges(Set<RecognitionLanguage> languages) {
		// Because the old icons are cleared first, repeated calls replace the icons instead of
		// adding to them, and an empty set leaves the panel empty.
		removeAllViews();

		Context context = getContext();
		for (RecognitionLanguage language : languages) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			imageView.setImageResource(LanguageUtils.getLanguageDrawableId(language));
			
			addView(imageView);
		}
	}
}
