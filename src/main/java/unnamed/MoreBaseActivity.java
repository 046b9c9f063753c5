package unnamed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.preferences.AboutListMenuFragment;

/**
 * The "More" screen: the More list (AboutListMenuFragment: buy, rate, FAQ, tell a friend, follow,
 * about) in R.id.more_layout, titled "More", with Up going back. The flavour's CustomMoreActivity
 * is the screen declared and started.
 */
public abstract class MoreBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_phone_more);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.more_layout, new AboutListMenuFragment()).commit();
        }
        getSupportActionBar().setTitle(R.string.label_more);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The view with this id; the flavour's subclass caches the lookups.
     */
    public View findCachedView(int id) {
        return findViewById(id);
    }
}
