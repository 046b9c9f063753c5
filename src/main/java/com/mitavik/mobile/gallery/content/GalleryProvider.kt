/*
 * Serves files through FileProvider under an authority made from the package name. Before the MIME
 * lookup it lowercases the URI path, so the case of a file extension does not change the reported
 * type.
 */
package com.mitavik.mobile.gallery.content

import android.content.Context
import android.net.Uri
import java.util.Locale
import android.support.v4.content.FileProvider

internal class GalleryProvider : FileProvider() {
    companion object {
        fun getAuthority(context: Context) = "${context.applicationInfo.packageName}.gallery_provider"
    }

    override fun getType(uri: Uri): String? {
        val builder = Uri.Builder()
        builder.scheme(uri.scheme)
        builder.authority(uri.authority)
        // For example, a path ending in "/Photo.JPG" is looked up as "/photo.jpg". Empty paths,
        // queries and fragments are left out of the rebuilt URI.
        uri.path?.let { path -> if (path.isNotEmpty()) builder.path(path.lowercase(Locale.getDefault())) }
        uri.query?.let { query -> if (query.isNotEmpty()) builder.query(query) }
        uri.fragment?.let { fragment -> if (fragment.isNotEmpty()) builder.fragment(fragment) }
        return super.getType(builder.build())
    }

}
