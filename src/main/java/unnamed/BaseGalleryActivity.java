package unnamed;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lets the user pick card images from the device's gallery (the system picker) and
 * hands them to onImagesSelected. The "allow_multiple_choices" extra lets several be picked.
 * Cancelling the picker closes the screen.
 */
public abstract class BaseGalleryActivity extends AppCompatActivity {
    public static final String EXTRA_ALLOW_MULTIPLE_CHOICES = "allow_multiple_choices";
    private static final int REQUEST_PICK_IMAGES = 1;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    public abstract void onImagesSelected(List<? extends Uri> images);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the picker's answer still arrives in onActivityResult.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_ALLOW_MULTIPLE_CHOICES, false));
            startActivityForResult(pick, REQUEST_PICK_IMAGES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGES) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        List<Uri> images = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    images.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                images.add(data.getData());
            }
        }
        if (images.isEmpty()) {
            finish();
        } else {
            onImagesSelected(images);
        }
    }
}
