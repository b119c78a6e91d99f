/*
 * Orders PointClass items by ascending doubleNum; other argument types throw ClassCastException.
 */
package ru.valretix.prikaz.services

import ru.valretix.prikaz.classes.PointClass

class PointArticleIdComparator : Comparator<Any?> {
    override fun compare(a:Any?, b:Any?) = compareValues( (a as PointClass).doubleNum, (b as PointClass).doubleNum)
}
