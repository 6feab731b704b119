/*
 * Empties the given Picasso instance's memory cache, so later loads fetch their images again.
 */
package com.squareup.picasso

/**
 * In Picasso's package to reach its package-private memory cache.
 */
object PicassoTool {
    fun clearCache(picasso: Picasso) {
        picasso.cache.clear()
    }
}
