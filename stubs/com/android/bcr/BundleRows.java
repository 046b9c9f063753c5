// Stand-in for the app's vCard library (com.android.bcr), which is not published: the vCard work
// is handed on to ez-vcard. This part turns Android Bundles / ContentValues into the plain rows
// VCardMapper works on, and back.
package com.android.bcr;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data rows in the form ContactSaver and DataConverter use: one Bundle per row with the
 * "mimetype" key, "is_primary" as a boolean, type columns as ints and text columns as
 * CharSequence. A text value may carry an {@link Annotation} whose key is the class name of
 * android.graphics.Rect and whose value is the field's recognition rectangle
 * (DataConverter.getAndPutString / bundleToRectangleList); it is kept as the row's rectangle.
 */
final class BundleRows {

    /** The Annotation key DataConverter uses for rectangles (android.graphics.Rect's class name). */
    static final String RECT_ANNOTATION_KEY = "android.graphics.Rect";

    private BundleRows() {
    }

    static List<VCardMapper.Row> fromBundles(List<Bundle> bundles) {
        List<VCardMapper.Row> rows = new ArrayList<VCardMapper.Row>();
        if (bundles == null) {
            return rows;
        }
        for (Bundle bundle : bundles) {
            if (bundle == null) {
                continue;
            }
            VCardMapper.Row row = new VCardMapper.Row();
            for (String key : bundle.keySet()) {
                @SuppressWarnings("deprecation")
                Object value = bundle.get(key);
                if (value == null) {
                    continue;
                }
                if (value instanceof Spanned) {
                    Spanned spanned = (Spanned) value;
                    Annotation[] annotations = spanned.getSpans(0, spanned.length(), Annotation.class);
                    if (annotations != null) {
                        for (Annotation annotation : annotations) {
                            if (RECT_ANNOTATION_KEY.equals(annotation.getKey())
                                    && annotation.getValue() != null) {
                                row.rects.put(key, annotation.getValue());
                            }
                        }
                    }
                }
                if (value instanceof Integer || value instanceof Boolean) {
                    row.values.put(key, value);
                } else if (value instanceof Short || value instanceof Byte) {
                    row.values.put(key, ((Number) value).intValue());
                } else {
                    row.values.put(key, value.toString());
                }
            }
            rows.add(row);
        }
        return rows;
    }

    static ArrayList<Bundle> toBundles(List<VCardMapper.Row> rows) {
        ArrayList<Bundle> bundles = new ArrayList<Bundle>();
        for (VCardMapper.Row row : rows) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Object> entry : row.values.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value != null) {
                    String text = value.toString();
                    String rect = row.rects.get(key);
                    if (rect != null && text.length() > 0 && !VCardMapper.MIMETYPE.equals(key)) {
                        SpannableString spannable = new SpannableString(text);
                        spannable.setSpan(new Annotation(RECT_ANNOTATION_KEY, rect), 0,
                                spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        bundle.putCharSequence(key, spannable);
                    } else {
                        bundle.putString(key, text);
                    }
                }
            }
            bundles.add(bundle);
        }
        return bundles;
    }

    static List<Map<String, Object>> fromContentValues(List<ContentValues> list) {
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        if (list == null) {
            return maps;
        }
        for (ContentValues values : list) {
            if (values == null) {
                continue;
            }
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (String key : values.keySet()) {
                map.put(key, values.get(key));
            }
            maps.add(map);
        }
        return maps;
    }
}
