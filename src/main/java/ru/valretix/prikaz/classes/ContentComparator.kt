package ru.valretix.prikaz.classes

/**
 * Orders by kind only: the favourites header, fixed articles, the plain header, then the rest.
 * Rows of one kind compare equal, so a stable sort keeps their query order.
 */
class ContentComparator : Comparator<ContentClass> {

    override fun compare(a: ContentClass, b: ContentClass) = compareValues(rank(a), rank(b))

    private fun rank(c: ContentClass) = when {
        c.isFixHead -> 0
        c.isFixed -> 1
        c.isHead -> 2
        else -> 3
    }
}
