/*
 * Builds a tappable row by inflating a layout into this LinearLayout and filling its label, icon
 * and link from XML attributes. A tap parses the stored link and passes it to UriUtils.openUri.
 * The public setters change the icon, label or link after construction.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;

import com.mitavik.mobile.bcr.utils.UriUtils;

import unnamed.Styleables;

/**
 * Row with an icon and a label that opens a link when tapped. Label, icon and link come from the
 * AppsWidget styleable at indices 0, 1 and 2.
 */
public class AppsWidget extends LinearLayout {
    private final ImageView iconView;
    private final TextView labelView;

    public AppsWidget(Context context) {
        this(context, null);
    }

    public AppsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout with this view as its parent, so the two child lookups below find
        // views inside this row.
        inflate(context, R.layout.lib_about_apps_widget, this);
        iconView = (ImageView) findViewById(R.id.appsImageView);
        labelView = (TextView) findViewById(R.id.appsTextView);

        if (labelView != null || iconView != null) {
            Resources resources = context.getResources();
            labelView.setTextColor(resources.getColor(R.color.text));

            TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.Attrs.AppsWidget, 0, 0);
            labelView.setText(typedArray.getString(0));
            // When the icon attribute is absent, the fixed drawable resource is shown instead.
            iconView.setImageResource(typedArray.getResourceId(1, R.drawable.abs__ab_bottom_solid_dark_holo));
            setLink(typedArray.getString(2));
            // Recycled only after all three values are read, because the array must not be used
            // after recycling.
            typedArray.recycle();
        }
    }

    public void setIcon(int resource) {
        iconView.setImageResource(resource);
    }

    public void setLabel(int resource) {
        labelView.setText(resource);
    }

    /**
     * Each call replaces the row's click listener, and the url is captured at call time. A null
     * url leaves a listener that returns without opening anything.
     */
    public void setLink(final String url) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url == null) {
                    return;
                }
                Uri uri = Uri.parse(url);
                UriUtils.openUri(AppsWidget.this.getContext(), uri);
            }
        });
    }
}
