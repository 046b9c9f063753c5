/*
 * ImageView that shows the icon for the current mode and, when clicked, toggles a drop-down popup
 * listing the selectable modes with icon and label. Subclasses supply parallel arrays of labels,
 * modes and icons through setLabelsModesAndIcons, and choose the popup alignment. Picking an item
 * consults the optional OnChangeModeListener, switches the icon if allowed, and closes the popup.
 * An optional supported-modes collection limits which modes the popup lists.
 */
package com.mitavik.mobile.bcr.camera;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitavik.mobile.bcr.log.Logger;

import java.util.Collection;

public abstract class IconIndicator extends ImageView
{
	/**
	 * Parallel arrays: index i of _labels, _modes and _icons describes the same mode.
	 */
	private CharSequence[] _labels;
	private CharSequence[] _modes;
	private Drawable[] _icons;

	/**
	 * Null means every mode is listed; otherwise only the modes contained here appear. It is read
	 * only when the popup is first built.
	 */
	private Collection<String> _supportedModes;

	/**
	 * Built lazily on the first show and reused afterwards, so later changes to modes or supported
	 * modes don't reach an existing popup.
	 */
	private PopupWindow _popup;

	public interface OnChangeModeListener
	{
		/**
		 * Returning false vetoes the change: the icon stays as it is, but the popup still closes.
		 */
		public boolean OnChangeMode(IconIndicator sender, String newMode);
	}
	private OnChangeModeListener _listener;
	
	public IconIndicator(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setLabelsModesAndIcons(new String[0], new String[0], new Drawable[0]);
		setImageDrawable(_icons.length > 0 ? _icons[0] : null);
	}

	public IconIndicator(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	protected Drawable[] loadIcons(Resources resources, int iconsResId)
	{
		TypedArray iconsTypedArray = resources.obtainTypedArray(iconsResId);
		int length = iconsTypedArray.length();
		Drawable[] icons = new Drawable[length];
		for(int i = 0; i < length; i++)
		{
			int drawableId = iconsTypedArray.getResourceId(i, 0);
			// A zero resource id leaves a null entry, which displays as no image.
			icons[i] = (drawableId == 0) ? null : resources.getDrawable(drawableId);
		}
		iconsTypedArray.recycle();
		return icons;
	}

	protected void setLabelsModesAndIcons(CharSequence[] labels, CharSequence[] modes, Drawable[] icons)
	{
		// Rejects mismatched lengths before assigning, so the three arrays stay index-aligned. The
		// first mode's icon becomes the displayed one, or no icon when the arrays are empty.
		if ((modes.length != icons.length) || (modes.length != labels.length))
		{
			throw new IllegalArgumentException("labels, modes and icons must have the same length");
		}

		_labels = labels;
		_icons = icons;
		_modes = modes;

		setImageDrawable(_icons.length > 0 ? _icons[0] : null);
	}

	public void setMode(String mode)
	{
		int modesCount = _modes.length;
		// Linear search by equality. An unknown mode throws instead of leaving the old icon in
		// place.
		for (int index = 0; index < modesCount; index ++)
		{
			if (_modes[index].equals(mode))
			{
				setImageDrawable(_icons[index]);
				return;
			}
		}
		throw new IllegalArgumentException("Unknown mode: " + mode);
	}

	public void setSupportedModes(Collection<String> supportedModes)
	{
		_supportedModes = supportedModes;
	}

	@Override
	public boolean performClick()
	{
		// Toggles the popup: shows it if hidden and hides it if showing, before the standard click
		// handling runs.
		showPopup(!isPopupVisible());
		return super.performClick();
	}

	public void setOnChangeModeListener(OnChangeModeListener listener)
	{
		_listener = listener;
	}

	public enum PopupAlignMode
	{
		RIGHT, LEFT,
	};

	protected abstract PopupAlignMode getPopupAlignMode();

	public boolean showPopup(boolean show)
	{
		// With no popup yet, a hide request is a no-op success and a show request builds one. A
		// false result means building failed because there are no modes.
		if (_popup == null)
		{
			if (!show)
				return true;

			if (!createFlashPopup())
					return false;
		}

		if (show)
		{
			View contentView = _popup.getContentView();
			contentView.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);

			PopupAlignMode alignMode = getPopupAlignMode();
			switch(alignMode)
			{
			case RIGHT:
				// Align the popup's right edge with the indicator's right edge
				int rightMargin = this.getWidth() - contentView.getMeasuredWidth();
				_popup.showAsDropDown(this, rightMargin, 0);
				break;
			case LEFT:
				_popup.showAsDropDown(this);
				break;
			default:
				Logger.w("IconIndicator", "Unknown PopupAlignMode:" + alignMode);
				break;
			}
		} else
		{
			_popup.dismiss();
		}
		return true;
	}

	public boolean isPopupVisible()
	{
		return (_popup == null) ? false : _popup.isShowing();
	}

	private boolean createFlashPopup()
	{
		// Fails when no modes were set; the constructor's empty arrays hit this case.
		if (_modes == null || _modes.length == 0)
		{
			Logger.w("IconIndicator", "Modes array is empty!");
			return false;
		}
		
		Context context = getContext();

		final LinearLayout list = new LinearLayout(context);
		list.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		list.setOrientation(LinearLayout.VERTICAL);

		Resources resources = context.getResources();
		// divider height dimension
		int dividerHeight = resources
				.getDimensionPixelSize(com.mitavik.mobile.bcr.R.dimen.popup_divider_height);

		// divider drawable
		Drawable dividerDrawable = resources
				.getDrawable(com.mitavik.mobile.bcr.R.drawable.popup_divider);
		// Alpha 0x80 is 128 of 255, roughly half opacity. The same drawable object backs every
		// divider.
		dividerDrawable.setAlpha(0x80);

		final OnClickListener listItemClickListener = createListItemClickListener();

		boolean modeAdded = false;
		LayoutInflater inflater = LayoutInflater.from(context);

		int modesCount = _modes.length;
		for (int index = 0; index < modesCount; index ++)
		{
			if (_supportedModes != null && !_supportedModes.contains(_modes[index]))
			{
				continue;
			}

			// Dividers go only between listed items, never before the first or after the last,
			// even when some modes are skipped.
			if (modeAdded)
			{
				View divider = new View(context);
				divider.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
				divider.setBackgroundDrawable(dividerDrawable);
				list.addView(divider);
			}

			// popup list item layout
			View listItem = inflater.inflate(com.mitavik.mobile.bcr.R.layout.popup_list_item,
					list, false);
			ImageView imgView = (ImageView) listItem
					.findViewById(com.mitavik.mobile.bcr.R.id.flash_icon);
			imgView.setImageDrawable(_icons[index]);
			TextView textView = (TextView) listItem.findViewById(R.id.text);
			textView.setText(_labels[index]);
			// The tag carries the mode that dispatchItemClick reads back on click.
			listItem.setTag(_modes[index]);
			listItem.setFocusable(true);
			listItem.setClickable(true);
			listItem.setOnClickListener(listItemClickListener);
			list.addView(listItem);

			modeAdded = true;
		}

		int backgroundId = getBackgroundDrawableId();
		Drawable background = resources.getDrawable(backgroundId);

		PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(background);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
		_popup = popup;
		
		return true;
	}

	private int getBackgroundDrawableId()
	{
		int backgroundId = 0;
		PopupAlignMode align = getPopupAlignMode();
		switch(align)
		{
		case RIGHT:
			backgroundId = com.mitavik.mobile.bcr.R.drawable.popup_background_right;
			break;
		case LEFT:
			backgroundId = com.mitavik.mobile.bcr.R.drawable.popup_background_left;
			break;
		default:
			Logger.w("IconIndicator", "Unknown PopupAlignMode:" + align);
			break;
		}
		return backgroundId;
	}

	private OnClickListener createListItemClickListener()
	{
		return new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dispatchItemClick(v);
			}
		};
	}

	void dispatchItemClick(View sender)
	{
		String newMode = (String) sender.getTag();
		if (_listener == null || _listener.OnChangeMode(this, newMode))
			this.setMode(newMode);
		showPopup(false);
	}
}
