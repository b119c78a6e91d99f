package ru.valretix.prikaz.classes

class PenaltyCategoryClass {

    /**
     * 1 is the built-in "Все категории" entry.
     */
    var id: Int = 0
    var name: String = ""
}
