package ru.valretix.prikaz.adapters

import ru.valretix.prikaz.classes.NavigationClass
import ru.valretix.prikaz.enums.NavigationEnum

/**
 * Builds the navigation list; 1 to 6 select icons in the adapter, negative numbers give text-only
 * entries, and -4 also shows adsItem.
 */
fun getNavigationItems() : MutableList<NavigationClass> {
    val list = mutableListOf<NavigationClass>()
    // The same separator instance is inserted at both dividers.
    val nc = NavigationClass(0, "", NavigationEnum.LINE)

    list.add(NavigationClass(1, "ПРИКАЗ"))
    list.add(NavigationClass(2, "ПРИЛОЖЕНИЯ"))
    list.add(NavigationClass(3, "ИЗБРАННОЕ"))
    list.add(NavigationClass(4, "ПУНКТЫ"))

    list.add(nc)

    list.add(NavigationClass(0, "Дополнительно", NavigationEnum.HEAD))
    list.add(NavigationClass(5, "ПОИСК"))
    list.add(NavigationClass(6, "ДОКУМЕНТАЦИЯ"))

    list.add(nc)

    list.add(NavigationClass(-1,"Настройки"))
    list.add(NavigationClass(-2,"Оценить приложение"))
    list.add(NavigationClass(-3,"Все приложения автора"))
    list.add(NavigationClass(-4,"Версия без рекламы"))

    return list
}
