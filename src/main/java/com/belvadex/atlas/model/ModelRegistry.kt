package com.belvadex.atlas.model

/** Keeps the packages that hold the app's model classes. */
object ModelRegistry {
    var packages = emptyList<String>()

    fun register(packages: List<String>) {
        this.packages = packages
    }
}
