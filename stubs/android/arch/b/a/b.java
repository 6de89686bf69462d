// Stand-in for Room's SupportSQLiteDatabase (android.arch.persistence.db, shipped shrunk as
// android.arch.b.a.b; no served artifact has these names): the framework SQLiteDatabase under the
// members the mediation database code calls.
package android.arch.b.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class b {

    private final SQLiteDatabase database;

    public b(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public Cursor query(String sql) {
        return query(sql, new Object[0]);
    }

    /** Runs sql with its arguments bound by position: null, String or a whole number. */
    public Cursor query(String sql, final Object[] bindArgs) {
        return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                                    SQLiteQuery query) {
                for (int index = 1; index <= bindArgs.length; index++) {
                    Object arg = bindArgs[index - 1];
                    if (arg == null) {
                        query.bindNull(index);
                    } else if (arg instanceof String) {
                        query.bindString(index, (String) arg);
                    } else {
                        query.bindLong(index, ((Number) arg).longValue());
                    }
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    public f compileStatement(String sql) {
        return new f(database.compileStatement(sql));
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
