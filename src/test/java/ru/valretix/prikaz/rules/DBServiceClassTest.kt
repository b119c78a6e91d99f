/*
 * Runs DBServiceClass against the bundled reference and user databases. It covers the contents
 * list with its headers and fixed articles, favourite points, number and full-text search,
 * footnotes, and documents with their pictures. It also checks the neutral values returned for
 * rows that don't exist. Fixes and favourites made in one test are expected to be absent in the
 * next, so each test relies on a fresh database directory.
 */
package ru.valretix.prikaz.rules

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.valretix.prikaz.classes.ContentClass
import ru.valretix.prikaz.services.DBServiceClass
import java.text.DateFormat
import java.text.SimpleDateFormat

/** DBServiceClass against the shipped prikaz.db and user.db. */
@RunWith(RobolectricTestRunner::class)
class DBServiceClassTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

    /** As MainActivity does at start. */
    @Before
    fun createDatabases() = DBServiceClass.phantomCreateDb(ctx)

    /**
     * Turns each contents entry into one string so a whole list compares in one assertion. Headers
     * give their bare name, parts get a prefix and fixed entries a trailing star.
     */
    private fun rows(list: List<ContentClass>) = list.map {
        when {
            // Branch order matters: an entry flagged as a header is reported only by its name,
            // whatever its other flags.
            it.isHead -> it.name
            it.isPart -> "part ${it.fullName}" + if (it.isFixed) " *" else ""
            else -> it.fullName + if (it.isFixed) " *" else ""
        }
    }

    @Test
    fun contentsOrderHeadersAndFixedArticles() {
        val plain = DBServiceClass.getContents(ctx)
        // With nothing fixed, there is one Главы: header followed by each part and its articles in
        // order.
        assertEquals(listOf("Главы:", "part I. Общие положения", "1. Назначение справочника", "2. Основные понятия",
            "part II. Порядок учёта", "3. Ведение журнала", "4. Хранение документов"), rows(plain))
        // ids run from 1 in display order, headers included. After a fix the list grows to eight
        // entries and is numbered 1 to 8 again.
        assertEquals((1..7).toList(), plain.map { it.ids })
        // searchName starts as the plain full name; the ContentAdapter filter later replaces it
        // with highlighted markup.
        assertEquals("1. Назначение справочника", plain[2].searchName)

        // Fixing twice and unfixing once leaves it unfixed: remove deletes every row of the GUID.
        assertTrue(DBServiceClass.addFixContent(ctx, "art-3"))
        val fixed = DBServiceClass.getContents(ctx)
        // Fixing moves article 3 out of part II into a new Избранные разделы: section at the top,
        // leaving part II with only article 4.
        assertEquals(listOf("Избранные разделы:", "3. Ведение журнала *", "Главы:", "part I. Общие положения",
            "1. Назначение справочника", "2. Основные понятия", "part II. Порядок учёта", "4. Хранение документов"),
            rows(fixed))
        // isFixHead marks only the favourites header, not the regular one.
        assertTrue(fixed[0].isFixHead && !fixed[2].isFixHead)
        assertEquals((1..8).toList(), fixed.map { it.ids })

        DBServiceClass.addFixContent(ctx, "art-3")
        assertTrue(DBServiceClass.removeFromFixContent(ctx, "art-3"))
        assertEquals(rows(plain), rows(DBServiceClass.getContents(ctx)))
    }

    @Test
    fun favouritePointsAddAndRemove() {
        assertFalse(DBServiceClass.isPointFavorite(ctx, "pt-2"))
        assertTrue(DBServiceClass.setFavoritePoint(true, ctx, "pt-2"))
        assertTrue(DBServiceClass.setFavoritePoint(true, ctx, "pt-4"))
        assertTrue(DBServiceClass.isPointFavorite(ctx, "pt-2"))

        val points = DBServiceClass.getPointsByArticleId(ctx, 1)
        // Only point 2 of article 1 is flagged; pt-4 belongs to another article and doesn't appear
        // here.
        assertEquals(listOf("1" to false, "1.1" to false, "2" to true), points.map { it.textNum to it.isFavorite })
        assertEquals(listOf(1, 2, 3), points.map { it.ids })

        val favs = DBServiceClass.getAllFavoritePoints(ctx)
        assertEquals(listOf("pt-2", "pt-4"), favs.map { it.guid })
        // Each favourite carries the full name of its article: pt-2 from article 1, pt-4 from
        // article 3.
        assertEquals(listOf("1. Назначение справочника", "3. Ведение журнала"), favs.map { it.articleName })

        assertTrue(DBServiceClass.setFavoritePoint(false, ctx, "pt-4"))
        assertEquals(listOf("pt-2"), DBServiceClass.getAllFavoritePoints(ctx).map { it.guid })
    }

    @Test
    fun numberLookupIsExactAndFindsItsArticle() {
        // single fails unless exactly one point has the number 1.1.
        val found = DBServiceClass.getNumberSearchResult(ctx, "1.1").single()
        assertEquals(listOf<Any>(2, "pt-1-1", "1.1", 1, "1. Назначение справочника", 1),
            listOf(found.id, found.guid, found.name, found.articleId, found.articleName, found.repeatCount))
        // articleId from the hit leads back to article art-1.
        assertEquals("art-1", DBServiceClass.getArticleById(ctx, found.articleId).guid)
        // "1" is point 1 only, not 1.1; an unknown number finds nothing.
        assertEquals(listOf("pt-1"), DBServiceClass.getNumberSearchResult(ctx, "1").map { it.guid })
        assertTrue(DBServiceClass.getNumberSearchResult(ctx, "9").isEmpty())
    }

    @Test
    fun fullTextSearchCountsHitsMostFirst() {
        val result = DBServiceClass.getSearchResult(ctx, "журнал")
        // Point 4 counts three hits including the capitalised one seen in SearchTest, so counting
        // ignores case. Rows sort by count, most first.
        assertEquals(listOf("4" to 3, "3" to 2, "1.1" to 1), result.map { it.name to it.repeatCount })
        assertEquals(listOf("Ведение журнала", "Основные понятия", "Назначение справочника"), result.map { it.articleName })
        // Every result carries the query in searchText.
        assertTrue(result.all { it.searchText == "журнал" })
        // Footnote markers " [1]" are cleaned before counting.
        assertTrue(DBServiceClass.getSearchResult(ctx, "[1]").isEmpty())
        assertTrue(DBServiceClass.getSearchResult(ctx, "нет такого").isEmpty())
    }

    @Test
    fun footnoteLookup() {
        val note = DBServiceClass.getPunktAdvanced(ctx, "fn-1")!!
        // For a footnote, articleName holds 2 here, not an article title.
        assertEquals(listOf<Any?>(1, "fn-1", "1", "2"), listOf(note.id, note.guid, note.textNum, note.articleName))
        assertTrue(note.name.startsWith("Проверку может проводить"))
        // An unknown guid gives null, whereas getArticleById gives an empty object.
        assertNull(DBServiceClass.getPunktAdvanced(ctx, "fn-9"))
    }

    @Test
    fun docsTextAndPictures() {
        val docs = DBServiceClass.getAllDocs(ctx)
        assertEquals(listOf("DOC_LINK", "DOC_TEXT", "DOC_IMAGE"), docs.map { it.docType })
        // getDocDataById returns the stored data: a plain string for the link, HTML for the text
        // and null for an unknown id.
        assertEquals("com.example.appdev.docs", DBServiceClass.getDocDataById(ctx, docs[0].id))
        assertTrue(DBServiceClass.getDocDataById(ctx, docs[1].id)!!.startsWith("<p><b>Памятка.</b>"))
        assertNull(DBServiceClass.getDocDataById(ctx, 99))
        assertEquals("Условные обозначения", DBServiceClass.getDocById(ctx, docs[2].id)!!.name)
        // Id 0 finds nothing, like 99.
        assertNull(DBServiceClass.getDocById(ctx, 0))

        val pics = DBServiceClass.getPicsById(ctx, docs[2].id)
        // signCollection, when present, holds several file names split on ';'; otherwise the
        // picture's name is its file name.
        assertEquals(listOf("Красный круг", "Синий квадрат", "Жёлтый треугольник и зелёный ромб"), pics.map { it.data })
        // Every picture MaterialActivity opens is in assets/pics.
        pics.flatMap { it.signCollection?.split(";") ?: listOf(it.name) }
            .forEach { ctx.assets.open("pics/$it.png").close() }
        // The text document has no pictures, so the list is empty.
        assertTrue(DBServiceClass.getPicsById(ctx, docs[1].id).isEmpty())
    }

    @Test
    fun valuesOnMissingRows() {
        // Missing rows give neutral values instead of throwing: an empty part name, an article
        // with id 0 and an empty guid, a null head and an empty point list.
        assertEquals("II. Порядок учёта", DBServiceClass.getPartName(ctx, 2))
        assertEquals("", DBServiceClass.getPartName(ctx, 99))
        val none = DBServiceClass.getArticleById(ctx, 99)
        assertEquals(0, none.id)
        assertEquals("", none.guid)
        assertNull(DBServiceClass.getArticleHeadByGuid(ctx, "art-9"))
        assertTrue(DBServiceClass.getPointsByArticleGuidForFragment(ctx, "art-9").isEmpty())

        // The expected value uses the default locale's date format, so the assertion holds
        // whatever locale the test runs under.
        val date = SimpleDateFormat("yyyy-MM-dd").parse("2023-05-17")
        assertEquals(DateFormat.getDateInstance().format(date), DBServiceClass.getLastLawDateChange(ctx))
        // Writes straight to the copied file to empty DATE_CHANGE; use closes the handle before
        // the method reopens the file.
        SQLiteDatabase.openDatabase(ctx.getDatabasePath("prikaz.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("UPDATE LAW_INFO SET DATE_CHANGE = NULL")
        }
        // A null date gives the literal error string instead of an exception.
        assertEquals("#error 101", DBServiceClass.getLastLawDateChange(ctx))
    }
}
