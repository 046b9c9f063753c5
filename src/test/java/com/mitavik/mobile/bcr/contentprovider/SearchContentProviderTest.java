/*
 * Follows one search suggestion from the search provider to the open card screen. suggest queries
 * the provider's suggest path with the selection read from res/xml/searchable, as SearchManager
 * would. searchableAttribute reads the attributes of that file's root element. The test joins the
 * suggestion's data id onto the searchable's intent data, reads the card through the resulting
 * URI, and starts the app's searchable activity with it, which must end on ContactCardActivity.
 * Each test gets a fresh store from CardStore.open.
 */
package com.mitavik.mobile.bcr.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.StartApp;
import com.mitavik.mobile.bcr.cardholder.ContactCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class SearchContentProviderTest {

    /**
     * The namespace URI of android: attributes, which getAttributeValue needs to find them.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CardStore.open(app);
    }

    @After
    public void tearDown() throws Exception {
        CardStore.close();
    }

    @Test
    public void suggestsTheMatchingCardAsAViewOfItsUri() throws Exception {
        String ann = CardStore.save(app, CardStore.card("Ann", "Lee", "Acme", "555 0100"), null);
        CardStore.save(app, CardStore.card("Bob", "Ray", "Bolt", "555 0200"), null);

        // "lee" matches Ann's family name and nothing on Bob's card, so there is exactly one
        // suggestion.
        Cursor suggestions = suggest("lee");
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("Ann Lee", suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        assertEquals("Acme", suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)));
        // The data id will become the last path segment of the view URI, so it must equal the card
        // id.
        String dataId = suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
        suggestions.close();

        // The search framework appends the data id to the searchable's intent data.
        assertEquals("android.intent.action.VIEW", searchableAttribute("searchSuggestIntentAction"));
        Uri view = Uri.parse(searchableAttribute("searchSuggestIntentData") + "/" + dataId);
        assertEquals(ann, view.getLastPathSegment());
        // The view URI is answered by the app's own content provider, and its display_name is the
        // full name of the card.
        Cursor card = app.getContentResolver().query(view, new String[] { "display_name" }, null, null, null);
        card.moveToFirst();
        assertEquals("Ann Lee", card.getString(0));
        card.close();

        // The app's searchable activity (SEARCH with this searchable) gets the picked suggestion,
        // which opens the card.
        ActivityInfo searchable = app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()), PackageManager.GET_META_DATA).activityInfo;
        // The activity that answers ACTION_SEARCH in this package declares the searchable XML as
        // its meta-data. It is the activity the picked suggestion is sent to.
        assertEquals(R.xml.searchable, searchable.metaData.getInt("android.app.searchable"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The VIEW intent is sent by class name to that searchable activity. The screen that
        // StartApp.follow returns must be the card screen, and it must carry the card id as an
        // extra.
        Activity screen = StartApp.follow(app, new Intent(Intent.ACTION_VIEW, view).setClassName(app, searchable.name), true);
        assertTrue(screen instanceof ContactCardActivity);
        assertEquals(ann, screen.getIntent().getStringExtra("com.mitavik.mobile.bcr.CONTACT_ID"));
    }

    /**
     * Queries as SearchManager does for a searchable with a suggest selection.
     */
    static Cursor suggest(String query) {
        // The authority and the suggest path are the ones SearchManager queries. The limit
        // parameter matches the one SearchManager adds.
        Uri uri = Uri.parse("content://com.mitavik.mobile.bcr.provider.search/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "?limit=50");
        // The query text is the only selection argument for the searchable's
        // searchSuggestSelection. The projection and the sort order are left null.
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null,
                searchableAttribute("searchSuggestSelection"), new String[] { query }, null);
    }

    private static String searchableAttribute(String name) {
        try {
            XmlResourceParser parser = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.searchable);
            // The loop has no body. Each call to next() alone moves forward until it reaches the
            // root element, whose attributes are then read.
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            return parser.getAttributeValue(ANDROID, name);
        } catch (Exception e) {
            // Any error while reading the resource fails the calling test as an assertion error.
            throw new AssertionError(e);
        }
    }
}
