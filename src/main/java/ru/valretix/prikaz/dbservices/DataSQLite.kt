/*
 * Keeps a device copy of the database bundled as an asset. Construction checks that the copy
 * exists and holds the LAW_INFO table, and copies the asset over it otherwise; opening the
 * database during that check also lets onUpgrade flag an older stored version, which forces a copy
 * too.
 */
package ru.valretix.prikaz.dbservices

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import java.io.File
import java.io.FileOutputStream

class DataSQLite(private val mContext: Context) : SQLiteOpenHelper(mContext, DB_NAME, null, DB_VERSION) {
    private var needUpdate = false

    init {
        // Order matters: checkDatabase opens the database first, so a stored version of 3 against
        // DB_VERSION 4 runs onUpgrade and sets needUpdate before it is read here.
        if (!checkDatabase() || needUpdate) copyDatabase()
    }

    private fun copyDatabase() {
        try {
            val db = readableDatabase
            // Closed before the copy, so the next query opens the copied file, not a stale handle.
            db.close()
            val file = mContext.getDatabasePath(DB_NAME)
            copyDatabase(file)
        } catch (e: Exception) {
            Log.e("PDD", "Ошибка копирования файла базы данных - $DB_NAME", e)
        } finally {
            // Cleared whether or not the copy succeeded, so a failed copy is not retried on this
            // instance.
            needUpdate = false
        }
    }

    private fun checkDatabase(): Boolean = mContext.getDatabasePath(DB_NAME).exists() && checkCorrect()

    private fun checkCorrect(): Boolean {
        return try {
            val db = readableDatabase
            // Collects every table name; an empty schema or any exception yields false, which
            // triggers a copy.
            val c = db.rawQuery("SELECT * FROM sqlite_master where type='table'", arrayOf())
            val list = ArrayList<String>()
            if (c.count > 0) {
                c.moveToFirst()
                do {
                    val tableName = c.getString(c.getColumnIndexOrThrow("name"))
                    list.add(tableName)
                } while (c.moveToNext())
            }
            c.close()
            db.close()
            list.contains(CHECK_TABLE)
        } catch (e: Exception) {
            Log.e("ZKKOAP", "checkCorrect", e)
            false
        }
    }

    private fun copyDatabase(file: File) {
        val myInput = mContext.assets.open(DB_NAME)
        val os = FileOutputStream(file)
        val buffer = ByteArray(1024)
        // Streams in 1024-byte chunks until read reports end of input, replacing the existing
        // file's contents.
        var length = myInput.read(buffer)
        while (length > 0) {
            os.write(buffer, 0, length)
            length = myInput.read(buffer)
        }
        os.flush()
        os.close()
        myInput.close()
    }

    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        // No implementation needed for pre-built database
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (newVersion > oldVersion) needUpdate = true
    }

    companion object {
        private const val DB_NAME = "prikaz.db"
        private const val CHECK_TABLE = "LAW_INFO"
        private const val DB_VERSION = 4
    }
}
