/*
 * Handles AtlasNotInitializedException by printing its string form to standard output.
 */
package it.obratro.app.android

import com.belvadex.atlas.AtlasNotInitializedException

object ExceptionLogger : (AtlasNotInitializedException) -> Unit {
    override fun invoke(ex: AtlasNotInitializedException) {
        println(ex.toString())
    }
}
