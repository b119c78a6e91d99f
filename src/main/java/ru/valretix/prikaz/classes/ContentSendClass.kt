package ru.valretix.prikaz.classes

import java.io.Serializable

/**
 * A point, footnote or article handed to ArticlesActivity or a dialog. The 3rd and 4th
 * constructor arguments are kept as textNum and name; SearchActivity passes them named name and
 * info, so the parameters keep those names.
 */
class ContentSendClass(
    val id: Int,
    val guid: String,
    name: String?,
    info: String,
    val articleName: String? = null,
    var isFavorite: Boolean = false,
) : Serializable {

    val textNum: String? = name
    val name: String = info
}
