/*
 * Callbacks for a task's lifecycle (start, pause, resume, cancel, finish, error) and for gallery
 * entries being added, removed, updated, readied, changed, selected, shown or bound.
 */
package unnamed;

public interface TaskCallbacks {
    void onStart();
    void onCancel();
    void onPause();
    void onResume();
    void onFinish();
    void onItemAdded(GalleryEntry item);
    void onItemRemoved(EntryGroup reason);
    void onItemUpdated(GalleryEntry item, int oldIndex);

    void onItemReady(GalleryEntry item);
    void onError();

    void onItemChanged(GalleryEntry item, int position);

    void onItemSelected(GalleryEntry item, int position);

    void onItemShown(GalleryEntry item, int position, EntryPayload payload);

    void onItemBound(GalleryEntry item, int position, EntryPayload payload);
}
