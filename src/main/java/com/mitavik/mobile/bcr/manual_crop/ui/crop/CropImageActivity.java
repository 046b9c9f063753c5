/*
 * Hosts CropImageFragment for an image URI passed in EXTRA_STREAM and hands the user's crop
 * decision back to the caller. getCropIntent builds the launch intent, and onCreate adds the
 * fragment under the tag "CropImageFragment" inside R.id.content. The fragment reports through
 * onCropFinished, which returns RESULT_OK with the need-crop flag and the edges and then closes
 * the activity.
 */
package com.mitavik.mobile.bcr.manual_crop.ui.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.mitavik.mobile.bcr.R;

import unnamed.CropImageFragment;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.CropEdges;

public class CropImageActivity extends AppCompatActivity implements CropImageFragment.OnCropListener {
    public static Intent getCropIntent(Context context, Uri receive) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra(Intent.EXTRA_STREAM, receive);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The action bar comes from the toolbar set on the line above, which gives the up arrow
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on first creation.
        if (savedInstanceState == null) {
            Uri receive = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            if (receive != null) {
                getFragmentManager().beginTransaction().replace(R.id.content, CropImageFragment.newInstance(receive), "CropImageFragment").commit();
            } else {
                // Without a URI the activity finishes with no result set, so the caller does not
                // get RESULT_OK.
                Logger.error("CropImageActivity", "No image id is provided with intent. Please use #getIntent(Context, long) to obtain a launch intent.");
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both the framework and the app home ids close the screen; any other item returns false
        // so it can be handled elsewhere.
        if (itemId != android.R.id.home && itemId != R.id.home) {
            return false;
        }
        finish();
        return true;
    }

    @Override
    public void onCropFinished(boolean needCrop, CropEdges edges) {
        Intent intent = new Intent();
        intent.putExtra("com.mitavik.mobile.bcr.NEED_CROP", needCrop);
        intent.putExtra("com.mitavik.mobile.bcr.EDGES", edges);
        // Callers read the two extras under these keys.
        setResult(RESULT_OK, intent);
        finish();
    }
}
