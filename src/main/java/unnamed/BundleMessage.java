/*
 * A request that expects a reply. It finishes with the nested "data" bundle from the response, or
 * with an empty bundle when the response has none.
 */
package unnamed;

import android.os.Bundle;

public final class BundleMessage extends PendingRequest<Bundle>
{
 // The second argument is ignored; the request type is always 1.
 public BundleMessage(final int requestId, final int what, final Bundle data) {
  super(requestId, 1, data);
 }
 
 @Override
 public final boolean isOneWay() {
  return false;
 }
 
 @Override
 public final void handleResponse(final Bundle bundle) {
  // A missing "data" entry yields Bundle.EMPTY, so this method never passes null to finish.
  final Bundle bundle2 = bundle.getBundle("data");
  Bundle empty;
  if (bundle2 != null) {
   empty = bundle2;
  }
  else {
   empty = Bundle.EMPTY;
  }
  this.finish(empty);
 }
}
