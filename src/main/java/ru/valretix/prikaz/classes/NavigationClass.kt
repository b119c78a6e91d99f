package ru.valretix.prikaz.classes

import ru.valretix.prikaz.enums.NavigationEnum

/**
 * One navigation entry; getNavigationItems explains what num means.
 */
class NavigationClass(
    val num: Int,
    val name: String,
    val navigationEnum: NavigationEnum = NavigationEnum.REGULAR,
)
