/*
 * Listens to one ViewPager at a time, builds one tab per adapter page, and keeps position and the
 * selected tab in step with the pager. setViewPager must come after the pager has its adapter,
 * because the tabs are built only there; a later adapter change does not rebuild them.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.mitavik.mobile.bcr.cardholder.TabsAdapter;

/**
 * The card screen's tab strip: one header per page of a ViewPager whose adapter is a
 * {@link TabsAdapter} (the adapter makes the header views). A tap on a header shows its page; the
 * header of the page shown is selected.
 */
public class ScrollingTabsView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * The scroll view's only child; every tab lives in it.
     */
    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private int position;

    public ScrollingTabsView(Context context) {
        this(context, null);
    }

    public ScrollingTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager stops its page changes from moving this strip's
        // selection.
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        // Read before the tabs are built, so initTabs selects the pager's current page.
        position = pager.getCurrentItem();
        initTabs();
    }

    /**
     * The page whose tab is selected.
     */
    public int getPosition() {
        return position;
    }

    private void initTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter, or one that is not a TabsAdapter, the strip stays empty.
        if (!(adapter instanceof TabsAdapter)) {
            return;
        }
        TabsAdapter tabsAdapter = (TabsAdapter) adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The click listener needs a final copy of the loop index.
            final int page = i;
            View tab = tabsAdapter.getView(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        selectTab(position);
    }

    private void selectTab(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // At most one tab ends up selected; a position past the last tab selects none.
            tabsContainer.getChildAt(i).setSelected(i == selected);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Taps on a tab and swipes both arrive here, so the stored position always follows the
        // pager.
        this.position = position;
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
