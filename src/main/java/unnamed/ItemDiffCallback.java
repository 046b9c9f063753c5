/*
 * Tells DiffUtil how an old and a new list of ViewState differ: items at two positions are the
 * same item when their ids are equal, and same items count as unchanged when equal as a whole.
 */
package unnamed;

import android.support.v7.util.DiffUtil;

import java.util.List;

public final class ItemDiffCallback extends DiffUtil.Callback {
	public final List<ViewState> newItems;
	public final List<ViewState> oldItems;

	/**
	 * The new list comes first and the old list second, which is the opposite of the position
	 * order in the callbacks.
	 */
	public ItemDiffCallback(List<ViewState> newItems, List<ViewState> oldItems) {
		this.newItems = newItems;
		this.oldItems = oldItems;
	}

	@Override
	public int getOldListSize() {
		return this.oldItems.size();
	}

	@Override
	public int getNewListSize() {
		return this.newItems.size();
	}

	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		return Intrinsics.areEqual(this.newItems.get(newItemPosition).getId(), this.oldItems.get(oldItemPosition).getId());
	}

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		ViewState newItem = this.newItems.get(newItemPosition);
		ViewState oldItem = this.oldItems.get(oldItemPosition);
		// A BOOLEAN-typed new item is reported unchanged without any comparison, so DiffUtil never
		// dispatches a content change for it.
		if (newItem.getType() == ValueType.BOOLEAN) {
			return true;
		}
		return Intrinsics.areEqual(newItem, oldItem);
	}
}
