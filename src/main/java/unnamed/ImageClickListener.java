package unnamed;

import android.app.ActionBar;
import android.view.View;

import com.mitavik.mobile.bcr.cardholder.CardImageDemoActivity;

/**
 * A tap on the full-screen card image shows the hidden action bar (with its up button, which
 * closes the screen), and a second tap hides it again.
 */
public class ImageClickListener implements View.OnClickListener {

    private final CardImageDemoActivity activity;

    public ImageClickListener(CardImageDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActionBar actionBar = activity.actionBar;
        if (actionBar == null) {
            return;
        }
        if (actionBar.isShowing()) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }
}
