// Stand-in for Room's SupportSQLiteStatement (shrunk as android.arch.b.a.f): a framework
// SQLiteStatement.
package android.arch.b.a;

import android.database.sqlite.SQLiteStatement;

public class f {

    private final SQLiteStatement statement;

    f(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }
}
