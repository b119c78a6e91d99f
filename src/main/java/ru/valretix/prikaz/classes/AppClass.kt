package ru.valretix.prikaz.classes

/**
 * One entry of the products list. smallName holds the description, and link the store package
 * id. A header entry (isHead) uses only name.
 */
class AppClass(
    val id: Int,
    val name: String,
    val smallName: String,
    val link: String,
    val isHead: Boolean,
)
