/*
 * Wraps a one-table SQLite database of string values keyed by app id and property name. initialize
 * must run first, because it builds the SQLiteOpenHelper every other method uses. Each of those
 * methods calls checkOnWorkerThread before it touches the database.
 */
package measurement

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** Measurement's stored data in SQLite: the conditional user properties, per app. */
class EventStore(core: MeasurementCore) : MeasurementScope(core) {
    private lateinit var helper: SQLiteOpenHelper

    fun initialize() {
        start()
        register()
        // Opening waits for the first writableDatabase or readableDatabase call, which is when
        // onCreate makes the table.
        helper = object : SQLiteOpenHelper(core.context, DATABASE, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE $TABLE (app_id TEXT NOT NULL, name TEXT NOT NULL, value TEXT, PRIMARY KEY (app_id, name))")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    fun putConditionalProperty(appId: String, name: String, value: String) {
        checkOnWorkerThread()
        val values = ContentValues()
        values.put("app_id", appId)
        values.put("name", name)
        values.put("value", value)
        // CONFLICT_REPLACE on the (app_id, name) primary key makes a second put for the same pair
        // overwrite its value.
        helper.writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun removeConditionalProperty(appId: String, name: String) {
        checkOnWorkerThread()
        // Removing a pair that is not stored deletes zero rows and is not an error.
        helper.writableDatabase.delete(TABLE, "app_id = ? AND name = ?", arrayOf(appId, name))
    }

    fun getConditionalProperty(appId: String, name: String): String? {
        checkOnWorkerThread()
        // use closes the cursor even on return; with the primary key, at most one row matches.
        helper.readableDatabase.query(TABLE, arrayOf("value"), "app_id = ? AND name = ?", arrayOf(appId, name),
            null, null, null).use { return if (it.moveToFirst()) it.getString(0) else null }
    }

    /** Drops everything stored. */
    fun resetAll() {
        checkOnWorkerThread()
        // A null where clause deletes every row, for every app id.
        helper.writableDatabase.delete(TABLE, null, null)
    }

    companion object {
        const val DATABASE = "measurement_store.db"
        const val TABLE = "conditional_properties"
    }
}
