/*
 * Holds mutable fields for one sign and builds a display name by joining name and data.
 */
package ru.valretix.prikaz.classes

class SignClass {

    var id: Int = 0
    var ids: Int = 0
    var guid: String = ""
    var categoryId: Int = 0
    var categoryType: String = ""
    var num: Double = 0.0
    var name: String = ""
    var data: String? = null
    var advancedText: String? = null
    var signCollection: String? = null
    var infoText: String? = null
    var isFavorite: Boolean = false

    var searchName: String = ""
    var searchInfo: String? = null

    var isFirstText: Boolean = false
    var isLastText: Boolean = false
    
    val fullName: String
        get() {
            // A null data gives name alone; name "A" with data "B" gives "A. B".
            return name + (if (data == null) "" else ". $data")
        }
}
