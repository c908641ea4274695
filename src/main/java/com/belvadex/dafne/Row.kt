package com.belvadex.dafne

class Row {
    var id: String = ""
    var pagination: Pagination = Pagination.NONE
    var pageControls: Boolean = false
    var ratio: Float = 0f
    var children: List<RowItem>? = null
}

class RowItem {
    var id: String = ""
    var width: Int = 12
    var resourceModel: String? = null
    var resource: Any? = null
}

enum class Pagination(val value: String) {
    NONE("none"),
    PAGED("paged");

    companion object {
        /** An unknown or empty value gives the first one. */
        fun fromValue(value: String) = values().firstOrNull { it.value == value } ?: values()[0]
    }
}

/** The default resource model of a row item. */
class HomeBlockStandard(val title: String?, val image: String?, val link: String?)
