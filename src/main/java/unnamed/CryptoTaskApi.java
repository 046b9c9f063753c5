/*
 * Declares key pair operations: creating, updating, deleting and signing return Tasks that finish
 * asynchronously, while key availability and readiness are plain boolean checks. Every member is
 * marked KeepForSdk.
 */
package unnamed;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

@KeepForSdk
public interface CryptoTaskApi {
   @KeepForSdk
   Task<Void> createKeyPair(String first, String second, String third);

   @KeepForSdk
   Task<Void> deleteKeyPair(String first, String second);

   @KeepForSdk
   boolean isKeyAvailable();

   @KeepForSdk
   boolean isKeyReady();

   @KeepForSdk
   Task<String> signWithKey(String first, String second, String third, String fourth);

   @KeepForSdk
   Task<Void> updateKeyPair(String first, String second, String third);
}
