/*
 * Ensures the user database exists on the device, copying the bundled asset over it when the file
 * is missing or fails a marker check. onUpgrade does nothing, so a file that passes the check is
 * kept whatever the stored version is.
 */
package ru.valretix.prikaz.dbservices

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import java.io.File
import java.io.FileOutputStream

class UserSQLite(private val mContext: Context) : SQLiteOpenHelper(mContext, DB_NAME, null, DB_VERSION) {
    init {
        // Any failed check replaces the whole file with the asset, so rows stored in the existing
        // copy are lost.
        if (!checkDatabase()) copyDatabase()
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
        }
    }

    private fun checkDatabase(): Boolean {
        return mContext.getDatabasePath(DB_NAME).exists() && checkCorrect()
    }

    private fun checkCorrect(): Boolean {
        return try {
            var isCorrect = false
            val db = readableDatabase
            // Passes only when row 1 of the table has CHECK_DATA equal to SUCCESS; no row, another
            // value, a missing table or any exception gives false.
            val c = db.rawQuery("SELECT CHECK_DATA FROM $CHECK_TABLE WHERE _ID = 1", arrayOf())
            if (c.count > 0) {
                c.moveToFirst()
                val check = c.getString(c.getColumnIndexOrThrow("CHECK_DATA"))
                isCorrect = check == "SUCCESS"
            }
            c.close()
            db.close()
            isCorrect
        } catch (e: Exception) {
            Log.e("PDD", "checkCorrect", e)
            false
        }
    }

    private fun copyDatabase(file: File) {
        val myInput = mContext.assets.open(DB_NAME)
        val os = FileOutputStream(file)
        val buffer = ByteArray(1024)
        // Copies in 1024-byte chunks until read returns end of input.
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
        // Не используется
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Не используется
    }

    companion object {
        private const val DB_NAME = "user.db"
        private const val CHECK_TABLE = "CONTENTS"
        private const val DB_VERSION = 1
    }
}
