/*
 * Shows a list of email addresses passed as Bundles under the "KEY_DATA" argument, with each row
 * showing the address and a type label. The host activity must implement EmailSelectionListener.
 * onCreate reads the argument list, and onActivityCreated later builds the adapter from it. Row
 * clicks and long clicks are handed to EmailClickListener and EmailLongClickListener.
 */
package unnamed;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mitavik.mobile.bcr.R;

import java.util.ArrayList;
import java.util.List;

public class EmailListFragment extends ListFragment
{
 public ListAdapter adapter;
 public ArrayList<Bundle> emailData;
 public EmailSelectionListener listener;
 
 // Static accessors for the adapter and the host listener.
 public static ListAdapter getAdapter(final EmailListFragment fragment) {
  return fragment.adapter;
 }
 
 public static EmailSelectionListener getListener(final EmailListFragment fragment) {
  return fragment.listener;
 }
 
 @Override
 public void onActivityCreated(final Bundle bundle) {
  super.onActivityCreated(bundle);
  // Relies on emailData having been read in onCreate, which runs earlier in the fragment
  // lifecycle.
  this.adapter = new EmailAdapter(this.getActivity(), this.emailData);
  // A zero colour is transparent, so the list background stays visible while scrolling.
  this.getListView().setCacheColorHint(0);
  this.getListView().setSelector(R.drawable.abs__list_selector_holo_dark);
  this.setListAdapter(this.adapter);
 }
 
 @Override
 public void onAttach(final Activity activity) {
  super.onAttach(activity);
  // Throws ClassCastException when the activity does not implement EmailSelectionListener.
  this.listener = (EmailSelectionListener)activity;
 }
 
 @Override
 public void onCreate(final Bundle bundle) {
  // Read before super.onCreate. A fragment created without an arguments Bundle fails here with a
  // NullPointerException.
  this.emailData = this.getArguments().getParcelableArrayList("KEY_DATA");
  super.onCreate(bundle);
 }
 
 class EmailAdapter extends BaseAdapter
 {
  public final Context context;
  public final List<EmailEntry> emails;
  
  public EmailAdapter(final Context context, final ArrayList<Bundle> list) {
   this.context = context;
   // Counts and positions follow this parsed list, not the raw bundle list.
   this.emails = EmailBundleParser.fromBundles(list);
  }
  
  @Override
  public int getCount() {
   return this.emails.size();
  }
  
  @Override
  public Object getItem(final int n) {
   return this.emails.get(n);
  }
  
  @Override
  public long getItemId(final int n) {
   // Every row reports id 0, so ids cannot tell rows apart.
   return 0L;
  }
  
  @Override
  public View getView(final int n, View inflate, final ViewGroup viewGroup) {
   if (inflate == null) {
    // Inflates a new row only when no recycled view is passed in. Recycled rows get fresh text and
    // listeners below.
    inflate = LayoutInflater.from(this.context).inflate(R.layout.fragment_email_list_item, (ViewGroup)null);
   }
   final TextView textView = (TextView)inflate.findViewById(R.id.label_email_value);
   final TextView textView2 = (TextView)inflate.findViewById(R.id.label_email_type);
   final EmailEntry email = (EmailEntry)this.getItem(n);
   final String address = email.getAddress();
   final String typeLabel = ContactLabels.getTypeLabel(this.context, email.getType(), email.getLabel());
   // Listeners are replaced on every bind, so a recycled view always carries its current position
   // and address.
   inflate.findViewById(R.id.label_email_layout).setOnClickListener(new EmailClickListener(this, n));
   inflate.findViewById(R.id.label_email_layout).setOnLongClickListener(new EmailLongClickListener(this, address));
   textView.setText(address);
   textView2.setText(typeLabel);
   return inflate;
  }
 }
 
 /**
  * Callback that the host activity must implement to receive an address and its type label.
  */
 public interface EmailSelectionListener extends FragmentListener
 {
  void onEmailSelected(final String email, final String typeLabel);
 }
}
