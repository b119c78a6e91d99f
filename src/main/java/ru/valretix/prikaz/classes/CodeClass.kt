/*
 * Mutable holder for an id, a code, a region and two search strings.
 */
package ru.valretix.prikaz.classes

class CodeClass {

    var id: Int = 0
    var code: String = ""
    var region: String = ""

    var searchCode: String = ""
    var searchRegion: String = ""
}
