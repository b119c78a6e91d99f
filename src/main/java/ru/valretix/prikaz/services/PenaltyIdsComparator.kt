/*
 * Orders PenaltyClass items by ascending ids; any other element type fails its cast.
 */
package ru.valretix.prikaz.services

import ru.valretix.prikaz.classes.PenaltyClass

class PenaltyIdsComparator : Comparator<Any?> {
    override fun compare(a:Any?, b:Any?) = compareValues( (a as PenaltyClass).ids, (b as PenaltyClass).ids)
}
