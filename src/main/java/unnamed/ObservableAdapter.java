/*
 * Base adapter for a paged view: subclasses supply the item count, create and remove item objects,
 * and tell whether a view belongs to an object. Change notices travel two ways, to one observer
 * set with setObserver and to any number registered on a DataSetObservable, and
 * notifyDataSetChanged feeds both.
 */
package unnamed;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class ObservableAdapter {
    public final DataSetObservable observable = new DataSetObservable();
    /**
     * Read and written only while holding this object's monitor.
     */
    public DataSetObserver observer;

    public abstract void destroyItem(ViewGroup viewGroup, int n, Object object);

    public abstract int getCount();

    /**
     * Defaults unless overridden: position -1, a null page title, page width 1.0f and null saved
     * state.
     */
    public int getItemPosition(Object object) {
        return -1;
    }

    public CharSequence getPageTitle(int n) {
        return null;
    }

    public float getPageWidth(int n) {
        return 1.0f;
    }

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract boolean isViewFromObject(View view, Object object);

    public void notifyDataSetChanged() {
        DataSetObserver dataSetObserver;
        // The single observer is called while holding the lock, so setObserver waits until it
        // returns; registered observers are notified afterwards, outside the lock.
        synchronized (this) {
            dataSetObserver = this.observer;
            if (dataSetObserver != null) {
                dataSetObserver.onChanged();
            }
        }
        this.observable.notifyChanged();
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Deprecated
    public void startUpdate(View view) {
    }

    @Deprecated
    public void finishUpdate(View view) {
    }

    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        this.observable.registerObserver(dataSetObserver);
    }

    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        this.observable.unregisterObserver(dataSetObserver);
    }

    public void setObserver(DataSetObserver dataSetObserver) {
        synchronized (this) {
            this.observer = dataSetObserver;
            return;
        }
    }

    @Deprecated
    public void setPrimaryItem(View view, int n, Object object) {
    }

    public void destroyItemSafely(ViewGroup viewGroup, int n, Object object) {
        this.destroyItem(viewGroup, n, object);
    }

    /**
     * The ViewGroup overloads forward to the deprecated View versions, so a subclass that
     * overrides only the View form still gets called.
     */
    public void startUpdate(ViewGroup viewGroup) {
        this.startUpdate((View) viewGroup);
    }

    public void finishUpdate(ViewGroup viewGroup) {
        this.finishUpdate((View) viewGroup);
    }
}
