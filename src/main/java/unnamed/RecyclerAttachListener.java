/*
 * Ties the child attach listener of an AdapterStateSaver to its RecyclerView being in a window.
 * Attaching to the window adds the owner's child listener. Detaching removes that listener,
 * unregisters this listener as well and clears the saved instance state.
 */
package unnamed;
import com.mitavik.mobile.bcr.log.Logger;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public final class RecyclerAttachListener implements View.OnAttachStateChangeListener {

  public final AdapterStateSaver owner;

  public RecyclerAttachListener(AdapterStateSaver owner) {
    this.owner = owner;
  }

  @Override
  public void onViewAttachedToWindow(View view) {
    txa.byte_(view, "view");
    // If the owner has no RecyclerView yet, nothing is added.
    RecyclerView recyclerView = AdapterStateSaver.getRecyclerView(this.owner);
    if (recyclerView != null) {
      recyclerView.addOnChildAttachStateChangeListener(AdapterStateSaver.getAttachListener(this.owner));
    }
  }

  @Override
  public void onViewDetachedFromWindow(View view) {
    txa.byte_(view, "view");
    RecyclerView recyclerView = AdapterStateSaver.getRecyclerView(this.owner);
    if (recyclerView != null) {
      recyclerView.removeOnChildAttachStateChangeListener(AdapterStateSaver.getAttachListener(this.owner));
    }

    ViewGroup group = AdapterStateSaver.getRecyclerView(this.owner);
    if (group != null) {
      // After this listener removes itself it gets no later attach events, so the owner must
      // register it again for the next attach.
      group.removeOnAttachStateChangeListener(this);
    }

    // Clearing the state here means no saved state survives into a later attach.
    AdapterStateSaver.setInstanceState(this.owner, null);
    Logger.debug("RecyclerAdapterInstanceState", "detachFrom(" + view);
  }
}
