package ru.valretix.prikaz.classes

class DocClass {

    var id: Int = 0
    var num: Int = 0
    var name: String = ""
    var smallText: String = ""
    /**
     * "DOC_LINK", "DOC_TEXT" or "DOC_IMAGE".
     */
    var docType: String = ""
    /**
     * HTML text for DOC_TEXT, a store package id for DOC_LINK. The list query leaves it null.
     */
    var data: String? = null
}
