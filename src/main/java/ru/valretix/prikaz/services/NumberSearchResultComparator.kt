/*
 * Orders SearchClass items by repeatCount, highest first, because b is compared before a.
 */
package ru.valretix.prikaz.services

import ru.valretix.prikaz.classes.SearchClass

class NumberSearchResultComparator : Comparator<Any?> {
     override fun compare(a:Any?, b:Any?) = compareValues( (b as SearchClass).repeatCount, (a as SearchClass).repeatCount)
}
