// Stand-in for Room's SupportSQLiteOpenHelper (shrunk as android.arch.b.a.c) with its Callback
// (c.a), Configuration (c.b, built by c.b.H(context)...ae()) and Factory (c.d): a framework
// SQLiteOpenHelper that hands its events to the callback.
package android.arch.b.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class c {

    private final SQLiteOpenHelper helper;

    public c(final b configuration) {
        final a callback = configuration.callback;
        helper = new SQLiteOpenHelper(configuration.context, configuration.name, null,
                callback.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                callback.onCreate(new android.arch.b.a.b(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onUpgrade(new android.arch.b.a.b(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                callback.onOpen(new android.arch.b.a.b(db));
            }
        };
    }

    public android.arch.b.a.b getWritableDatabase() {
        return new android.arch.b.a.b(helper.getWritableDatabase());
    }

    /** Callback: what happens when the database file is created, upgraded or opened. */
    public abstract static class a {
        public final int version;

        protected a(int version) {
            this.version = version;
        }

        public abstract void onCreate(android.arch.b.a.b db);

        public abstract void onUpgrade(android.arch.b.a.b db, int oldVersion, int newVersion);

        public void onOpen(android.arch.b.a.b db) {
        }
    }

    /** Configuration: the file name and callback of one helper. */
    public static class b {
        final Context context;
        final String name;
        final c.a callback;

        b(Context context, String name, c.a callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }

        public static Builder H(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;
            private String name;
            private c.a callback;

            Builder(Context context) {
                this.context = context;
            }

            public Builder h(String name) {
                this.name = name;
                return this;
            }

            public Builder a(c.a callback) {
                this.callback = callback;
                return this;
            }

            public c.b ae() {
                return new c.b(context, name, callback);
            }
        }
    }

    /** Factory of helpers; the default one opens framework databases. */
    public interface d {
        c a(c.b configuration);
    }
}
