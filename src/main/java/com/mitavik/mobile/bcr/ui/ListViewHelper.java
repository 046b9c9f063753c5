/*
 * Converts between ListView row positions, which count header views, and adapter positions, which
 * do not. Each method scans only the rows between headers and footers against the list's
 * checked-state array. checkItems adds the header count to incoming positions and the getters
 * subtract it, so callers pass and receive adapter positions.
 */
package com.mitavik.mobile.bcr.ui;

import android.util.SparseBooleanArray;
import android.widget.ListView;

/**
 * Simple collection of operations as helpers for ListView manipulations
 */
public class ListViewHelper {
  public static void uncheckAll(final ListView listView) {
    // Stopping at count minus footers skips footer rows; e.g. 1 header, 5 items and 1 footer give
    // a count of 7, and i runs from 1 to 5.
    for (int i = listView.getHeaderViewsCount(); i < listView.getCount() - listView.getFooterViewsCount(); i++) {
      listView.setItemChecked(i, false);
    }
  }

  /**
   * Existing checks are kept; call uncheckAll first to replace the selection rather than extend
   * it.
   */
  public static void checkItems(final ListView listView, final int[] checkedItemsPositions) {
    for (int i = 0; i < checkedItemsPositions.length; i++) {
      listView.setItemChecked(listView.getHeaderViewsCount() + checkedItemsPositions[i], true);
    }
  }

  public static int getCheckedPosition(final ListView listView) {
    int result = -1;
    final SparseBooleanArray checked = listView.getCheckedItemPositions();
    int position = -1;
    for (int i = listView.getHeaderViewsCount(); i < listView.getCount() - listView.getFooterViewsCount(); i++) {
      if (checked.get(i)) {
        // A second checked row means there is no single answer, so -1 is returned; e.g. rows 2 and
        // 4 checked give -1.
        if (position != -1) {
          return result;
        } else {
          position = i;
        }
      }
    }
    if (position != -1) {
      // With 1 header and row 3 checked, this yields adapter position 2.
      result = position - listView.getHeaderViewsCount();
    }
    return result;
  }

  public static int getCheckedCount(final ListView listView) {
    final SparseBooleanArray checked = listView.getCheckedItemPositions();
    int count = 0;
    for (int i = listView.getHeaderViewsCount(); i < listView.getCount() - listView.getFooterViewsCount(); i++) {
      if (checked.get(i)) {
        count++;
      }
    }
    return count;
  }

  public static int[] getCheckedPositions(final ListView listView) {
    // Counting first sizes the array exactly, so the second pass fills every slot in ascending
    // order.
    final int[] checkedPositions = new int[getCheckedCount(listView)];
    final SparseBooleanArray checked = listView.getCheckedItemPositions();
    int number = 0;
    for (int i = listView.getHeaderViewsCount(); i < listView.getCount() - listView.getFooterViewsCount(); i++) {
      if (checked.get(i)) {
        checkedPositions[number++] = i - listView.getHeaderViewsCount();
      }
    }
    return checkedPositions;
  }

  /**
   * Returns the adapter position of the first checked row, or -1 when no row is checked.
   */
  public static int getFirstCheckedPosition(final ListView listView) {
    final SparseBooleanArray checked = listView.getCheckedItemPositions();
    for (int i = listView.getHeaderViewsCount(); i < listView.getCount() - listView.getFooterViewsCount(); i++) {
      if (checked.get(i)) {
        return i - listView.getHeaderViewsCount();
      }
    }
    return -1;
  }
}
