/*
 * Sends a permission request at once when isAdded reports true; otherwise it stores the request
 * for retryPending to send later. Permission results are handed to the checker, if one is set.
 */
package unnamed;

public final class PermissionRequester {
  public DetectionOutput checker;
  public final bxa<String[], Integer, ova> requestPermissions;
  public final Nwa<Boolean> isAdded;
  /**
   * True while a stored request waits to be sent; permissions and requestCode hold that request.
   */
  public boolean pending;
  public String[] permissions;
  public int requestCode;

  public final void setChecker(DetectionOutput checker) {
    txa.byte_(checker, "checker");
    this.checker = checker;
  }

  public final void retryPending() {
    if (this.pending) {
      // Clearing the flag before sending means a second call sends nothing until another request
      // is stored.
      this.pending = false;
      this.requestPermissions.do__3(this.permissions, this.requestCode);
    }

  }

  public final void requestPermissions(String[] permissions, int requestCode) {
    txa.byte_(permissions, "permissions");
    if (this.isAdded.if__2().booleanValue()) {
      this.requestPermissions.do__3(permissions, requestCode);
    } else {
      // Only one request is kept; a later call made while not added overwrites the earlier one.
      this.pending = true;
      this.permissions = permissions;
      this.requestCode = requestCode;
    }

  }

  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    txa.byte_(permissions, "permissions");
    txa.byte_(grantResults, "grantResults");
    DetectionOutput checker = this.checker;
    // Results that arrive before setChecker are dropped.
    if (checker != null) {
      checker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

  }

  public PermissionRequester(bxa<? super String[], ? super Integer, ova> requestPermissions, Nwa<Boolean> isAdded) {
    txa.byte_(requestPermissions, "requestPermissions");
    txa.byte_(isAdded, "isAdded");
    this.requestPermissions = (bxa<String[], Integer, ova>) requestPermissions;
    this.isAdded = isAdded;
    // Starts as an empty array, so the field is never null.
    this.permissions = new String[0];
  }
}
