/*
 * Loads an image URL as a bitmap into the given ImageView through Glide, using the view's context.
 */
package se.renvoria.oltoppen.helpers

import android.widget.ImageView

import com.bumptech.glide.Glide

object BBImage {
    fun set(image: String?, teaserImage: ImageView) {
        Glide.with(teaserImage.context)
                .asBitmap()
                .load(image)
                .into(teaserImage)
    }
}
