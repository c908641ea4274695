/*
 * Holds the two string constants that tag media as image or video.
 */
package it.obratro.app.android.data.models

object MediaFormat {
    const val Image = "image"
    const val Video = "video"
}
