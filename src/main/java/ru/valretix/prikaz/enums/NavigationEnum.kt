/*
 * Three navigation kinds; no behavior or values attached to them here.
 */
package ru.valretix.prikaz.enums

enum class NavigationEnum {
    REGULAR,
    LINE,
    HEAD
}
