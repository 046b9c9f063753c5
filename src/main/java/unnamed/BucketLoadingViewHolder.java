/*
 * Inflates the loading row of the bucket image list and wraps it in a holder with no further
 * state; the shared factory is the way to make one.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class BucketLoadingViewHolder extends RecyclerView.ViewHolder {

  public static final Factory factory = new Factory(null);

  /**
   * The pxa argument is ignored; this only delegates to the one-argument constructor.
   */
  public BucketLoadingViewHolder(View itemView, pxa marker) {
    this(itemView);
  }

  public BucketLoadingViewHolder(View itemView) {
    super(itemView);
  }

  public static final class Factory {
    public final BucketLoadingViewHolder create(LayoutInflater inflater, ViewGroup parent) {
      txa.byte_(inflater, "inflater");
      txa.byte_(parent, "parent");
      // attachToRoot is false because the RecyclerView attaches item views itself.
      View itemView = inflater.inflate(LayoutResources.list_item_bucket_image_loading, parent, false);
      BucketLoadingViewHolder holder = new BucketLoadingViewHolder(itemView, null);
      return holder;
    }

    public Factory(pxa marker) {
      this();
    }

    public Factory() {
    }
  }

}
