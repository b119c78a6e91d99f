package ru.valretix.prikaz.classes

/**
 * One row of a contents list: a part (isPart), a header (isHead; isFixHead marks the favourites
 * header) or an article. Appendix rows from SIGNS reuse it, with firstText and lastText.
 */
class ContentClass {

    /**
     * 0 means no article, so the row cannot be opened.
     */
    var id: Int = 0
    var ids: Int = 0
    var guid: String = ""
    var partId: Int = 0
    var num: Double = 0.0
    var textNum: String = ""
    var name: String = ""
    var isPart: Boolean = false
    var isHead: Boolean = false
    var isFixHead: Boolean = false
    var isFixed: Boolean = false
    var searchName: String = ""
    var firstText: String? = null
    var lastText: String? = null

    /**
     * "textNum. name", e.g. "2" and "Общие положения" give "2. Общие положения".
     */
    val fullName: String
        get() = "$textNum. $name"
}
