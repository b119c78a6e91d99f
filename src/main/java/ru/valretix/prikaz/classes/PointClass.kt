/*
 * Holds one point record; equality and copy cover only the constructor values, and mathCount is -1
 * when omitted.
 */
package ru.valretix.prikaz.classes

data class PointClass(
    val id: Int,
    val guid: String,
    val articleId: Int,
    val doubleNum: Double,
    val textNum: String,
    val data: String,
    var isFavorite: Boolean,
    var mathCount: Int = -1,
) {

    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore ids and articleName.
     */
    var ids: Int = 0
    var articleName: String = ""

}
