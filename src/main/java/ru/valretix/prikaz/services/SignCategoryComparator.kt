/*
 * Orders SignClass items by ascending num, the same key PicsByIdComparator uses.
 */
package ru.valretix.prikaz.services

import ru.valretix.prikaz.classes.SignClass

class SignCategoryComparator : Comparator<Any?> {
    override fun compare(a:Any?, b:Any?) = compareValues( (a as SignClass).num, (b as SignClass).num)
}
