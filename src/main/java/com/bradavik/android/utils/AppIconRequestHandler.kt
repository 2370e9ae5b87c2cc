/*
 * A Picasso request handler that draws an installed app's icon into a bitmap, so icons load
 * through Picasso like any image.
 */
package com.bradavik.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler

/**
 * Loads an installed app's icon for a Picasso uri of the form "app-icon:<package name>".
 */
class AppIconRequestHandler(private val context: Context) : RequestHandler() {

    override fun canHandleRequest(data: Request): Boolean = data.uri?.scheme == SCHEME

    override fun load(request: Request, networkPolicy: Int): Result {
        // "app-icon:some.package" gives "some.package"; an unknown package makes
        // getApplicationIcon throw NameNotFoundException out of load.
        val drawable = context.packageManager.getApplicationIcon(request.uri.schemeSpecificPart)
        // Drawables with no intrinsic size report -1, so both sides are raised to at least 1
        // pixel, which createBitmap requires.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return Result(bitmap, Picasso.LoadedFrom.DISK)
    }

    companion object {
        const val SCHEME = "app-icon"
    }
}
