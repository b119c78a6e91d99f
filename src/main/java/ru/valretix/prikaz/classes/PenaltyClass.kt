package ru.valretix.prikaz.classes

import java.io.Serializable

class PenaltyClass : Serializable {

    var id: Int = 0
    var ids: Int = 0
    var fkCategoryId: Int = 0
    var guid: String = ""
    var name: String = ""
    var num: Double = 0.0
    var data: String = ""
    var shortResult: String = ""
    var fullResult: String = ""
    var isMain: Boolean = false
    /**
     * "SOFT", "HARD", another value or null; it picks the colour of the result panel.
     */
    var itemType: String? = null
    var isFavorite: Boolean = false

    var searchName: String = ""
    var searchData: String = ""
}
