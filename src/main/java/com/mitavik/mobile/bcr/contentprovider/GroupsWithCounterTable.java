/*
 * Gives a groups Uri joined with contacts not marked deleted, and GroupItem, a serializable group
 * value used as a labeled item. GroupItem carries an id, title, contact count and type, and
 * equality depends only on the title.
 */
package com.mitavik.mobile.bcr.contentprovider;

import android.content.Context;
import android.net.Uri;

import com.mitavik.mobile.bcr.contacts.model.LabeledItem;

import java.io.Serializable;

public class GroupsWithCounterTable
{
    /**
     * The text after /content/ is a LEFT JOIN expression. Keeping is_delete = 0 inside ON, not in
     * a WHERE, keeps groups that have no live contacts.
     */
    public static Uri getContentUri( Context context )
    {
        return Uri
            .parse( "content://" + BcrContentProvider.getAuthority( context ) + "/content/groups LEFT JOIN contacts ON ( groups._id = contacts.group_id AND is_delete = 0  )" );
    }

    /**
     * A count or type of -1 is what the shorter constructors pass when the value is not given.
     */
    public static class GroupItem implements LabeledItem, Serializable
    {
        public final String id;
        public final String title;
        public final int contactsCount;
        public final int type;

        public GroupItem( String groupId, String title )
        {
            this( groupId, title, -1 );
        }

        public GroupItem( String groupId, String title, int contactsCount )
        {
            this( groupId, title, contactsCount, -1 );
        }

        public GroupItem( String groupId, String title, int contactsCount, int type )
        {
            this.id = groupId;
            this.title = title;
            this.type = type;
            this.contactsCount = contactsCount;
        }

        @Override
        public String getLabel( Context context )
        {
            return title;
        }

        /**
         * Hashes only the title, matching equals, so items with equal titles share a hash whatever
         * their ids.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ( ( title == null ) ? 0 : title.hashCode() );
            return result;
        }

        /**
         * Two items with the same title are equal even when id, count or type differ. Two null
         * titles also count as equal.
         */
        @Override
        public boolean equals( Object obj )
        {
            if ( this == obj ) return true;
            if ( obj == null ) return false;
            if ( getClass() != obj.getClass() ) return false;
            GroupItem other = (GroupItem)obj;
            if ( title == null )
            {
                if ( other.title != null ) return false;
            }
            else if ( !title.equals( other.title ) ) return false;
            return true;
        }

    }
}
