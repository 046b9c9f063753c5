package unnamed;

import android.content.Intent;

/**
 * An activity that takes the results of its dialogs (AlertDialogFragment) as activity results.
 */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
