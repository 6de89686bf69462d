// Stand-in for Room's RoomSQLiteQuery (shrunk as android.arch.b.b.i): a query text with its
// arguments bound by position.
package android.arch.b.b;

public class i {
    final String sql;
    final Object[] args;

    private i(String sql, int argCount) {
        this.sql = sql;
        this.args = new Object[argCount];
    }

    public static i b(String sql, int argCount) {
        return new i(sql, argCount);
    }

    public void bindNull(int index) {
        args[index - 1] = null;
    }

    public void bindString(int index, String value) {
        args[index - 1] = value;
    }

    public void release() {
        java.util.Arrays.fill(args, null);
    }
}
