/*
 * Feeds a ViewPager with fragment pages, one per added tab, and gives a tab strip an image button
 * for each page. It installs itself as the pager's adapter when built, so the pager starts empty,
 * and each addTab call appends a page and notifies the pager.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.mitavik.mobile.bcr.R;

import java.util.ArrayList;
import java.util.List;

public class ScrollingPagerAdapter extends FragmentStatePagerAdapter implements TabsAdapter 
{ 
	public static final class TabInfo 
	{
	     private final Class<?> clss;
	     private final Bundle args;
	     /**
	      * Passed to getDrawable, so it holds a drawable resource id that is shown as the tab's
	      * image.
	      */
	     private final int _titleResource;

	     public TabInfo(Class<?> _class, Bundle _args, int title) 
	     {
	         clss = _class;
	         args = _args;
	         _titleResource = title;
	     }
	}

    private final List<TabInfo> _tabs = new ArrayList<TabInfo>();
    private final Context _context;
    private final ViewPager _viewPager;

    public ScrollingPagerAdapter(Activity activity, ViewPager pager) 
    {
    	super(activity.getFragmentManager());
        _context = activity;
        _viewPager = pager;
        _tabs.clear();
        
        initialize(activity);
    }
    
    private void initialize(Activity activity)
    {
        _viewPager.setAdapter(this);
    }

    public void addTab(Class<?> clss, Bundle args, int title) 
    {
       TabInfo info = new TabInfo(clss, args, title);
       _tabs.add(info);
       notifyDataSetChanged();
    }

    @Override
    public int getCount() 
    {
        return _tabs.size();
    }

    @Override
    public Fragment getItem(int position) 
    {
        TabInfo info = _tabs.get(position);
        // Builds a new fragment from the stored class name and arguments on each call; the state
        // pager adapter decides when to call it.
        return Fragment.instantiate(_context, info.clss.getName(), info.args);
    }

	@Override
	public View getView(int position) 
	{
		ImageButton result = (ImageButton)((LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.scrolling_pager_tab, null);
		// A position past the last tab gets a button with no image.
		if (position < getCount())
		{
			result.setImageDrawable(_context.getResources().getDrawable(_tabs.get(position)._titleResource));
		}
		return result;
	}
}
