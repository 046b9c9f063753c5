package com.mitavik.mobile.bcr.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * One text value of a contact field (a phone number, a street, ...). The recognised text keeps its
 * spans: an Annotation keyed by the Rect class name holds the line's place on the card image.
 */
public class ContactFieldEditor extends EditText {
    private final String key;
    private ContactEditor.FieldSelectionListener selectionListener;

    public ContactFieldEditor(Context context, String key, CharSequence text) {
        super(context);
        this.key = key;
        setText(text);
    }

    /**
     * The data column this editor fills.
     */
    public String getKey() {
        return key;
    }

    void setFieldSelectionListener(ContactEditor.FieldSelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionListener != null && hasFocus()) {
            selectionListener.onFieldSelected(this, selStart, selEnd);
        }
    }

    /**
     * Focus gained reports the cursor's place, so the card preview shows the field's line.
     */
    public void handleFocusChange(View view, boolean focused) {
        if (focused && selectionListener != null) {
            selectionListener.onFieldSelected(this, getSelectionStart(), getSelectionEnd());
        }
    }
}
