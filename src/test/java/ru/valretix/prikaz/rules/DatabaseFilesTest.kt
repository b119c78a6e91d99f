package ru.valretix.prikaz.rules

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.valretix.prikaz.services.DBServiceClass

/** DataSQLite / UserSQLite: the asset copies behind every DBServiceClass call. */
@RunWith(RobolectricTestRunner::class)
class DatabaseFilesTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

    /** Writes a local database file by hand, as an old or broken install would leave it. */
    private fun writeDb(name: String, version: Int, vararg sql: String) {
        val file = ctx.getDatabasePath(name)
        file.delete()
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            sql.forEach { db.execSQL(it) }
            db.version = version
        }
    }

    @Test
    fun wrongLocalFilesAreReplacedFromAssets() {
        // prikaz.db without LAW_INFO, then one with it but from an older DB_VERSION.
        writeDb("prikaz.db", 0, "CREATE TABLE OTHER (_ID INTEGER)")
        DBServiceClass.phantomCreateDb(ctx)
        assertEquals("II. Порядок учёта", DBServiceClass.getPartName(ctx, 2))
        writeDb("prikaz.db", 3, "CREATE TABLE LAW_INFO (_ID INTEGER, DATE_CHANGE TEXT)")
        DBServiceClass.phantomCreateDb(ctx)
        assertEquals("II. Порядок учёта", DBServiceClass.getPartName(ctx, 2))

        // user.db whose marker row is not SUCCESS, then one without the CONTENTS table.
        writeDb("user.db", 0, "CREATE TABLE CONTENTS (_ID INTEGER PRIMARY KEY, CHECK_DATA TEXT, TYPE TEXT, GUID TEXT)",
            "INSERT INTO CONTENTS VALUES (1, 'FAILED', NULL, NULL), (2, NULL, 'FAVORITE_POINT', 'pt-1')")
        DBServiceClass.phantomCreateDb(ctx)
        assertFalse(DBServiceClass.isPointFavorite(ctx, "pt-1"))
        writeDb("user.db", 0, "CREATE TABLE OTHER (_ID INTEGER)")
        DBServiceClass.phantomCreateDb(ctx)
        assertTrue(DBServiceClass.setFavoritePoint(true, ctx, "pt-1"))
        assertTrue(DBServiceClass.isPointFavorite(ctx, "pt-1"))
    }

    @Test
    fun firstStartCopiesAssetsAndFavouritesSurviveRestarts() {
        assertFalse(ctx.getDatabasePath("prikaz.db").exists() || ctx.getDatabasePath("user.db").exists())
        DBServiceClass.phantomCreateDb(ctx)
        assertEquals("I. Общие положения", DBServiceClass.getPartName(ctx, 1))
        assertTrue(DBServiceClass.addFixContent(ctx, "art-4"))
        assertTrue(DBServiceClass.setFavoritePoint(true, ctx, "pt-6"))
        DBServiceClass.phantomCreateDb(ctx)
        assertTrue(DBServiceClass.isPointFavorite(ctx, "pt-6"))
        // Clearing the points must leave the marker row, or the next start would wipe the fixed article.
        assertTrue(DBServiceClass.clearFavoritePoints(ctx))
        assertTrue(DBServiceClass.getAllFavoritePoints(ctx).isEmpty())
        DBServiceClass.phantomCreateDb(ctx)
        assertTrue(DBServiceClass.getContents(ctx).single { it.guid == "art-4" }.isFixed)
    }

    @Test
    fun theCallThatCopiesTheFileReadsTheCopy() {
        // No phantomCreateDb first: the favourite's own helper finds no user.db and copies it.
        assertTrue(DBServiceClass.setFavoritePoint(true, ctx, "pt-1"))
        assertTrue(DBServiceClass.isPointFavorite(ctx, "pt-1"))
    }
}
