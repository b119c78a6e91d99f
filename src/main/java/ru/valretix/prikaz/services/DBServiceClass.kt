/*
 * Static data access over two SQLite stores. DataSQLite is only ever opened for reading here and
 * supplies law parts, articles, points, footnotes, signs, documents, region codes and penalties.
 * UserSQLite holds a CONTENTS table of saved GUIDs, each tagged with a TYPE string taken from
 * string resources. Each method that touches a database builds its own helper, runs its SQL, maps
 * rows into model objects and closes any cursor and the database in a finally block through
 * perfectCloseDb, so calls share no connection. Because the stores are separate files, favorite
 * flags are joined in memory: GUID lists from UserSQLite are matched against DataSQLite rows with
 * contains or a generated IN list. Query errors are caught and logged under the tag "PDD" with a
 * numbered "#error" code, then turned into an empty or partial list, null, false or an "#error"
 * string.
 */
package ru.valretix.prikaz.services

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.text.DateFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.apache.commons.lang3.StringUtils
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.safety.Whitelist
import ru.valretix.prikaz.R
import ru.valretix.prikaz.classes.CodeClass
import ru.valretix.prikaz.classes.ContentClass
import ru.valretix.prikaz.classes.ContentComparator
import ru.valretix.prikaz.classes.ContentSendClass
import ru.valretix.prikaz.classes.DocClass
import ru.valretix.prikaz.classes.PenaltyCategoryClass
import ru.valretix.prikaz.classes.PenaltyClass
import ru.valretix.prikaz.classes.PointClass
import ru.valretix.prikaz.classes.SearchClass
import ru.valretix.prikaz.classes.SignClass
import ru.valretix.prikaz.classes.SignDataClass
import ru.valretix.prikaz.dbservices.DataSQLite
import ru.valretix.prikaz.dbservices.UserSQLite
import ru.valretix.prikaz.enums.ProgramArticleEnum

/**
 * DBServiceClass has no instance members. Callers use DBServiceClass.method(context, ...)
 * directly, with no setup step and no required call order.
 */
class DBServiceClass {

    /**
     * The companion functions keep no fields. Each call gets its own helper and database handle,
     * so results never depend on an earlier call leaving something open.
     */
    companion object{



        /**
         * Открыть и сразу закрыть базы данных, чтобы они были созданы
         */
        fun phantomCreateDb(context: Context) {
            // Each of the two helpers is instantiated twice, and every handle is closed at once
            // through perfectCloseDb. No query runs and no handle outlives this call, so the
            // method's only effect is whatever opening a readable database does in those helpers.
            var db = DataSQLite(context).readableDatabase
            perfectCloseDb(db)
            var db2 = DataSQLite(context).readableDatabase
            perfectCloseDb(db2)
            var db3 = UserSQLite(context).readableDatabase
            perfectCloseDb(db3)
            var db4 = UserSQLite(context).readableDatabase
            perfectCloseDb(db4)
        }

/**
 * Null, empty or whitespace-only input returns null without parsing. parse(String, ParsePosition)
 * does not throw on a mismatch; it returns null instead. Because the position is never checked
 * afterwards, trailing text after a valid prefix is ignored. A new SimpleDateFormat is built per
 * call, so no formatter instance is shared between threads.
 */
private fun getDateFromSQLite(_value: String?): Date? {

    if(_value != null && _value.trim() != "") {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return format.parse(_value, ParsePosition(0))
    } else {
        return null
    }

}

/**
 * Any exception from close() is logged and swallowed. Callers invoke this inside finally blocks,
 * where an exception would otherwise replace the value or exception the try block produced.
 */
private fun perfectCloseDb(db: SQLiteDatabase) {
     try {
         db.close()
     } catch (e: Exception) {
         Log.e("PDD", "Ошибка закрытия базы данных", e)
     }

}

/**
 * Получить последнюю дату изменения базы (если null - вернуть ошибку)
 */
fun getLastLawDateChange(context: Context): String{

    // The sentinel is what the caller gets when LAW_INFO has no row 1, when DATE_CHANGE is NULL,
    // or when any step below throws. The return value is always a display string, never a date
    // object.
    var date_change = "#error 101"

    var db = DataSQLite(context).readableDatabase
    var cursor: Cursor? = null

    try {
        // Only the row with _ID = 1 is read, so LAW_INFO is used as a single-record table of
        // metadata.
        cursor = db.rawQuery("SELECT * FROM LAW_INFO WHERE _ID = 1", arrayOf())

        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("DATE_CHANGE"))) {
                // The stored text is parsed with the SQLite pattern and re-rendered with
                // DateFormat.getDateInstance(), the default-locale date style, which drops the
                // time of day. A DATE_CHANGE value that does not match the pattern ends in the
                // catch block and leaves the sentinel in place.
                date_change = DateFormat.getDateInstance().format(getDateFromSQLite(cursor.getString(cursor.getColumnIndexOrThrow("DATE_CHANGE"))))
            }
        }
    } catch (e: Exception) {
        Log.e("PDD", "#error 101", e)
    }
    finally {
        cursor?.close()
        perfectCloseDb(db)
    }



    return date_change
}

/**
 * Получить список всего содержания
 */
fun getContents(context: Context): List<ContentClass>{

    // The list first receives parts and their articles in query order, then up to two header rows,
    // and is then re-sorted and renumbered.
    var contents_list = mutableListOf<ContentClass>()

    // Favorite ("fixed") article GUIDs are read from UserSQLite before DataSQLite is opened. The
    // match against articles happens in memory below with contains, a linear scan per article.
    val fixed_contents = getFixedContents(context)

    val db = DataSQLite(context).readableDatabase
    var cursorArticle: Cursor? = null
    var cursorParts: Cursor? = null

    try {
         // Parts arrive ordered by DOUBLE_NUM. Each part row is appended immediately before its
         // own articles, so before sorting the list reads part, its articles, next part, and so
         // on.
         cursorParts = db.rawQuery("SELECT * FROM LAW_PARTS ORDER BY DOUBLE_NUM", arrayOf())

        if(cursorParts != null && cursorParts.count > 0){
            cursorParts.moveToFirst()
            do{
                val cc = ContentClass()
                cc.id = cursorParts.getInt(cursorParts.getColumnIndexOrThrow("_ID"))
                cc.num = cursorParts.getDouble(cursorParts.getColumnIndexOrThrow("DOUBLE_NUM"))
                cc.name = cursorParts.getString(cursorParts.getColumnIndexOrThrow("NAME"))
                cc.guid = cursorParts.getString(cursorParts.getColumnIndexOrThrow("GUID"))
                cc.textNum = cursorParts.getString(cursorParts.getColumnIndexOrThrow("TEXT_NUM"))
                // Part rows are flagged isPart and never receive isFixed. They therefore count as
                // non-fixed rows in the header checks further down.
                cc.isPart = true
                contents_list.add(cc)
                // The previous part's cursor is closed before the next one replaces it.
                cursorArticle?.close()
                // One article query runs per part, filtered by the part's _ID. Three parts cost
                // one parts query plus three article queries, all on the same open database.
                cursorArticle = db.rawQuery("SELECT * FROM LAW_ARTICLES WHERE fk_LAW_PARTS_ID = " + cc.id + " ORDER BY DOUBLE_NUM" , arrayOf())
                if(cursorArticle != null && cursorArticle!!.count > 0){
                    cursorArticle!!.moveToFirst()
                    do{
                        val cc2 = ContentClass()
                        cc2.id = cursorArticle!!.getInt(cursorArticle!!.getColumnIndexOrThrow("_ID"))
                        cc2.partId = cursorArticle!!.getInt(cursorArticle!!.getColumnIndexOrThrow("fk_LAW_PARTS_ID"))
                        cc2.name = cursorArticle!!.getString(cursorArticle!!.getColumnIndexOrThrow("NAME"))
                        cc2.guid = cursorArticle!!.getString(cursorArticle!!.getColumnIndexOrThrow("GUID"))
                        cc2.num = cursorArticle!!.getDouble(cursorArticle!!.getColumnIndexOrThrow("DOUBLE_NUM"))
                        cc2.textNum = cursorArticle!!.getString(cursorArticle!!.getColumnIndexOrThrow("TEXT_NUM"))
                        // Only article GUIDs are checked against the favorites list; a part can
                        // never be marked fixed.
                        cc2.isFixed = fixed_contents.contains(cc2.guid)
                        // searchName is a snapshot of fullName taken at load time. Changing name
                        // or textNum afterwards does not update it.
                        cc2.searchName = cc2.fullName
                        contents_list.add(cc2)

                    }while(cursorArticle!!.moveToNext())
                }
            }while (cursorParts.moveToNext())
        }

        // The chapters header is added when at least one row is not fixed. For example, 2 parts
        // and 5 articles with 5 of them fixed give 7 rows and 5 fixed, and since 5 < 7 the header
        // is added. Part rows are never fixed, so any non-empty result gets this header; an empty
        // result (0 < 0) does not.
        if (contents_list.filter { it.isFixed }.size < contents_list.size) {
            val h1 = ContentClass()
            h1.name = "Главы:"
            h1.isHead = true
            contents_list.add(h1)
        }

        // The favorites header appears only when at least one article is fixed. Both headers set
        // isHead, and isFixHead is the only field that tells this one apart from the chapters
        // header.
        if (contents_list.filter { it.isFixed }.size > 0) {
            val h2 = ContentClass()
            h2.name = "Избранные разделы:"
            h2.isHead = true
            h2.isFixHead = true
            contents_list.add(h2)
        }

        // Where headers, parts and articles finally land is decided by ContentComparator. sortWith
        // is stable, so the insertion order above only matters for elements the comparator ranks
        // equal.
        contents_list.sortWith(ContentComparator())

        //transform ids

        var x =1
        for (item in contents_list) {
            item.ids = x++
        }


    } catch (e: Exception) {

        // After an exception, whatever was collected so far is returned, possibly without headers,
        // sorting or ids.
        Log.e("PDD", "#error 102", e)
    }
    finally {
        // cursorArticle holds only the cursor of the last part processed, because the loop closed
        // the earlier ones. Both cursors are closed before the database.
        cursorParts?.close()
        cursorArticle?.close()
        perfectCloseDb(db)
    }



    return contents_list
}

    /**
     * Returns every article across all parts as one flat list ordered by DOUBLE_NUM. Unlike
     * getContents, it has no part rows, headers, fixed flags, searchName or renumbered ids.
     */
    fun getClearContents(context: Context): List<ContentClass>{
        var contents_list = mutableListOf<ContentClass>()

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {
            cursor =
                db.rawQuery("SELECT * FROM LAW_ARTICLES ORDER BY DOUBLE_NUM" , arrayOf())

            // The count check guards the do/while, whose body reads the current row once before
            // moveToNext is tested. An empty table therefore yields an empty list rather than a
            // read on an empty cursor.
            if(cursor != null && cursor!!.count > 0){
                cursor!!.moveToFirst()
                do{
                    val cc = ContentClass()
                    cc.id = cursor!!.getInt(cursor!!.getColumnIndexOrThrow("_ID"))
                    cc.partId = cursor!!.getInt(cursor!!.getColumnIndexOrThrow("fk_LAW_PARTS_ID"))
                    cc.guid = cursor!!.getString(cursor!!.getColumnIndexOrThrow("GUID"))
                    cc.name = cursor!!.getString(cursor!!.getColumnIndexOrThrow("NAME"))
                    cc.textNum = cursor!!.getString(cursor!!.getColumnIndexOrThrow("TEXT_NUM"))
                    cc.num = cursor!!.getDouble(cursor!!.getColumnIndexOrThrow("DOUBLE_NUM"))
                    contents_list.add(cc)

                }while(cursor!!.moveToNext())
            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 103", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }



        return contents_list
    }

    /**
     * Получить массив глав и разделов из файла избранного
     */
    private fun getFixedContents(context: Context): List<String>{

        // The TYPE value comes from the TYPE_FIX_CONTENT string resource and is embedded in the
        // SQL text. Reads here and writes in addFixContent and removeFromFixContent match only
        // while they all use that same resource.
        val db = UserSQLite(context).readableDatabase
        val fixed_contents = mutableListOf<String>()
        var cursor: Cursor? = null

        try {
            cursor = db.rawQuery("SELECT GUID FROM CONTENTS WHERE TYPE = '${context.getString(R.string.TYPE_FIX_CONTENT)}'", arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{
                    fixed_contents.add(cursor.getString(cursor.getColumnIndexOrThrow("GUID")))
                } while (cursor.moveToNext())

            }


        } catch (e: Exception) {
            Log.e("PDD", "#error 104", e)
            // On failure an empty list is returned. getContents then simply marks no article as
            // fixed instead of failing. The finally block still runs after this return, closing
            // the cursor and database.
            return mutableListOf()
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return fixed_contents
    }

    /**
     * Удаление раздела/главы из избанное
     */
    fun removeFromFixContent(context: Context, guid: String): Boolean {

        // success only reports that execSQL did not throw. A delete that matches no row still
        // returns true.
        var success = false

        val db = UserSQLite(context).writableDatabase

        try {
            // All rows with this GUID under the fix type are removed in one statement, so
            // duplicates left by repeated adds disappear together.
            db.execSQL("DELETE FROM CONTENTS WHERE TYPE = '${context.getString(R.string.TYPE_FIX_CONTENT)}' AND GUID = ?", arrayOf(guid))
            success = true
        } catch (e: Exception) {
            Log.e("PDD", "#error 105", e)
        }
        finally {
            perfectCloseDb(db)
        }

        return success
    }

    /**
     * Добавление избанного раздела/главы
     */
    fun addFixContent(context: Context, guid: String): Boolean {

        // Returns true when the insert statement completes and false when it throws.
        var success = false

        val db = UserSQLite(context).writableDatabase

        try {
            // No existence check is made before inserting. Whether a second insert of the same
            // GUID adds a duplicate row or raises an error depends on the CONTENTS table
            // definition.
            db.execSQL("INSERT INTO CONTENTS (TYPE,GUID) VALUES ('${context.getString(R.string.TYPE_FIX_CONTENT)}',?)" , arrayOf(guid))
            success = true
        } catch (e: Exception) {
            Log.e("PDD", "#error 106", e)
        }
        finally {
            perfectCloseDb(db)
        }

        return success
    }

    /**
     * Aims to return the article with the smallest DOUBLE_NUM. The result is null only when an
     * exception is caught. Otherwise a ContentClass is returned with whatever fields the row
     * supplied.
     */
    fun getFirstContent(context: Context) : ContentClass? {

        val cc = ContentClass()

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            // With a single MIN() aggregate, SQLite fills the bare columns selected by * from the
            // row holding the minimum, so the query yields one row. ORDER BY and LIMIT then act on
            // that single aggregate row.
            cursor = db.rawQuery("SELECT MIN(DOUBLE_NUM) as min_num,* FROM LAW_ARTICLES ORDER BY _ID LIMIT 1" , arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{


                    cc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    cc.partId = cursor.getInt(cursor.getColumnIndexOrThrow("fk_LAW_PARTS_ID"))
                    cc.guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"))
                    cc.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))
                    cc.textNum = cursor.getString(cursor.getColumnIndexOrThrow("TEXT_NUM"))
                    cc.num = cursor.getDouble(cursor.getColumnIndexOrThrow("DOUBLE_NUM"))


                }while(cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 107", e)
            return null
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return cc
    }

    /**
     * Получить все пункты по ID статьи
     */
    fun getPointsByArticleId(context: Context, id: Int): List<PointClass> {

        val points_list = mutableListOf<PointClass>()

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            // The article id is written into the SQL text. The result is ordered by DOUBLE_NUM
            // before any in-memory processing.
            cursor = db.rawQuery("SELECT * FROM LAW_POINTS WHERE fk_ARTICLES_ID = $id ORDER BY DOUBLE_NUM " , arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{

                    // A NULL TEXT_NUM becomes an empty string, while DATA is passed exactly as
                    // read. The trailing false favorite flag is overwritten a few lines below.
                    val pc = PointClass(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("GUID")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("fk_ARTICLES_ID")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("DOUBLE_NUM")),
                        if(cursor.isNull(cursor.getColumnIndexOrThrow("TEXT_NUM"))) "" else cursor.getString(cursor.getColumnIndexOrThrow("TEXT_NUM")),
                        cursor.getString(cursor.getColumnIndexOrThrow("DATA")),
                        false)

                    points_list.add(pc)

                }while(cursor.moveToNext())

            }

            // Favorite point GUIDs come from UserSQLite while DataSQLite is still open.
            // getAllFavoritePointGuids opens and closes its own connection.
            val fav_points = getAllFavoritePointGuids(context)

            for (point in points_list)
                // Each point is checked with contains against the whole GUID list, so the cost
                // grows with points times favorites.
                point.isFavorite = fav_points.contains(point.guid)



            // The SQL already orders by DOUBLE_NUM. The stable sortBy keeps that order and
            // guarantees that the ids assigned next follow the numeric order.
            points_list.sortBy { it.doubleNum }

            // ids restart at 1 for every call, so they are positions within one article. For
            // example, four points get 1, 2, 3 and 4.
            var x = 1
            for (point in points_list) {
                point.ids = x++
            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 108", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return points_list
    }

    /**
     * COUNT(*) always yields exactly one row, so for a successful query the count check passes and
     * CNT decides the answer. A caught error also yields false, which callers cannot tell apart
     * from "not a favorite".
     */
    fun isPointFavorite(context: Context, guid: String): Boolean {

        val db = UserSQLite(context).readableDatabase
        var is_favorite = false
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT COUNT(*) as CNT FROM CONTENTS WHERE TYPE = '${context.getString(R.string.FAVORITE_POINT)}' AND GUID = ?" , arrayOf(guid))

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                if(cursor.getInt(cursor.getColumnIndexOrThrow("CNT")) > 0) {

                    is_favorite = true
                }
            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 109", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return is_favorite
    }

    /**
     * Returns null when no article has this GUID, when the query fails, or when the concatenated
     * value is NULL. In SQLite, || with a NULL operand gives NULL. When several rows match, the
     * first one read is used.
     */
    fun getArticleHeadByGuid(context: Context, articleGuid: String): String? {
        var name: String? = null

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            // The heading is built in SQL as "TEXT_NUM. NAME". For example, TEXT_NUM "3" and NAME
            // "X" give "3. X".
            cursor = db.rawQuery("SELECT TEXT_NUM || '. ' || NAME as FULL_NAME FROM LAW_ARTICLES WHERE GUID = ?" , arrayOf(articleGuid))

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                name = cursor.getString(cursor.getColumnIndexOrThrow("FULL_NAME"))
            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 110", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }

        return name
    }

    /**
     * The flag picks the operation: true inserts one CONTENTS row, false deletes every row for
     * this GUID under FAVORITE_POINT. Unlike most methods here, the boolean comes before the
     * context.
     */
    fun setFavoritePoint(isFavorite: Boolean, context: Context, guid: String): Boolean {

        var success = false

        val db = UserSQLite(context).writableDatabase

        try {
            if(isFavorite)
                db.execSQL("INSERT INTO CONTENTS (TYPE,GUID) VALUES ('${context.getString(R.string.FAVORITE_POINT)}',?)" , arrayOf(guid))
            else
                db.execSQL("DELETE FROM CONTENTS WHERE TYPE = '${context.getString(R.string.FAVORITE_POINT)}' AND GUID = ?" , arrayOf(guid))

            success = true
        } catch (e: Exception) {
            Log.e("PDD", "#error 111", e)
            // Returning false from catch still runs the finally block, so the database is closed
            // on this path too.
            return false
        }
        finally {
            perfectCloseDb(db)
        }

        return success
    }

    /**
     * Получить все пункты по GUID статьи
     */
    fun getPointsByArticleGuidForFragment(context: Context, guid: String): List<PointClass> {

        // Unlike getPointsByArticleId, this leaves isFavorite false and does not assign ids. It
        // returns the points as read and sorted.
        val points_list = mutableListOf<PointClass>()

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            // The scalar subquery resolves the article _ID from its GUID. If no article matches,
            // the subquery gives NULL, the comparison matches nothing and the list is empty. If
            // several match, SQLite uses the first row the subquery returns.
            cursor =
                db.rawQuery("SELECT * FROM LAW_POINTS WHERE fk_ARTICLES_ID = (SELECT _ID FROM LAW_ARTICLES WHERE GUID = ?) ORDER BY DOUBLE_NUM " ,
                    arrayOf(guid))

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{

                    val pc = PointClass(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("GUID")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("fk_ARTICLES_ID")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("DOUBLE_NUM")),
                        if(cursor.isNull(cursor.getColumnIndexOrThrow("TEXT_NUM"))) "" else cursor.getString(cursor.getColumnIndexOrThrow("TEXT_NUM")),
                        cursor.getString(cursor.getColumnIndexOrThrow("DATA")),
                        false)

                    points_list.add(pc)

                }while(cursor.moveToNext())

            }

            points_list.sortBy { it.doubleNum }

        } catch (e: Exception) {
            Log.e("PDD", "#error 112", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return points_list
    }

    /**
     * Получить список гуидов избранных точек
     */
    private fun getAllFavoritePointGuids(context: Context): List<String>{

        // Shared by getPointsByArticleId and getAllFavoritePoints. If a read fails midway, the
        // GUIDs collected so far are returned.
        val db = UserSQLite(context).readableDatabase
        val result = mutableListOf<String>()
        var cursor: Cursor? = null

        try {

            cursor =
                db.rawQuery("SELECT GUID FROM CONTENTS WHERE TYPE = '${context.getString(R.string.FAVORITE_POINT)}'" , arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do {

                    result.add(cursor.getString(cursor.getColumnIndexOrThrow("GUID")))

                } while (cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 113", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return result

    }

    /**
     * Получить пунт по GUID
     */
    fun getPunktByGuid(context: Context, guid: String): ContentSendClass? {
        // Returns null when no point has this GUID or the query fails. The loop overwrites csc on
        // each row, so with duplicate GUIDs the last row read wins.
        var csc: ContentSendClass? = null

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            // ARTICLE_NAME is the article's NAME alone, found through the point's fk_ARTICLES_ID.
            // It has no TEXT_NUM prefix, unlike the article name built in getAllFavoritePoints.
            cursor = db.rawQuery("SELECT _ID, GUID, TEXT_NUM, DATA, (SELECT NAME FROM LAW_ARTICLES WHERE _ID = LAW_POINTS.fk_ARTICLES_ID) as ARTICLE_NAME FROM LAW_POINTS WHERE GUID = ?" , arrayOf(guid))

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do {
                    csc = ContentSendClass(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("GUID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("TEXT_NUM")),
                        cursor.getString(cursor.getColumnIndexOrThrow("DATA")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ARTICLE_NAME")))

                } while (cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 114", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }

        return csc
    }



    /**
     * получить знак по имени
     */
    fun getSignByName(context: Context, name: String, type: String): SignDataClass? {
        // Returns null when nothing matches or the query fails. With several matches the last row
        // read is kept, because sdc is reassigned on each iteration.
        var sdc: SignDataClass? = null

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            // A sign matches only when both its NAME and its category's TYPE, looked up through
            // fk_SIGN_CATEGORIES_ID, equal the arguments. COLLECTION_NAME is the category's NAME.
            cursor = db.rawQuery("SELECT _ID,fk_SIGN_CATEGORIES_ID,NAME,DATA,ADVANCED_INFO,SIGN_COLLECTION, (SELECT NAME FROM SIGN_CATEGORIES WHERE _ID = SIGNS.fk_SIGN_CATEGORIES_ID) AS COLLECTION_NAME, GUID FROM SIGNS WHERE NAME = ? AND (SELECT TYPE FROM SIGN_CATEGORIES WHERE _ID = SIGNS.fk_SIGN_CATEGORIES_ID) = ?" , arrayOf(name, type))

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do {
                    // The type argument is copied into the result rather than read from the row.
                    // The WHERE clause guarantees the category TYPE equals it anyway.
                    sdc = SignDataClass(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("fk_SIGN_CATEGORIES_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION_NAME")),
                        cursor.getString(cursor.getColumnIndexOrThrow("NAME")),
                        cursor.getString(cursor.getColumnIndexOrThrow("DATA")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ADVANCED_INFO")),
                        cursor.getString(cursor.getColumnIndexOrThrow("SIGN_COLLECTION")),
                        type)
                    sdc.guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"))

                } while (cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 116", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }

        return sdc
    }

    /**
     * Same counting pattern as isPointFavorite, keyed by the FAVORITE_SIGN resource string. Errors
     * read as false.
     */
    fun isSignFavorite(context: Context, guid: String): Boolean {

        val db = UserSQLite(context).readableDatabase
        var is_favorite = false
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT COUNT(*) as CNT FROM CONTENTS WHERE TYPE = '${context.getString(R.string.FAVORITE_SIGN)}' AND GUID = ?" , arrayOf(guid))

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                if(cursor.getInt(cursor.getColumnIndexOrThrow("CNT")) > 0) {
                    is_favorite = true
                }
            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 117", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return is_favorite
    }

    /**
     * true inserts and false deletes every row for this GUID under FAVORITE_SIGN. success becomes
     * true only after execSQL returns.
     */
    fun setFavoriteSign(isFavorite: Boolean, context: Context, guid: String): Boolean {

        var success = false

        val db = UserSQLite(context).writableDatabase

        try {
            if(isFavorite)
                db.execSQL("INSERT INTO CONTENTS (TYPE,GUID) VALUES ('${context.getString(R.string.FAVORITE_SIGN)}',?)" , arrayOf(guid))
            else
                db.execSQL("DELETE FROM CONTENTS WHERE TYPE = '${context.getString(R.string.FAVORITE_SIGN)}' AND GUID = ?" , arrayOf(guid))

            success = true
        } catch (e: Exception) {
            Log.e("PDD", "#error 118", e)
            return false
        }
        finally {
            perfectCloseDb(db)
        }

        return success
    }

    /**
     * Получить список знаков
     */
    fun getSignContent(context: Context): List<ContentClass> {


        // Signs are loaded into the generic ContentClass so they can share list code with law
        // contents. This reuses its fields: DATA goes to firstText, INFO to lastText and
        // ADVANCED_INFO to textNum.
        val contents = mutableListOf<ContentClass>()
        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT * FROM SIGNS ORDER BY NUM" , arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do {
                    val cc = ContentClass()
                    cc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    cc.guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"))
                    cc.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))
                    cc.num = cursor.getDouble(cursor.getColumnIndexOrThrow("NUM"))
                    cc.firstText = cursor.getString(cursor.getColumnIndexOrThrow("DATA"))
                    cc.lastText = cursor.getString(cursor.getColumnIndexOrThrow("INFO"))
                    cc.textNum = cursor.getString(cursor.getColumnIndexOrThrow("ADVANCED_INFO"))

                    contents.add(cc)
                } while (cursor.moveToNext())

            }

            // NUM is read as a double. Sorting on it repeats the SQL ORDER BY NUM, and the sort is
            // stable for equal numbers.
            contents.sortBy { it.num }

        } catch (e: Exception) {
            Log.e("PDD", "#error 119", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return contents
    }

    /**
     * Получить данные по GUID знака
     */
    fun getSignContentByGuid(context: Context, guid: String?): ContentClass? {
        // A null GUID returns null before any database is opened.
        if(guid == null)
            return null

        // An unknown GUID returns this object with its default field values, not null. On an
        // exception it is returned partly filled.
        val cc = ContentClass()
        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT * FROM SIGNS WHERE GUID = ?", arrayOf(guid))

            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                do {

                    cc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    cc.guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"))
                    cc.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))
                    cc.num = cursor.getDouble(cursor.getColumnIndexOrThrow("NUM"))
                    cc.firstText = cursor.getString(cursor.getColumnIndexOrThrow("DATA"))
                    cc.lastText = cursor.getString(cursor.getColumnIndexOrThrow("INFO"))
                    cc.textNum = cursor.getString(cursor.getColumnIndexOrThrow("ADVANCED_INFO"))

                } while (cursor.moveToNext())

            }
        } catch (e: Exception) {
            Log.e("PDD", "#error 120", e)
        }
            finally {
            cursor?.close()
            perfectCloseDb(db)
        }

        return cc
    }

    /**
     * Получение общего примечания по типу категорий / категории знаков
     */
    fun getSignNoteByType(context: Context, type: String?): String {
        // An empty string is returned for a null type, when no row matches, and when the query
        // fails. With several rows for one SIGN_TYPE, the DATA of the last row read wins.
        var data = ""

        if(type == null)
            return data

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {
            cursor = db.rawQuery("SELECT * FROM SIGN_INFO WHERE SIGN_TYPE = ?", arrayOf(type))

            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                do {
                    data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"))

                } while (cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 121", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return data
    }

    /**
     * Получить все знаки с категорией ID
     */
    fun getSignsByCategoryId(context: Context, id: Int, type: String): List<SignClass> {

        // Unlike getFavoriteSign, this does not assign ids. Callers get signs ordered by NUM with
        // favorite flags merged in.
        val signs_list = mutableListOf<SignClass>()

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            // The category id is embedded as a quoted literal. SQLite's type affinity lets it
            // compare against an integer column.
            cursor = db.rawQuery("SELECT * FROM SIGNS WHERE fk_SIGN_CATEGORIES_ID = '$id' ORDER BY NUM" , arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{
                    val sc = SignClass()
                    sc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    sc.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))
                    sc.guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"))
                    sc.num = cursor.getDouble(cursor.getColumnIndexOrThrow("NUM"))
                    sc.data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"))
                    sc.advancedText = cursor.getString(cursor.getColumnIndexOrThrow("ADVANCED_INFO"))
                    sc.signCollection = cursor.getString(cursor.getColumnIndexOrThrow("SIGN_COLLECTION"))
                    sc.infoText = cursor.getString(cursor.getColumnIndexOrThrow("INFO"))
                    // categoryId and categoryType are copied from the arguments, not from the row.
                    // The caller's type string therefore ends up on every sign returned.
                    sc.categoryId = id
                    sc.categoryType = type
                    // searchName snapshots fullName, and searchInfo snapshots advancedText, at
                    // load time.
                    sc.searchName = sc.fullName
                    sc.searchInfo = sc.advancedText

                    signs_list.add(sc)

                }while(cursor.moveToNext())

            }

            // Favorite sign GUIDs are fetched from UserSQLite and matched in memory with contains.
            val fav_signs = getAllFavoriteSigns(context)

            for (sign in signs_list)
                sign.isFavorite = fav_signs.contains(sign.guid)



            signs_list.sortBy { it.num }

        } catch (e: Exception) {
            Log.e("PDD", "#error 122", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return signs_list

    }

    /**
     * Все избранные знаки
     */
    private fun getAllFavoriteSigns(context: Context): List<String>{

        // Used by getSignsByCategoryId and getFavoriteSign. On error, the GUIDs read so far are
        // returned.
        val db = UserSQLite(context).readableDatabase
        val result = mutableListOf<String>()
        var cursor: Cursor? = null

        try {

            cursor =
                db.rawQuery("SELECT GUID FROM CONTENTS WHERE TYPE = '${context.getString(R.string.FAVORITE_SIGN)}'" , arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do {

                    result.add(cursor.getString(cursor.getColumnIndexOrThrow("GUID")))

                } while (cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 123", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return result

    }

    /**
     * Получить пунт по номеру
     */
    fun getPunktByNum(context: Context, num: String): ContentSendClass? {
        // Matches on TEXT_NUM exactly as given. If several points share that number, the last row
        // read wins. Returns null when nothing matches or the query fails.
        var csc: ContentSendClass? = null

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT _ID, GUID, TEXT_NUM, DATA, (SELECT NAME FROM LAW_ARTICLES WHERE _ID = LAW_POINTS.fk_ARTICLES_ID) as ARTICLE_NAME FROM LAW_POINTS WHERE TEXT_NUM = ?" , arrayOf(num))

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do {
                    csc = ContentSendClass(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("GUID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("TEXT_NUM")),
                        cursor.getString(cursor.getColumnIndexOrThrow("DATA")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ARTICLE_NAME")))

                } while (cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 124", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }

        return csc
    }

    /**
     * Получить все коды
     */
    fun getAllCodes(context: Context): List<CodeClass>{

        // The query has no ORDER BY, so codes come back in whatever order SQLite returns them.
        val list = mutableListOf<CodeClass>()
        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT * FROM CODE_REGIONS",
                arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{
                   val cc = CodeClass()

                    cc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    cc.code = cursor.getString(cursor.getColumnIndexOrThrow("CODES"))
                    cc.region = cursor.getString(cursor.getColumnIndexOrThrow("REGION"))
                    // searchCode and searchRegion are load-time copies of code and region, kept
                    // separately from the displayed values.
                    cc.searchCode = cc.code
                    cc.searchRegion = cc.region

                    list.add(cc)

                }while(cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 125", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return list
    }

    /**
     * Получить все документы
     */
    fun getAllDocs(context: Context): List<DocClass>{

        // DATA is not read, so list items carry only summary fields. Full text comes from
        // getDocById or getDocDataById. NUM is read as an Int here, while other tables read NUM as
        // a double.
        val list = mutableListOf<DocClass>()
        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT * FROM DOCS",
                arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{
                    val dc = DocClass()

                    dc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    dc.num = cursor.getInt(cursor.getColumnIndexOrThrow("NUM"))
                    dc.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))
                    dc.smallText = cursor.getString(cursor.getColumnIndexOrThrow("SMALL_TEXT"))
                    dc.docType = cursor.getString(cursor.getColumnIndexOrThrow("DOC_TYPE"))

                    list.add(dc)

                }while(cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 126", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return list
    }

    /**
     * Получить документ по ID
     */
    fun getDocById(context: Context, materialId: Int): DocClass?{

        // An id of 0 is treated as "no document" and returns null without opening the database.
        if(materialId == 0){
            return null
        }

        // An id that matches no row returns this empty DocClass rather than null. null is returned
        // only for id 0 or after an exception.
        val dc = DocClass()
        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT * FROM DOCS WHERE _ID = $materialId",
                arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{

                    dc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    dc.num = cursor.getInt(cursor.getColumnIndexOrThrow("NUM"))
                    dc.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))
                    dc.data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"))
                    dc.smallText = cursor.getString(cursor.getColumnIndexOrThrow("SMALL_TEXT"))
                    dc.docType = cursor.getString(cursor.getColumnIndexOrThrow("DOC_TYPE"))

                }while(cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 127", e)
            return null
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return dc
    }

    /**
     * Получить схемы по ID документа
     */
    fun getPicsById(context: Context, id: Int): List<SignClass>{

        // Loads picture rows of one document ordered by NUM. GUID is not read, so items carry no
        // GUID.
        val list = mutableListOf<SignClass>()
        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT * FROM PIC_SIGNS WHERE fk_DOCS_ID = '$id' ORDER BY NUM",
                arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{
                    val sc = SignClass()

                    sc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    sc.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))
                    sc.num = cursor.getDouble(cursor.getColumnIndexOrThrow("NUM"))
                    sc.data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"))
                    sc.advancedText = cursor.getString(cursor.getColumnIndexOrThrow("ADVANCED_INFO"))
                    sc.signCollection = cursor.getString(cursor.getColumnIndexOrThrow("SIGN_COLLECTION"))
                    sc.infoText = cursor.getString(cursor.getColumnIndexOrThrow("INFO"))
                    // categoryId holds the document id passed in, not a sign category, because the
                    // same SignClass model is reused for pictures.
                    sc.categoryId = id

                    list.add(sc)

                }while(cursor.moveToNext())

            }

            list.sortBy { it.num }

        } catch (e: Exception) {
            Log.e("PDD", "#error 128", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return list
    }

    /**
     * isMain is turned into 1 or 0 inside the SQL. A null penaltyId returns the whole main or
     * non-main group, and a non-null one narrows it to that category.
     */
    fun getPenaltyByGroup(context: Context, isMain: Boolean, penaltyId: Int?): List<PenaltyClass>{

        val list = mutableListOf<PenaltyClass>()
        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {
            cursor = if(penaltyId == null)
            db.rawQuery("SELECT * FROM PENALTY_TABLE WHERE IS_MAIN_PENALTY = ${if(isMain) 1 else 0} ORDER BY NUM", arrayOf())
            else
              db.rawQuery("SELECT * FROM PENALTY_TABLE WHERE IS_MAIN_PENALTY = ${if(isMain) 1 else 0} AND fk_PENALTY_CATEGORIES_ID = $penaltyId ORDER BY NUM", arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{

                    val pc = PenaltyClass()

                    pc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    pc.fkCategoryId = cursor.getInt(cursor.getColumnIndexOrThrow("fk_PENALTY_CATEGORIES_ID"))
                    pc.guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"))
                    pc.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))
                    pc.num = cursor.getDouble(cursor.getColumnIndexOrThrow("NUM"))
                    pc.data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"))
                    pc.shortResult = cursor.getString(cursor.getColumnIndexOrThrow("SHORT_RESULT"))
                    pc.fullResult = cursor.getString(cursor.getColumnIndexOrThrow("FULL_RESULT"))
                    // Any non-zero IS_MAIN_PENALTY counts as main, so both 1 and 2 give true.
                    pc.isMain = cursor.getInt(cursor.getColumnIndexOrThrow("IS_MAIN_PENALTY")) != 0
                    pc.itemType = cursor.getString(cursor.getColumnIndexOrThrow("ITEM_TYPE"))
                    pc.searchName = pc.name
                    pc.searchData = pc.data

                    list.add(pc)

                }while(cursor.moveToNext())

            }

            // ids are assigned before the sort. The rows already arrive ORDER BY NUM and sortBy is
            // stable, so the ids still read 1..n in numeric order. For example, NUM 1.0, 2.0, 2.5
            // get ids 1, 2, 3.
            val fav_sums = getAllFavoritePenaltyGuids(context)
            var x = 1
            for (item in list) {
                item.isFavorite = fav_sums.contains(item.guid)
                item.ids = x++
            }



            list.sortBy { it.num }

        } catch (e: Exception) {
            Log.e("PDD", "#error 129", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return list
    }

    /**
     * true inserts and false deletes every row for this GUID under FAVORITE_PENALTY. The catch
     * returns false, and the finally block still closes the database.
     */
    fun setFavoritePenalty(isFavorite: Boolean, context: Context, guid: String): Boolean {

        var success = false

        val db = UserSQLite(context).writableDatabase

        try {
            if(isFavorite)
                db.execSQL("INSERT INTO CONTENTS (TYPE,GUID) VALUES ('${context.getString(R.string.FAVORITE_PENALTY)}',?)" , arrayOf(guid))
            else
                db.execSQL("DELETE FROM CONTENTS WHERE TYPE = '${context.getString(R.string.FAVORITE_PENALTY)}' AND GUID = ?" , arrayOf(guid))

            success = true
        } catch (e: Exception) {
            Log.e("PDD", "#error 131", e)
            return false
        }
        finally {
            perfectCloseDb(db)
        }

        return success
    }

    /**
     * Все избранные шрафы
     */
    private fun getAllFavoritePenaltyGuids(context: Context): List<String>{

        // Used by getPenaltyByGroup and getAllFavoritePenalty. Errors leave the GUIDs already read
        // in the result.
        val db = UserSQLite(context).readableDatabase
        val result = mutableListOf<String>()
        var cursor: Cursor? = null

        try {

            cursor =
                db.rawQuery("SELECT GUID FROM CONTENTS WHERE TYPE = '${context.getString(R.string.FAVORITE_PENALTY)}'" , arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do {

                    result.add(cursor.getString(cursor.getColumnIndexOrThrow("GUID")))

                } while (cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 132", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return result

    }

    /**
     * Получить последнюю дату изменения базы (если null - вернуть ошибку)
     */
    fun getLastPenaltyDateChange(context: Context): String{

        // Reads single row 1 of PENALTY_INFO the same way getLastLawDateChange reads LAW_INFO. A
        // missing row, a NULL DATE_CHANGE or any failure leaves this sentinel string.
        var date_change = "#error 133"

        var db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {
            cursor = db.rawQuery("SELECT * FROM PENALTY_INFO WHERE _ID = 1", arrayOf())

            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("DATE_CHANGE"))) {
                    date_change = DateFormat.getDateInstance().format(getDateFromSQLite(cursor.getString(cursor.getColumnIndexOrThrow("DATE_CHANGE"))))
                }
            }
        } catch (e: Exception) {
            Log.e("PDD", "#error 133", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }



        return date_change
    }

    /**
     * Получить название категории штрафа
     */
    fun getPenaltyCategoryNameById(context: Context, penaltyCategoryId: Int?): String{

        // A null id, an unknown id and a query failure all give the same "#error 134" string.
        // Callers can only detect failure by comparing against it.
        if(penaltyCategoryId == null)
            return "#error 134"

        var result = "#error 134"

        var db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {
            cursor = db.rawQuery("SELECT NAME FROM PENALTY_CATEGORIES WHERE _ID = $penaltyCategoryId", arrayOf())

            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                result = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))
            }
        } catch (e: Exception) {
            Log.e("PDD", "#error 134", e)
            return "#error 134"
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return result
    }

    /**
     * Получить все категории штрафов
     */
    fun getAllPenaltyCategories(context: Context): List<PenaltyCategoryClass>{

        val list = mutableListOf<PenaltyCategoryClass>()
        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            // Category _ID 1 is left out of the query and re-added below under a fixed name, so
            // its stored NAME is never shown. The remaining categories are ordered by NAME.
            cursor = db.rawQuery("SELECT * FROM PENALTY_CATEGORIES WHERE _ID > 1 ORDER BY NAME ",
                arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{
                    val pcc = PenaltyCategoryClass()

                    pcc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    pcc.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))

                    list.add(pcc)

                }while(cursor.moveToNext())

            }

            val other_pcc = PenaltyCategoryClass()
            other_pcc.id = 1
            other_pcc.name = "Все категории"
            // The synthetic "all categories" entry with id 1 is put at index 0. For example, table
            // ids 1, 2 and 3 give [1, then 2 and 3 in name order]. It is added only when the query
            // did not throw; after an error the list is empty.
            list.add(0, other_pcc)


        } catch (e: Exception) {
            Log.e("PDD", "#error 135", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return list
    }

    fun getAllFavoritePoints(context: Context): List<PointClass> {

        // Favorite point GUIDs are read from UserSQLite first and then used to filter LAW_POINTS,
        // because the two tables live in different databases.
        val fav_guids = getAllFavoritePointGuids(context)

        val list = mutableListOf<PointClass>()
        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            // The GUIDs are joined with "','" and wrapped in quotes to form the IN list. For
            // example, [a, b] becomes IN ('a','b'). ARTICLE_NAME here is "TEXT_NUM. NAME" of the
            // owning article.
            cursor = db.rawQuery("SELECT _ID,GUID,fk_ARTICLES_ID,DOUBLE_NUM,TEXT_NUM,DATA,(SELECT TEXT_NUM || '. ' || NAME FROM LAW_ARTICLES WHERE _ID = LAW_POINTS.fk_ARTICLES_ID) as ARTICLE_NAME FROM LAW_POINTS WHERE GUID IN ('${fav_guids.joinToString("','")}') ORDER BY DOUBLE_NUM" ,
                arrayOf())

            if(cursor != null && cursor.count > 0){

                cursor.moveToFirst()
                do{

                    val pc = PointClass(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("GUID")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("fk_ARTICLES_ID")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("DOUBLE_NUM")),
                        if(cursor.isNull(cursor.getColumnIndexOrThrow("TEXT_NUM"))) "" else cursor.getString(cursor.getColumnIndexOrThrow("TEXT_NUM")),
                        cursor.getString(cursor.getColumnIndexOrThrow("DATA")),
                        false)
                    pc.articleName = cursor.getString(cursor.getColumnIndexOrThrow("ARTICLE_NAME"))
                    // Every row was selected by favorite GUID, so isFavorite is set to true
                    // without a further lookup.
                    pc.isFavorite = true

                    list.add(pc)

                }while(cursor.moveToNext())

            }


            // ids run 1..n over all favorite points in DOUBLE_NUM order across articles, not per
            // article.
            var x = 1
            for (item in list)
                item.ids = x++

        } catch (e: Exception) {
            Log.e("PDD", "#error 136", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return list
    }

    fun getFavoriteSign(context: Context): List<SignClass> {


        // The GUID list is built into the IN clause below, the same way as in
        // getAllFavoritePoints.
        val fav_guids = getAllFavoriteSigns(context)

        val signs_list = mutableListOf<SignClass>()

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            // Rows are ordered by category id and then NUM, so favorites from one category stay
            // together. TYPE_CATEGORY comes from a subquery on SIGN_CATEGORIES.
            cursor = db.rawQuery("SELECT _ID,NAME,NUM,DATA,ADVANCED_INFO,SIGN_COLLECTION,INFO,fk_SIGN_CATEGORIES_ID,(SELECT TYPE FROM SIGN_CATEGORIES WHERE _ID = SIGNS.fk_SIGN_CATEGORIES_ID) as TYPE_CATEGORY, GUID FROM SIGNS WHERE GUID IN ('${fav_guids.joinToString("','")}') ORDER BY fk_SIGN_CATEGORIES_ID,NUM" , arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()

                // ids are assigned while reading, so they follow the SQL order: category first,
                // then NUM.
                var x = 1
                do{
                    val sc = SignClass()
                    sc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    sc.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))
                    sc.num = cursor.getDouble(cursor.getColumnIndexOrThrow("NUM"))
                    sc.data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"))
                    sc.guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"))
                    sc.advancedText = cursor.getString(cursor.getColumnIndexOrThrow("ADVANCED_INFO"))
                    sc.signCollection = cursor.getString(cursor.getColumnIndexOrThrow("SIGN_COLLECTION"))
                    sc.infoText = cursor.getString(cursor.getColumnIndexOrThrow("INFO"))
                    sc.categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("fk_SIGN_CATEGORIES_ID"))
                    sc.categoryType = cursor.getString(cursor.getColumnIndexOrThrow("TYPE_CATEGORY"))
                    sc.searchName = sc.fullName
                    sc.searchInfo = sc.advancedText
                    sc.isFavorite = true
                    sc.ids = x++

                    signs_list.add(sc)

                }while(cursor.moveToNext())

            }


        } catch (e: Exception) {
            Log.e("PDD", "#error 138", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return signs_list

    }

    fun getAllFavoritePenalty(context: Context): List<PenaltyClass> {


        // Favorite penalty GUIDs come from UserSQLite and are embedded as a quoted IN list in the
        // PENALTY_TABLE query.
        val fav_guids = getAllFavoritePenaltyGuids(context)

        val list = mutableListOf<PenaltyClass>()


        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT * FROM PENALTY_TABLE WHERE GUID IN ('${fav_guids.joinToString("','")}') ORDER BY NUM", arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                // ids are numbered during the read, which is ordered by NUM, and every row is
                // marked favorite because it was selected by GUID.
                var x = 1
                do{

                    val pc = PenaltyClass()

                    pc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    pc.fkCategoryId = cursor.getInt(cursor.getColumnIndexOrThrow("fk_PENALTY_CATEGORIES_ID"))
                    pc.guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"))
                    pc.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))
                    pc.num = cursor.getDouble(cursor.getColumnIndexOrThrow("NUM"))
                    pc.data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"))
                    pc.shortResult = cursor.getString(cursor.getColumnIndexOrThrow("SHORT_RESULT"))
                    pc.fullResult = cursor.getString(cursor.getColumnIndexOrThrow("FULL_RESULT"))
                    pc.isMain = cursor.getInt(cursor.getColumnIndexOrThrow("IS_MAIN_PENALTY")) != 0
                    pc.itemType = cursor.getString(cursor.getColumnIndexOrThrow("ITEM_TYPE"))
                    pc.searchName = pc.name
                    pc.searchData = pc.data
                    pc.isFavorite = true
                    pc.ids = x++

                    list.add(pc)

                }while(cursor.moveToNext())

            }


        } catch (e: Exception) {
            Log.e("PDD", "#error 139", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return list

    }

    /**
     * Removes all favorite points at once and leaves other CONTENTS types untouched. It returns
     * true even if there was nothing to delete.
     */
    fun clearFavoritePoints(context: Context): Boolean {

        var success = false
        val db = UserSQLite(context).writableDatabase

        try {

            db.execSQL("DELETE FROM CONTENTS WHERE TYPE = '${context.getString(R.string.FAVORITE_POINT)}'" , arrayOf())

           success = true

            } catch (e: Exception) {
            Log.e("PDD", "#error 140", e)

        }
        finally {
            perfectCloseDb(db)
        }


        return success
    }

    /**
     * Same as clearFavoritePoints, but for the FAVORITE_SIGN type only.
     */
    fun clearFavoriteSigns(context: Context): Boolean {

        var success = false
        val db = UserSQLite(context).writableDatabase

        try {

            db.execSQL("DELETE FROM CONTENTS WHERE TYPE = '${context.getString(R.string.FAVORITE_SIGN)}'" , arrayOf())

            success = true

        } catch (e: Exception) {
            Log.e("PDD", "#error 141", e)

        }
        finally {
            perfectCloseDb(db)
        }


        return success
    }

    /**
     * Same as clearFavoritePoints, but for the FAVORITE_PENALTY type only.
     */
    fun clearFavoritePenalty(context: Context): Boolean {

        var success = false
        val db = UserSQLite(context).writableDatabase

        try {

            db.execSQL("DELETE FROM CONTENTS WHERE TYPE = '${context.getString(R.string.FAVORITE_PENALTY)}'" , arrayOf())

            success = true

        } catch (e: Exception) {
            Log.e("PDD", "#error 142", e)

        }
        finally {
            perfectCloseDb(db)
        }


        return success
    }

    /**
     * Full-text search over point bodies. Every LAW_POINTS row is loaded without an SQL filter,
     * and matching and ranking happen in memory. Only points whose cleaned text contains the query
     * at least once are returned, sorted by occurrence count.
     */
    fun getSearchResult(context: Context, query: String): List<SearchClass> {

        val list = mutableListOf<SearchClass>()
        val points_list = mutableListOf<SearchClass>()

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {
            // ARTICLE is the owning article's NAME without its number. TEXT_NUM becomes the
            // result's name.
            cursor = db.rawQuery("SELECT _ID,GUID,TEXT_NUM,DATA,(SELECT NAME FROM LAW_ARTICLES WHERE _ID = LAW_POINTS.fk_ARTICLES_ID) as ARTICLE FROM LAW_POINTS", arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{
                    val sc = SearchClass()
                    sc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    sc.guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"))
                    sc.name = cursor.getString(cursor.getColumnIndexOrThrow("TEXT_NUM"))
                    sc.data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"))
                    sc.articleName = cursor.getString(cursor.getColumnIndexOrThrow("ARTICLE"))
                    sc.type = ProgramArticleEnum.LAW

                    list.add(sc)

                }while(cursor.moveToNext())

            }

            for (item in list) {

                // Turning pretty printing off stops Jsoup from adding line breaks and indentation.
                // A query spanning text from neighbouring elements is therefore not split by
                // inserted whitespace.
                val outSettings = Document.OutputSettings()
                outSettings.prettyPrint(false)

                // Whitelist.none() strips every tag and keeps only text, so markup in DATA cannot
                // produce or hide matches.
                val total = Jsoup.clean(item.data, "", Whitelist.none(), outSettings)
                // After ServiceClass.cleanScope, the text is lower-cased with Locale.ROOT, so the
                // result does not depend on the device locale.
                val cleared_text = ServiceClass.cleanScope(total).lowercase(Locale.ROOT)

                // countMatches is case-sensitive and counts non-overlapping occurrences, so "aaaa"
                // with "aa" gives 2. Because only the text is lower-cased, a query containing
                // upper-case letters finds nothing.
                val occurrences = StringUtils.countMatches(cleared_text, query)

                if (occurrences > 0) {

                    item.repeatCount = occurrences
                    points_list.add(item)
                }
                // searchText is set on every loaded item, but only the items added to points_list
                // are returned.
                item.searchText = query
            }

            // The stable descending sort ranks points by occurrence count. Ties keep the table's
            // row order.
            points_list.sortByDescending { it.repeatCount }

        } catch (e: Exception) {
            Log.e("PDD", "#error 143", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return points_list

    }

    /**
     * Является ли избранный штраф
     */
    private fun isPenaltyFavorite(context: Context, guid: String): Boolean {

        // Counts CONTENTS rows under FAVORITE_PENALTY for one GUID. Used by getPenaltyByGuid, and
        // errors read as false.
        val db = UserSQLite(context).readableDatabase
        var is_favorite = false
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT COUNT(*) as CNT FROM CONTENTS WHERE TYPE = '${context.getString(R.string.FAVORITE_PENALTY)}' AND GUID = ?" , arrayOf(guid))

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                if(cursor.getInt(cursor.getColumnIndexOrThrow("CNT")) > 0) {
                    is_favorite = true
                }
            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 144", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }

        return is_favorite
    }

    /**
     * Получить штраф по GUID
     */
    fun getPenaltyByGuid(context: Context, guid: String): PenaltyClass?{

        // An unknown GUID returns this PenaltyClass with default fields, and its isFavorite still
        // comes from the lookup below. null is returned only after an exception. With duplicate
        // GUIDs the last row read wins.
        val pc = PenaltyClass()

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT * FROM PENALTY_TABLE WHERE GUID = ?", arrayOf(guid))

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{

                    pc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    pc.fkCategoryId = cursor.getInt(cursor.getColumnIndexOrThrow("fk_PENALTY_CATEGORIES_ID"))
                    pc.guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"))
                    pc.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))
                    pc.num = cursor.getDouble(cursor.getColumnIndexOrThrow("NUM"))
                    pc.data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"))
                    pc.shortResult = cursor.getString(cursor.getColumnIndexOrThrow("SHORT_RESULT"))
                    pc.fullResult = cursor.getString(cursor.getColumnIndexOrThrow("FULL_RESULT"))
                    pc.isMain = cursor.getInt(cursor.getColumnIndexOrThrow("IS_MAIN_PENALTY")) != 0
                    pc.itemType = cursor.getString(cursor.getColumnIndexOrThrow("ITEM_TYPE"))
                    pc.searchName = pc.name
                    pc.searchData = pc.data


                }while(cursor.moveToNext())

            }

        // The favorite lookup opens UserSQLite while this DataSQLite handle is still open. A
        // failure there is logged inside isPenaltyFavorite and gives false, not this method's
        // null.
        pc.isFavorite = isPenaltyFavorite(context, guid)

        } catch (e: Exception) {
            Log.e("PDD", "#error 145", e)
            return null
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return pc
    }

    /**
     * Получить данные документа по ID
     */
    fun getDocDataById(context: Context, id: Int): String?{

        // Reads only the DATA column of one document, without the other fields getDocById loads.
        // Returns null when the id is unknown or the query fails.
        var data: String? = null
        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT DATA FROM DOCS WHERE _ID = '$id'", arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{

                    data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"))

                }while(cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 146", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return data
    }

    /**
     * Получить название главы
     */
    fun getPartName(context: Context, partId: Int): String {

        // Returns "TEXT_NUM. NAME" of a part, for example "2. X", or an empty string when the part
        // is missing or the query fails.
        var result = ""

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT TEXT_NUM || '. ' || NAME as RESULT FROM LAW_PARTS WHERE _ID = '$partId'", arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{

                    result = cursor.getString(cursor.getColumnIndexOrThrow("RESULT"))

                }while(cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 147", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return result
    }

    /**
     * Получить сноску к пункту по GUID
     */
    fun getPunktAdvanced(context: Context, guid: String): ContentSendClass? {

        // Loads a footnote into ContentSendClass. The slots mean something different here than in
        // getPunktByGuid, so consumers must know where the object came from.
        var csc: ContentSendClass? = null

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            // POINT_NUM is the TEXT_NUM of the point the footnote belongs to. It occupies the slot
            // that getPunktByGuid fills with the article name.
            cursor = db.rawQuery("SELECT _ID, GUID, NUM, DATA, (SELECT TEXT_NUM FROM LAW_POINTS WHERE _ID = FOOTNOTES.fk_LAW_POINTS_ID) as POINT_NUM FROM FOOTNOTES WHERE GUID = ?", arrayOf(guid))

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{
                    // The footnote's integer NUM is converted to a String to fill the text-number
                    // slot, so 3 becomes "3".
                    csc = ContentSendClass(cursor.getInt(cursor.getColumnIndexOrThrow("_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("GUID")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("NUM")).toString(),
                        cursor.getString(cursor.getColumnIndexOrThrow("DATA")),
                        cursor.getString(cursor.getColumnIndexOrThrow("POINT_NUM")))

                }while(cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 148", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return csc

    }

    /**
     * Never returns null. A missing id or a caught error yields a ContentClass with default or
     * partly set fields, so callers need another way to check whether it was found.
     */
    fun getArticleById(context: Context, id: Int): ContentClass {

        val cc = ContentClass()

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {

            cursor = db.rawQuery("SELECT * FROM LAW_ARTICLES WHERE _ID = $id" , arrayOf())

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{


                    cc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    cc.partId = cursor.getInt(cursor.getColumnIndexOrThrow("fk_LAW_PARTS_ID"))
                    cc.guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"))
                    cc.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"))
                    cc.textNum = cursor.getString(cursor.getColumnIndexOrThrow("TEXT_NUM"))
                    cc.num = cursor.getDouble(cursor.getColumnIndexOrThrow("DOUBLE_NUM"))


                }while(cursor.moveToNext())

            }

        } catch (e: Exception) {
            Log.e("PDD", "#error 149", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }

        return cc
    }

    /**
     * Search by point number. SQL already keeps only points whose TEXT_NUM equals the query, and
     * the loop then checks the lower-cased, tag-stripped number for occurrences. Unlike
     * getSearchResult, it sets articleId and skips ServiceClass.cleanScope.
     */
    fun getNumberSearchResult(context: Context, query: String): List<SearchClass> {

        val list = mutableListOf<SearchClass>()
        val points_list = mutableListOf<SearchClass>()

        val db = DataSQLite(context).readableDatabase
        var cursor: Cursor? = null

        try {
            // ARTICLE here includes the article number, as "TEXT_NUM. NAME".
            cursor = db.rawQuery("SELECT _ID,GUID,TEXT_NUM,DATA,(SELECT TEXT_NUM || '. ' || NAME FROM LAW_ARTICLES WHERE _ID = LAW_POINTS.fk_ARTICLES_ID) as ARTICLE,fk_ARTICLES_ID FROM LAW_POINTS WHERE TEXT_NUM = ?", arrayOf(query))

            if(cursor != null && cursor.count > 0){
                cursor.moveToFirst()
                do{
                    val sc = SearchClass()
                    sc.id = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"))
                    sc.guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"))
                    sc.name = cursor.getString(cursor.getColumnIndexOrThrow("TEXT_NUM"))
                    sc.data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"))
                    sc.articleName = cursor.getString(cursor.getColumnIndexOrThrow("ARTICLE"))
                    sc.articleId = cursor.getInt(cursor.getColumnIndexOrThrow("fk_ARTICLES_ID"))
                    sc.type = ProgramArticleEnum.LAW

                    list.add(sc)

                }while(cursor.moveToNext())

            }

            for (item in list) {


                val outSettings = Document.OutputSettings()
                outSettings.prettyPrint(false)

                val total = Jsoup.clean(item.name, "", Whitelist.none(), outSettings)
                val cleared_text = total.lowercase(Locale.ROOT)

                // Since TEXT_NUM equals the query, a lower-case query such as "2.3" is found once
                // per row, giving a count of 1. A query with upper-case letters no longer matches
                // after lower-casing, so those rows are dropped.
                val occurrences = StringUtils.countMatches(cleared_text, query)

                if (occurrences > 0) {

                    item.repeatCount = occurrences
                    points_list.add(item)
                }
                item.searchText = query
            }

            // All kept items usually share the same count, so the stable sort mostly preserves the
            // SQL row order.
            points_list.sortByDescending { it.repeatCount }

        } catch (e: Exception) {
            Log.e("PDD", "#error 150", e)
        }
        finally {
            cursor?.close()
            perfectCloseDb(db)
        }


        return points_list
    }

}
}
