/*
 * Shows one image loaded from the URI passed as the "img_url_extr" extra, with the action bar
 * hidden. start() puts the URI into the intent that onCreate reads back, and setupImage loads the
 * bitmap and attaches a click listener. The home item in the options menu closes the screen.
 */
package com.mitavik.mobile.bcr.cardholder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.mitavik.mobile.bcr.R;

import unnamed.ImageClickListener;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.ImageUtils;

/**
 * Displays a card image with the action bar hidden.
 */
public class CardImageDemoActivity extends Activity {
    public static final String TAG = CardImageDemoActivity.class.getName();
    public ActionBar actionBar;

    /**
     * The extra key must match the one onCreate checks and reads.
     */
    public static void start(Context context, Uri imageUri) {
        Intent intent = new Intent(context, CardImageDemoActivity.class);
        intent.putExtra("img_url_extr", imageUri);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_demo_activity);
        // A missing extra is logged and finish is requested.
        if (getIntent() == null || !getIntent().hasExtra("img_url_extr")) {
            Logger.error(TAG, "Should call CardImageDemoActivity" + " with image URI specified");
            finish();
        }

        ImageView img = (ImageView) findViewById(R.id.image_view);
        Uri imageUri = getIntent().getParcelableExtra("img_url_extr");
        setupImage(img, imageUri);

        // Up navigation is enabled before the bar is hidden, so the home item keeps working if the
        // bar is shown again.
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.hide();
        }
    }

    /**
     * Does nothing when the view is null. Any Throwable from loading is logged and the view keeps
     * no bitmap, but the click listener stays attached.
     */
    public final void setupImage(ImageView img, Uri imageUri) {
        Logger.info(TAG, "setupImage " + imageUri);

        if (img != null) {
            img.setOnClickListener(new ImageClickListener(this));
            try {
                Bitmap image = ImageUtils.loadImage(this, imageUri);
                img.setImageBitmap(image);
            } catch (Throwable t) {
                Logger.exception(TAG, "Failed to load image", t);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is cleared before inflating so that repeated calls do not duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.card_demo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
