package com.mitavik.mobile.bcr.ui.view.activity.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.ui.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomMoreActivityTest {

    @Test
    public void itemsOpenTheFaqAndTheAboutScreen() {
        CustomMoreActivity activity = Robolectric.buildActivity(CustomMoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomMoreActivity.class)).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Not the full version: buy, rate, FAQ, tell a friend, Facebook, Twitter, about.
        assertEquals(7, list.getAdapter().getCount());
        ShadowActivity shadow = shadowOf(activity);

        shadowOf(list).performItemClick(2);
        Intent faq = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.faq_link)), faq.getData());

        shadowOf(list).performItemClick(6);
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
