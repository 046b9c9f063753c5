/*
 * An EditText that becomes a tap-to-pick date field when its input type equals DATE_INPUT_TYPE. A
 * click or focus opens a DatePickerDialog, and the chosen date goes into mCalendar. The field then
 * shows the date in a long day-month-year form and keeps a separate database-format copy in
 * mFormattedText. setText recognises database-format strings and converts them for display, while
 * getText returns the stored database string instead of the shown text. A SelectionListener can be
 * attached to hear about cursor and selection changes.
 */
package com.mitavik.mobile.bcr.ui.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import com.mitavik.mobile.bcr.utils.DateUtils;

public class ExtendedEditText extends EditText {

    // Input type value for which the field behaves as a date picker
    private static final int DATE_INPUT_TYPE = 16;

    /**
     * Database-format copy of the date. Empty means no date is stored, and getText then falls back
     * to the visible text.
     */
    public Editable mFormattedText = Editable.Factory.getInstance().newEditable("");
    /**
     * Holds the last picked date and seeds the picker. It starts at the current date and time.
     */
    public final Calendar mCalendar = Calendar.getInstance();
    public Context ctx;
    public SelectionListener selectionListener;

    public interface SelectionListener {
        void onSelectionChanged(TextView tv, int startPos, int endPos);
    }

    public final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            // Only year, month and day are changed; the time-of-day fields of mCalendar keep
            // whatever they held before.
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateText();
        }
    };

    public final void updateDateText() {
        Date date = mCalendar.getTime();
        // setText runs first and may overwrite mFormattedText, so assigning mFormattedText
        // afterwards ensures the value derived from mCalendar is the one kept.
        setText(DateUtils.convertToddMMMMyyyy(date));
        mFormattedText = Editable.Factory.getInstance().newEditable(DateUtils.convertToDatabaseString(date));
    }

    public final void initContext(Context context) {
        ctx = context;
    }

    public ExtendedEditText(Context context) {
        super(context);
        initContext(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // No listener is set by default, so selection changes are ignored until
        // setSelectionListener is called.
        if(selectionListener != null) {
            selectionListener.onSelectionChanged(this, selStart, selEnd);
        }
    }

    public final View.OnClickListener pickerClickListener = new OnClickListener() {

        @Override
        public void onClick(final View p1) {
            // Calendar and DatePickerDialog both count months from zero, so the value passes
            // through unchanged.
            new DatePickerDialog(ctx, mDateSetListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar
                    .MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    @Override
    public void setInputType(int type) {
        super.setInputType(type);
        // The picker is wired up only when the type passed here equals DATE_INPUT_TYPE; any other
        // type keeps plain EditText behaviour.
        if(getInputType() == DATE_INPUT_TYPE) {
            setOnClickListener(pickerClickListener);
            // Without touch-mode focus, a tap delivers a click that opens the picker instead of
            // placing a cursor and raising the keyboard.
            setFocusableInTouchMode(false);
            setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View field, boolean hasFocus) {
                    // Focus can still arrive by other means, such as keyboard navigation, and that
                    // also opens the picker. Losing focus resets touch-mode focusability.
                    if(hasFocus) {
                        pickerClickListener.onClick(field);
                    } else {
                        field.setFocusableInTouchMode(false);
                    }
                }
            });
        }
    }

    /**
     * Setup SelectionListener for ExtendedEditText
     *
     * @param selectionListener listener notified when the selection in ExtendedEditText changes
     */
    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if(getInputType() == DATE_INPUT_TYPE) {
            if(!TextUtils.isEmpty(text)) {
                String strText = text.toString();
                // A 19-character string containing both ':' and '-' is taken as a database date:
                // it is parsed and shown in the long form, and the original string is kept in
                // mFormattedText. Other non-empty text is shown as given and leaves mFormattedText
                // unchanged.
                if(strText.length() == 19 && strText.indexOf(':') != -1 && strText.indexOf('-') != -1) {
                    text = DateUtils.convertToddMMMMyyyy(DateUtils.parseFromDatabaseString(strText));
                    mFormattedText = Editable.Factory.getInstance().newEditable(strText);
                }
            }
            else {
                // Empty or null input clears the stored database value, so getText falls back to
                // the empty visible text.
                mFormattedText = Editable.Factory.getInstance().newEditable("");
            }
        }
        super.setText(text, type);
    }

    @Override
    public Editable getText() {
        // Whenever a date is stored, this returns the database string rather than the displayed
        // text, so a value set in database format reads back as the same string.
        if(getInputType() == DATE_INPUT_TYPE && mFormattedText.length() > 0) {
            return mFormattedText;
        }
        return super.getText();
    }

}
