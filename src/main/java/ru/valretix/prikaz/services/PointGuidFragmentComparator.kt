/*
 * Orders PointClass items by ascending doubleNum, the same key PointArticleIdComparator uses.
 */
package ru.valretix.prikaz.services

import ru.valretix.prikaz.classes.PointClass

class PointGuidFragmentComparator : Comparator<Any?> {
    override fun compare(a:Any?, b:Any?) = compareValues( (a as PointClass).doubleNum, (b as PointClass).doubleNum)
}
