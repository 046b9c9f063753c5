/*
 * Serves search suggestions for the cardholder from a provider that only reads. query matches the
 * Uri against a lazily built UriMatcher: the shortcut path yields no cursor, the suggestion path
 * turns the typed text into a full-text match over the contacts Uri, and any other Uri throws. The
 * contacts query runs under this provider's own identity, and its rows are wrapped in
 * SearchSuggestionsCursor. Insert, update and delete are refused.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

import unnamed.SearchSuggestionsCursor;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.StringUtils;
import unnamed.ContactsUriProvider;

public class SearchContentProvider extends ContentProvider {
  private static final int MATCH_ALL_SUGGESTIONS = 0;
  private static final int MATCH_SHORTCUT = 1;
  /**
   * Null until the first query builds it through getUriMatcher.
   */
  public UriMatcher uriMatcher = null;

  private static final String PATH_SEARCH_SUGGEST_QUERY = "search_suggest_query";
  private static final String PATH_SEARCH_SUGGEST_SHORTCUT = "search_suggest_shortcut/*";

  /**
   * Each column must either map one-to-one to a column in the database, or alias to the correct
   * column name in the database
   */
  private static final String[] all = {
      "_id",
      "display_name AS suggest_text_1", // name
      "organization_company AS suggest_text_2", // organization/company
      "_id AS suggest_intent_data_id",
      "'_-1' AS " + SearchManager.SUGGEST_COLUMN_SHORTCUT_ID
  };

  public String getAuthority() {
    return "com.mitavik.mobile.bcr.provider.search";
  }

  /**
   * Both paths are registered under the authority from getAuthority; an unmatched Uri gets
   * NO_MATCH and falls to the exception in query.
   */
  public UriMatcher buildUriMatcher() {
    UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    matcher.addURI(getAuthority(), PATH_SEARCH_SUGGEST_QUERY, MATCH_ALL_SUGGESTIONS);
    matcher.addURI(getAuthority(), PATH_SEARCH_SUGGEST_SHORTCUT, MATCH_SHORTCUT);
    return matcher;
  }

  /**
   * Helper method to create a new matcher only one time
   * @return the {@link UriMatcher} used for this SearchContentProvider
   */
  public final UriMatcher getUriMatcher() {
    if (uriMatcher == null) {
      uriMatcher = buildUriMatcher();
    }
    return uriMatcher;
  }

  @Override
  public boolean onCreate() {
    // Nothing to set up here; the matcher is built on first use.
    return true;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getType(Uri uri) {
    // No MIME type is reported for any Uri.
    return null;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String query, String[] selectionArgs,
      String sortOrder) {
    Logger.debug("SearchContentProvider", "query uri=" + uri.toString());

    Cursor cursor;
    switch (getUriMatcher().match(uri)) {
      case MATCH_SHORTCUT:
        cursor = null; // shortcuts are not supported
        break;
      case MATCH_ALL_SUGGESTIONS:
        // The typed text arrives as the first selection argument; without it there is nothing to
        // search for.
        if (selectionArgs == null) {
          throw new IllegalArgumentException(
              "selectionArgs must be provided for the Uri: " + uri);
        }
        // Only the first element is used; any further arguments are ignored.
        cursor = querySuggestions(selectionArgs[0]);
        break;
      default:
        throw new IllegalArgumentException("Unknown Uri: " + uri);
    }

    return cursor;
  }

  public final Cursor querySuggestions(String query) {
    Uri uri = ContactsUriProvider.getContactsUri(getContext());

    // A query of no letters or digits (null included) has no term to match, so no suggestions.
    if (StringUtils.normalize(query).length() == 0) {
      return null;
    }

    // Each whitespace-separated fragment becomes a prefix term. For example, "jo sm" splits into
    // jo and sm, which are joined as "jo* sm*", so a card matches when it has words starting with
    // jo and with sm.
    String[] fragments = StringUtils.normalize(query).split("\\s+");
    String terms = StringUtils.joinStrings("* ", fragments) + "*";

    // Soft-deleted cards (is_delete = 1) are not suggested, as they are not listed.
    String[] selectionArgs = new String[] { terms, "0" };

    // Clearing the calling identity makes the contacts query run with this app's own identity
    // rather than the caller's. The identity is restored in finally, even if the query throws.
    long identity = Binder.clearCallingIdentity();
    try {
      Cursor cursor = getContext()
          .getContentResolver()
          .query(uri, all, "data MATCH ? AND is_delete = ?", selectionArgs, null);
      cursor = new SearchSuggestionsCursor(cursor);
      return cursor;
    } finally {
      Binder.restoreCallingIdentity(identity);
    }
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

}
