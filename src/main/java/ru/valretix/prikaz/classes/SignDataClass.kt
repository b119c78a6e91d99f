/*
 * An immutable record that implements Serializable so it can go through Java serialization.
 */
package ru.valretix.prikaz.classes

import java.io.Serializable

data class SignDataClass(
    val id: Int,
    val categoryId: Int,
    val categoryName: String,
    val name: String,
    val data: String?,
    val advancedInfo: String?,
    val signCollection: String?,
    val type: String,
    ):Serializable {

    /**
     * Sits outside the constructor, so equals, hashCode and copy ignore guid.
     */
    var guid: String = ""

    /**
     * Prints only name, hiding every other field.
     */
    override fun toString(): String {
        return name
    }

}
