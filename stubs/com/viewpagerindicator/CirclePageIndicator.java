/*
 * Stand-in for com.viewpagerindicator.CirclePageIndicator, the page-indicator View of the
 * ViewPagerIndicator library (no registry serves it). It draws one circle per page of a support
 * ViewPager in a row: the current page's circle is filled and the others are outlined. It listens
 * for page changes and redraws. Colours and sizes are fixed; there are no XML attributes.
 * Caller: com.mitavik.mobile.bcr.cardholder.ContactCardActivity (setViewPager, called again each
 * time it sets a new adapter), found by the id view_pager_indicator in its layout.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int COLOR = 0xFF757575;
    private static final float RADIUS_DP = 3.5f;
    private static final float GAP_DP = 6f;
    private static final float STROKE_DP = 1f;

    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlined = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        radius = RADIUS_DP * density;
        gap = GAP_DP * density;
        filled.setStyle(Paint.Style.FILL);
        filled.setColor(COLOR);
        outlined.setStyle(Paint.Style.STROKE);
        outlined.setStrokeWidth(STROKE_DP * density);
        outlined.setColor(COLOR);
    }

    /**
     * Shows the pages of {@code pager}. May be called again, with the same or another pager (for
     * example after the pager got a new adapter); the indicator then follows only the last one.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        currentPage = 0;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            currentPage = pager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        float row = count == 0 ? 0 : count * 2 * radius + (count - 1) * gap;
        int wantedWidth = (int) Math.ceil(row + outlined.getStrokeWidth()) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(2 * radius + outlined.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float row = count * 2 * radius + (count - 1) * gap;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft() + (innerWidth - row) / 2f;
        float cy = getPaddingTop() + innerHeight / 2f;
        int current = Math.max(0, Math.min(currentPage, count - 1));
        for (int i = 0; i < count; i++) {
            float cx = left + radius + i * (2 * radius + gap);
            canvas.drawCircle(cx, cy, radius, i == current ? filled : outlined);
        }
    }
}
