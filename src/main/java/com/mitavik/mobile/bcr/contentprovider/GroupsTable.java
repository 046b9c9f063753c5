/*
 * Describes the groups table: its SQLite schema, its content Uri, its migrations from schema
 * versions 1 and 2, and the mapping between group type codes and localized group names. create
 * builds the table with a title index, three special rows marked by type code, and two triggers
 * that roll back any delete of a special row and any update whose new type is not SIMPLE. Each
 * upgrade drops the update trigger, adds a special row, moves contacts out of old groups whose
 * title matches a localized name, deletes those groups, and recreates the trigger last. Name
 * matching reads string resources once per language in LOCALES.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.utils.CloseableUtils;

import java.util.Locale;

/**
 * Contacts groups table description
 */
public final class GroupsTable
{
    /**
     * Special rows are inserted without a title, so their title stays NULL; SQLite lets a UNIQUE
     * column hold several NULLs, so the three rows do not collide. Rows inserted without
     * group_type get SIMPLE (0).
     */
    private static final String CREATE_STATEMENT = "CREATE TABLE groups ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "title TEXT UNIQUE, "
        + "sort_order INTEGER, "
        + "group_type INTEGER DEFAULT " + GroupType.SIMPLE.type
        + " )";

    /**
     * The unsorted row gets the largest int as sort_order, one above my cards (MAX-1) and two
     * above inbox (MAX-2). An ascending sort on sort_order therefore puts simple groups first,
     * then inbox, then my cards, then unsorted.
     */
    private static final String CREATE_UNSORTED_GROUP_STATEMENT = "INSERT INTO groups ("
        + "sort_order, "
        + "group_type "
        + ") VALUES ( "
        + Integer.MAX_VALUE + ","
        + GroupType.UNSORTED.type
        + ")";

    private static final String CREATE_INBOX_CARDS_GROUP_STATEMENT = "INSERT INTO groups ("
        + "sort_order, "
        + "group_type "
        + ") VALUES ( "
        + ( Integer.MAX_VALUE - 2 ) + ","
        + GroupType.INBOX_CARDS.type
        + ")";

    private static final String CREATE_MY_CARDS_GROUP_STATEMENT = "INSERT INTO groups ("
        + "sort_order, "
        + "group_type "
        + ") VALUES ( "
        + ( Integer.MAX_VALUE - 1 ) + ","
        + GroupType.MY_BUSINESS_CARDS.type
        + ")";

    /**
     * Fires only when the row being deleted is special. RAISE(ROLLBACK) aborts the whole enclosing
     * transaction, not just this statement.
     */
    private static final String CREATE_DELETE_TRIGGER_STATEMENT = "CREATE TRIGGER delete_from_groups_table BEFORE DELETE ON groups "
        + "WHEN OLD.group_type != " + GroupType.SIMPLE.type + " "
        + "BEGIN SELECT RAISE(ROLLBACK, 'Special group for ungrouped contacts can not be removed') FROM groups; END;";

    /**
     * Tests NEW, not OLD, so the update is rolled back when a special row is edited and also when
     * a simple row is given a special type. Any upgrade step that sets a type must therefore run
     * while this trigger is dropped.
     */
    private static final String CREATE_UPDATE_TRIGGER_STATEMENT = "CREATE TRIGGER update_groups_table BEFORE UPDATE ON groups "
        + "WHEN NEW.group_type != " + GroupType.SIMPLE.type + " "
        + "BEGIN SELECT RAISE(ROLLBACK, 'Special group for ungrouped contacts can not be updated') FROM groups; END;";

    /**
     * Languages whose string resources are compared when matching group names. getOldGroupIds
     * relies on this order to line up query arguments.
     */
    public static final String[] LOCALES = new String[] { "en", "ru" };

    /**
     * Existing rows take the default, so every version-1 group becomes SIMPLE.
     */
    private static final String UPDATE_STATEMENT = "ALTER TABLE groups ADD group_type INTEGER DEFAULT " + GroupType.SIMPLE.type;

    /**
     * Row 1 is marked UNSORTED after its merge. This must run before the update trigger is
     * recreated, or the trigger would roll it back.
     */
    private static final String UPDATE_UNSORTED_GROUP_STATEMENT = "UPDATE groups SET group_type = " + GroupType.UNSORTED.type + " WHERE _id = 1";

    /**
     * Returns the Uri to the table content
     *
     * @param context the context
     * @return groups table uri
     */
    public static Uri getContentUri( Context context )
    {
        return Uri.parse( "content://" + BcrContentProvider.getAuthority( context ) + "/content/groups" );
    }

    /**
     * Static factory method, creates table using table create statement, creates index on title column,
     * inserts the special groups and creates the triggers protecting them
     * 
     * @param db
     *            a database to create table in
     */
    public static void create( SQLiteDatabase db )
    {
        db.execSQL( CREATE_STATEMENT );
        db.execSQL( "CREATE INDEX groups_title_index ON groups(title)" );
        // In a new table these inserts take _id 1 (unsorted), 2 (my cards) and 3 (inbox), in this
        // order.
        db.execSQL( CREATE_UNSORTED_GROUP_STATEMENT );
        db.execSQL( CREATE_MY_CARDS_GROUP_STATEMENT );
        db.execSQL( CREATE_INBOX_CARDS_GROUP_STATEMENT );
        // The triggers are created after the inserts, so the special rows are already in place
        // when the protection starts.
        db.execSQL( CREATE_DELETE_TRIGGER_STATEMENT );
        db.execSQL( CREATE_UPDATE_TRIGGER_STATEMENT );
    }

    /**
     * Migrates a version-1 table. The ALTER must come before the my-cards insert and lookup,
     * because both use group_type. Groups titled with the my-cards, uncategorized or inbox name in
     * any LOCALES language are merged into the new my-cards row, row 1 and row 2.
     */
    public static void upgradeFrom1To2( SQLiteDatabase db, Context context )
    {
        db.execSQL( "DROP TRIGGER delete_from_groups_table" );
        db.execSQL( CREATE_DELETE_TRIGGER_STATEMENT );
        db.execSQL( "DROP TRIGGER update_groups_table" );
        db.execSQL( UPDATE_STATEMENT );
        db.execSQL( CREATE_MY_CARDS_GROUP_STATEMENT );
        // Gives the _id of the just-inserted my-cards row, or null unless exactly one such row
        // exists.
        String myCardsId = getMyCardsGroupId( db );

        // Merging old groups into the new category for user contacts
        mergeOldGroups(db, context, R.string.category_my_cards, myCardsId);

        // Uncategorized cards group was existed and should be saved
        mergeOldGroups(db, context, R.string.category_uncategorized, String.valueOf(1));

        // Inbox cards group was existed and should be saved
        mergeOldGroups(db, context, R.string.category_inbox, String.valueOf(2));

        // Runs after the merges into row 1 and while the update trigger is dropped.
        db.execSQL( UPDATE_UNSORTED_GROUP_STATEMENT );
        db.execSQL( CREATE_UPDATE_TRIGGER_STATEMENT );
    }

    /**
     * Migrates a version-2 table by adding the title index and the inbox row. Contacts of groups
     * titled with the inbox name in any LOCALES language move to that row, and the update trigger
     * is recreated at the end.
     */
    public static void upgradeFrom2To3( SQLiteDatabase db, Context context )
    {
        db.execSQL( "CREATE INDEX groups_title_index ON groups(title)" );
        db.execSQL( "DROP TRIGGER update_groups_table" );
        db.execSQL( CREATE_INBOX_CARDS_GROUP_STATEMENT );
        String inboxCardsId = getInboxCardsGroupId( db );

        // Inbox cards group was existed and should be saved
        mergeOldGroups(db, context, R.string.category_inbox, inboxCardsId);

        db.execSQL( CREATE_UPDATE_TRIGGER_STATEMENT );
    }

    /**
     * For each matching old group, contacts are repointed first and the group row is deleted
     * afterwards, so no contact is left on a deleted id. A null list means no title matched, and
     * nothing changes. Each delete passes through the delete trigger, so a matched row that is not
     * SIMPLE rolls back the transaction.
     */
    private static void mergeOldGroups (
            SQLiteDatabase db,
            Context context,
            int stringResId,
            String newGroupId )
    {
        String[] oldGroupIds = getOldGroupIds( db, context, stringResId );
        if(oldGroupIds != null) {
            for (String oldGroupId : oldGroupIds) {
                db.execSQL( getUpdateContactsGroupIdStatement( oldGroupId, newGroupId ) );
                db.delete( "groups", "_id = ?", new String[] { oldGroupId } );
            }
        }
    }


    /**
     * Returns the _id, as text, of the single MY_BUSINESS_CARDS row, or null when there are none
     * or several.
     */
    private static String getMyCardsGroupId( SQLiteDatabase db )
    {
        Cursor cursor = null;
        try {
            cursor = db.query( "groups", new String[] { "_id" }, "group_type = ? ", new String[] {
                Integer.toString( GroupType.MY_BUSINESS_CARDS.type ) }, null, null, null );
            if ( cursor.getCount() != 1 ) return null;
            cursor.moveToPosition( 0 );
            return cursor.getString( cursor.getColumnIndex( "_id" ) );
        } finally {
            CloseableUtils.close( cursor );
        }
    }

    /**
     * Same lookup as getMyCardsGroupId, for the INBOX_CARDS row.
     */
    private static String getInboxCardsGroupId( SQLiteDatabase db )
    {
        Cursor cursor = null;
        try {
            cursor = db.query( "groups", new String[] { "_id" }, "group_type = ? ", new String[] {
                Integer.toString( GroupType.INBOX_CARDS.type ) }, null, null, null );
            if ( cursor.getCount() != 1 ) return null;
            cursor.moveToPosition( 0 );
            return cursor.getString( cursor.getColumnIndex( "_id" ) );
        } finally {
            CloseableUtils.close( cursor );
        }
    }

    /**
     * Builds one "title = ?" per locale, joined by "or". With LOCALES en and ru this gives "title
     * = ? or title = ?", bound to the English and Russian strings. Returns null instead of an
     * empty array when no row matches.
     */
    private static String[] getOldGroupIds(SQLiteDatabase db, Context context, int stringResId){
        final String[] locales = getAllLocales( context, stringResId );

        String selection = "";
        for ( int i = 0; i < locales.length; i++ )
        {
            if ( i < locales.length - 1 )
            {
                selection = selection + "title = ? or ";
            } else
            {
                selection = selection + "title = ?";
            }
        }

        Cursor cursor = null;
        try
        {
            cursor = db.query( "groups", new String[] { "_id" }, selection, locales, null, null, null );
            String[] groupIds = new String[cursor.getCount()];
            for ( int i = 0; i < cursor.getCount(); i++ )
            {
                cursor.moveToPosition( i );
                groupIds[i] = cursor.getString( cursor.getColumnIndex( "_id" ) );
            }
            if ( groupIds.length != 0 )
            {
                return groupIds;
            }
            else
            {
                return null;
            }
        }
        finally
        {
            CloseableUtils.close( cursor );
        }
    }

    /**
     * The ids are put into the SQL text, not bound as arguments. For example, old "5" and new "2"
     * give "UPDATE contacts SET group_id = 2 WHERE group_id = 5".
     */
    private static String getUpdateContactsGroupIdStatement( String oldGroupId, String newGroupId )
    {
        return "UPDATE contacts SET group_id = " + newGroupId + " WHERE group_id = " + oldGroupId;
    }

    /**
     * Special rows store no title, so their name comes from the string resource in the context's
     * current language. Any other type, SIMPLE included, returns previous unchanged.
     */
    public static String getName( int type, String previous, Context context )
    {
        String result = previous;
        if ( type == GroupType.UNSORTED.type )
        {
            result = context.getString( R.string.category_uncategorized );
        }
        else if ( type == GroupType.MY_BUSINESS_CARDS.type )
        {
            result = context.getString( R.string.category_my_cards );
        }
        else if ( type == GroupType.INBOX_CARDS.type )
        {
            result = context.getString( R.string.category_inbox );
        }
        return result;
    }

    /**
     * Checks my cards, then unsorted, then inbox, and the first match wins. A name that matches
     * none of them, or a null name, gives SIMPLE.
     */
    public static GroupType getType( Context context, String groupName )
    {
        GroupType result = GroupType.SIMPLE;
        if ( isMyBusinessCardsGroup( context, groupName ) )
        {
            result = GroupType.MY_BUSINESS_CARDS;
        }
        else if ( isUnsortedGroup( context, groupName ) )
        {
            result = GroupType.UNSORTED;
        }
        else if ( isInboxCardsGroup( context, groupName ) )
        {
            result = GroupType.INBOX_CARDS;
        }
        return result;
    }

    /**
     * True when the name equals the uncategorized string in any LOCALES language or the fixed
     * system name. A null name gives false.
     */
    public static boolean isUnsortedGroup( Context context, String groupName )
    {
        return isEqualsToResource( context, groupName, R.string.category_uncategorized )
            || TextUtils.equals( groupName, GroupType.UNSORTED.getSystemName() );
    }

    public static boolean isInboxCardsGroup( Context context, String groupName )
    {
        return isEqualsToResource( context, groupName, R.string.category_inbox )
                || TextUtils.equals( groupName, GroupType.INBOX_CARDS.getSystemName() );
    }

    public static boolean isMyBusinessCardsGroup( Context context, String groupName )
    {
        return isEqualsToResource( context, groupName, R.string.category_my_cards )
            || TextUtils.equals( groupName, GroupType.MY_BUSINESS_CARDS.getSystemName() );
    }

    /**
     * Loads the resource once per LOCALES language through a Resources object built on the shared
     * assets and a copied Configuration, and returns on the first exact match. Building a
     * Resources object pushes its configuration into the shared AssetManager, so the finally block
     * builds one more with the saved locale to restore it.
     */
    private static boolean isEqualsToResource( Context context, String string, int resourceId )
    {
        final Resources resources = context.getResources();
        final AssetManager assets = resources.getAssets();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        
        // The Configuration is copied, so switching its locale leaves the context's own
        // configuration untouched.
        final Configuration config = new Configuration( resources.getConfiguration() );
        final Locale currentLocale = config.locale;
        
        try
        {
            for ( String localeStr : LOCALES )
            {
                Locale locale = new Locale( localeStr );
                config.locale = locale;
                

                Resources engResources = new Resources( assets, metrics, config );
                String value = engResources.getString( resourceId );
                if ( value.equals( string ) )
                {
                    return true;
                }
            }
        }
        finally
        {
            config.locale = currentLocale;
            new Resources( assets, metrics, config );
        }
        return false;
    }

    /**
     * Same locale switching as isEqualsToResource, but every value is collected. Index i holds the
     * string for LOCALES[i], for example index 0 English and index 1 Russian.
     */
    private static String[] getAllLocales( Context context, int resourceId )
    {
        final Resources resources = context.getResources();
        final AssetManager assets = resources.getAssets();
        final DisplayMetrics metrics = resources.getDisplayMetrics();

        final Configuration config = new Configuration( resources.getConfiguration() );
        final Locale currentLocale = config.locale;
        final String[] result = new String[LOCALES.length];
        try
        {
            for ( int i = 0; i < LOCALES.length; i++ )
            {
                String localeStr = LOCALES[i];
                Locale locale = new Locale( localeStr );
                config.locale = locale;

                Resources engResources = new Resources( assets, metrics, config );
                String value = engResources.getString( resourceId );

                result[i] = value;

            }
        }
        finally
        {
            config.locale = currentLocale;
            new Resources( assets, metrics, config );
        }
        return result;
    }

    /**
     * The type codes are the values stored in group_type. A system name is a fixed, untranslated
     * name accepted alongside the localized ones; SIMPLE has none and returns null.
     */
    public enum GroupType
    {
        SIMPLE( 0 )
        {
            @Override
            String getSystemName()
            {
                return null;
            }
        },
        UNSORTED( 1 )
        {
            @Override
            String getSystemName()
            {
                return "Ungrouped"; //$NON-NLS-1$
            }
        },
        MY_BUSINESS_CARDS( 2 )
        {
            @Override
            String getSystemName()
            {
                return "SelfCards"; //$NON-NLS-1$
            }
        },
        INBOX_CARDS( 3 )
        {
            @Override
            String getSystemName()
            {
                return "InboxCards"; //$NON-NLS-1$
            }
        };

        public final int type;

        GroupType( int type )
        {
            this.type = type;
        }

        abstract String getSystemName();
    }

}
