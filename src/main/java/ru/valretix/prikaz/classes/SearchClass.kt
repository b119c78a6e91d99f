/*
 * A mutable holder whose every field starts at zero, empty text or null, except type.
 */
package ru.valretix.prikaz.classes

import ru.valretix.prikaz.enums.ProgramArticleEnum

class SearchClass {
    /**
     * Starts as ProgramArticleEnum.LAW until a caller sets another value.
     */
    var type : ProgramArticleEnum = ProgramArticleEnum.LAW
    var id: Int = 0
    var ids: Int = 0
    var guid: String = ""
    var name: String = ""
    var data: String? = null
    var articleId: Int = 0;
    var articleName: String = ""
    var signType: String = ""
    var signCollection: String? = null
    var advancedInfo: String? = null
    var repeatCount: Int = 0;
    var fullPenalty: String = ""

    var searchText: String = ""
}
