/*
 * Writes a 320 by 200 JPEG to the cache, opens the image screen as the card screen does, and
 * checks that the screen shows the bitmap at full size with its action bar hidden until the image
 * is tapped.
 */
package com.mitavik.mobile.bcr.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.mitavik.mobile.bcr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CardImageDemoActivityTest {

    @Test
    public void theCardImageFillsTheScreenAndATapBringsBackTheBar() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // A plain ARGB bitmap compressed at quality 90; the file only has to decode back to 320 by
        // 200.
        Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Activity card = Robolectric.setupActivity(Activity.class);

        // as the card screen opens a tapped image
        CardImageDemoActivity.start(card, Uri.fromFile(file));
        // The screen is built from the intent that start queued on the card activity, so it gets
        // the file's Uri exactly as start packs it.
        CardImageDemoActivity screen = Robolectric.buildActivity(CardImageDemoActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();

        ImageView image = (ImageView) screen.findViewById(R.id.image_view);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The shown bitmap is 320 by 200, the file's own size, so the image was not scaled down
        // when it was decoded.
        assertEquals(320, shown.getWidth());
        assertEquals(200, shown.getHeight());
        assertFalse(screen.actionBar.isShowing());
        // The tap shows the bar again, which the next assert checks.
        image.performClick();
        assertTrue(screen.actionBar.isShowing());
    }
}
