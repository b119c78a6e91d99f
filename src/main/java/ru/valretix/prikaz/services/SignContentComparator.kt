/*
 * Orders ContentClass items by ascending num; other argument types fail the cast.
 */
package ru.valretix.prikaz.services

import ru.valretix.prikaz.classes.ContentClass

class SignContentComparator : Comparator<Any?> {
    override fun compare(a:Any?, b:Any?) = compareValues( (a as ContentClass).num, (b as ContentClass).num)
}
