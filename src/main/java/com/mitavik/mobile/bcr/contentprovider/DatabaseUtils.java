/*
 * Builds an SQL IN clause with one placeholder per value: inForSelection("_id", 3) gives _id IN
 * (?,?,?), and any length below 2 gives a single placeholder.
 */
package com.mitavik.mobile.bcr.contentprovider;

public class DatabaseUtils {

    public static String inForSelection(String columnName, int length)  {
        StringBuilder builder = new StringBuilder();
        
        builder.append(columnName).append(" IN (?");
        for(int i = 1; i < length; i += 1) {
            builder.append(",?");
        }        
        builder.append(')');
        
        return builder.toString();
    }
}
