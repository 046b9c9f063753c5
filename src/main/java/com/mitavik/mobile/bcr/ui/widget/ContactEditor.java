package com.mitavik.mobile.bcr.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.model.ContactEntries;

import java.util.ArrayList;
import java.util.List;

/**
 * The card editor: one row of text editors per contact data row (ContactsContract data rows as
 * bundles, as recognition gives them), and the card's group. getData gives the rows back with the
 * edited text; a row whose texts are all empty is left out.
 */
public class ContactEditor extends LinearLayout {

    public interface FieldSelectionListener {
        void onFieldSelected(ContactFieldEditor editor, int start, int end);
    }

    public interface OnSelectGroupButtonListener {
        void onSelectGroupButton();
    }

    public interface OnDataChangeListener {
        void onDataChanged(ArrayList<Bundle> data);
    }

    /**
     * True once the user changed a field, a row or the group (the screen then asks before
     * discarding).
     */
    public boolean mIsDirty;

    private static final String[] ADDABLE_MIME_TYPES = {CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
            CommonDataKinds.Organization.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
            CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE,
            CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE};

    private final List<Row> rows = new ArrayList<>();
    private final LinearLayout fields;
    private final Button groupButton;
    private FieldSelectionListener fieldSelectionListener;
    private OnSelectGroupButtonListener selectGroupButtonListener;
    private OnDataChangeListener dataChangeListener;
    private String group;
    /**
     * Loading cards fills the rows without counting as a change.
     */
    private boolean loading;

    private static final class Row {
        final Bundle data;
        final List<ContactFieldEditor> editors = new ArrayList<>();

        Row(Bundle data) {
            this.data = data;
        }
    }

    public ContactEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        fields = new LinearLayout(context);
        fields.setOrientation(VERTICAL);
        addView(fields, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        groupButton = new Button(context);
        groupButton.setId(R.id.button_select_group);
        groupButton.setOnClickListener(v -> {
            if (selectGroupButtonListener != null) {
                selectGroupButtonListener.onSelectGroupButton();
            }
        });
        addView(groupButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The layout's add-field button (button_add_field) offers the kinds of ADDABLE_MIME_TYPES; the
     * chosen one is added empty, with the cursor in it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.button_add_field).setOnClickListener(v -> {
            CharSequence[] labels = new CharSequence[ADDABLE_MIME_TYPES.length];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = getContext().getString(labelOf(ADDABLE_MIME_TYPES[i]));
            }
            new AlertDialog.Builder(getContext())
                    .setItems(labels, (dialog, which) -> addFieldWithMime(ADDABLE_MIME_TYPES[which], null))
                    .show();
        });
    }

    /**
     * Shows the recognised rows and the group. The third argument marks rows of an existing card;
     * both kinds are edited alike.
     */
    public void loadCards(ArrayList<Bundle> cards, String groupName, boolean existing) {
        loading = true;
        try {
            fields.removeAllViews();
            rows.clear();
            if (cards != null) {
                for (Bundle card : cards) {
                    addRow(new Bundle(card));
                }
            }
            setGroup(groupName);
        } finally {
            loading = false;
        }
        mIsDirty = false;
        // the loaded rows are not a change, but the listener hears them (the screen shows Save)
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged(getData());
        }
    }

    public void setGroup(String groupName) {
        if (!TextUtils.equals(group, groupName) && !loading) {
            mIsDirty = true;
        }
        group = groupName;
        groupButton.setText(getContext().getString(R.string.editor_group, groupName == null ? "" : groupName));
    }

    public String getGroup() {
        return group;
    }

    /**
     * The rows with their edited text, in the order shown.
     */
    public ArrayList<Bundle> getData() {
        ArrayList<Bundle> data = new ArrayList<>();
        for (Row row : rows) {
            Bundle bundle = new Bundle(row.data);
            boolean hasText = false;
            for (ContactFieldEditor editor : row.editors) {
                CharSequence text = editor.getText();
                if (TextUtils.getTrimmedLength(text) > 0) {
                    hasText = true;
                    bundle.putCharSequence(editor.getKey(), new android.text.SpannableStringBuilder(text));
                } else {
                    bundle.remove(editor.getKey());
                }
            }
            if (hasText) {
                data.add(bundle);
            }
        }
        return data;
    }

    public void addEntry(Bundle entry) {
        addRow(new Bundle(entry));
        changed();
    }

    /**
     * Removes every note row.
     */
    public void removeNoteField() {
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(rows.get(i).data.getString(ContactsContract.Data.MIMETYPE))) {
                removeRow(i);
            }
        }
        changed();
    }

    /**
     * Adds an empty note and puts the cursor in it.
     */
    public void addNote() {
        addFieldWithMime(CommonDataKinds.Note.CONTENT_ITEM_TYPE, null);
    }

    /**
     * Adds an empty field of the mime type with the kind's usual type (a phone is a work phone),
     * and puts the cursor in it. The card screen's long press passes the pressed value as the
     * second argument; it is no type, and the field stays empty. A name is typed whole into the
     * family name and an address into the street, as recognition gives what it cannot split; the
     * save makes data1 from the parts.
     */
    public void addFieldWithMime(String mimeType, String itemType) {
        Bundle field = ContactEntries.getKindForMimeType(mimeType).getDefaultValues();
        field.putCharSequence(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)
                ? CommonDataKinds.StructuredName.FAMILY_NAME
                : CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)
                ? CommonDataKinds.StructuredPostal.STREET : ContactsContract.Data.DATA1, "");
        focusLast(addRow(field));
    }

    public void setFieldSelectionListener(FieldSelectionListener listener) {
        fieldSelectionListener = listener;
        for (Row row : rows) {
            for (ContactFieldEditor editor : row.editors) {
                editor.setFieldSelectionListener(listener);
            }
        }
    }

    public void setOnSelectGroupButtonListener(OnSelectGroupButtonListener listener) {
        selectGroupButtonListener = listener;
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        dataChangeListener = listener;
    }

    private Row addRow(Bundle data) {
        Row row = new Row(data);
        String mimeType = data.getString(ContactsContract.Data.MIMETYPE);
        for (String key : new ArrayList<>(data.keySet())) {
            Object value = data.get(key);
            if (!(value instanceof CharSequence) || ContactsContract.Data.MIMETYPE.equals(key)) {
                continue;
            }
            ContactFieldEditor editor = new ContactFieldEditor(getContext(), key, (CharSequence) value);
            editor.setHint(labelOf(mimeType));
            editor.setFieldSelectionListener(fieldSelectionListener);
            editor.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!loading) {
                        changed();
                    }
                }
            });
            row.editors.add(editor);
            fields.addView(editor, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        rows.add(row);
        return row;
    }

    private void removeRow(int index) {
        for (ContactFieldEditor editor : rows.get(index).editors) {
            fields.removeView(editor);
        }
        rows.remove(index);
    }

    private void focusLast(Row row) {
        changed();
        if (!row.editors.isEmpty()) {
            row.editors.get(row.editors.size() - 1).requestFocus();
        }
    }

    private void changed() {
        mIsDirty = true;
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged(getData());
        }
    }

    private int labelOf(String mimeType) {
        if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return R.string.editor_field_phone;
        } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return R.string.editor_field_email;
        } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return R.string.editor_field_website;
        } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return R.string.editor_field_address;
        } else if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return R.string.editor_field_name;
        } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return R.string.editor_field_company;
        } else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return R.string.editor_field_note;
        }
        return R.string.editor_field_other;
    }
}
