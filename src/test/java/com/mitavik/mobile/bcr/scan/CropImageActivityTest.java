/*
 * Checks the manual crop screen's result under Robolectric with native graphics. cardImage writes
 * a blank white JPEG of the given size. crop opens CropImageActivity on that image with the intent
 * from getCropIntent, taps one button, and returns the shadow that holds the result. Confirming
 * must return the first quad in image pixels. Skipping must return no crop and no edges.
 */
package com.mitavik.mobile.bcr.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.manual_crop.ui.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.CropEdges;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class CropImageActivityTest {

    /**
     * The image is plain white, so the crop screen has nothing to detect and starts from its
     * default quad.
     */
    private static Uri cardImage(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private static ShadowActivity crop(Uri image, int button) {
        Intent intent = CropImageActivity.getCropIntent(RuntimeEnvironment.getApplication(), image);
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        activity.findViewById(button).performClick();
        // Tapping either button must finish the screen before the result is read.
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    @Test
    public void cropReturnsEdgesInImagePixels() throws Exception {
        ShadowActivity result = crop(cardImage(400, 240), R.id.button_crop_done);

        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent data = result.getResultIntent();
        assertTrue(data.getBooleanExtra("com.mitavik.mobile.bcr.NEED_CROP", false));
        CropEdges edges = data.getParcelableExtra("com.mitavik.mobile.bcr.EDGES");
        float[] quad = edges.getQuad().toArray();
        // The first quad is the image inset by 5% on each side, in the image's own pixels.
        assertEquals(20f, quad[0], 0.01f);
        assertEquals(12f, quad[1], 0.01f);
        assertEquals(380f, quad[4], 0.01f);
        assertEquals(228f, quad[5], 0.01f);
    }

    @Test
    public void keepingWholeImageReturnsNoCrop() throws Exception {
        ShadowActivity result = crop(cardImage(400, 240), R.id.button_crop_skip);

        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The default passed here is true, so a missing extra would also fail. The extra must be
        // present and set to false.
        assertEquals(false, result.getResultIntent().getBooleanExtra("com.mitavik.mobile.bcr.NEED_CROP", true));
        assertNull(result.getResultIntent().getParcelableExtra("com.mitavik.mobile.bcr.EDGES"));
    }
}
