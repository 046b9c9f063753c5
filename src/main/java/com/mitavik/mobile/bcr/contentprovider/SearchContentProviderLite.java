/*
 * Gives the search content provider a fixed authority for the lite package.
 */
package com.mitavik.mobile.bcr.contentprovider;

public class SearchContentProviderLite extends SearchContentProvider
{
    @Override
    public String getAuthority()
    {
        return "com.mitavik.mobile.bcr.lite.provider.search";
    }
}
