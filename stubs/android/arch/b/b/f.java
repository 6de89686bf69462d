// Stand-in for Room's RoomDatabase (shrunk as android.arch.b.b.f) with its Callback (f.b) and
// Builder (f.a: ap() falls back to a destructive migration, ao() allows main-thread queries, aq()
// builds the generated <Class>_Impl).
package android.arch.b.b;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import java.util.List;

public abstract class f {
    /** The open database, set by the generated code once it is opened. */
    protected volatile android.arch.b.a.b bB;
    /** Callbacks added to the builder; none unless the caller adds them. */
    protected List<f.b> bF;
    private android.arch.b.a.c openHelper;
    private boolean allowMainThreadQueries;

    protected abstract android.arch.b.a.c a(a_2 config);

    protected abstract d an();

    void init(a_2 config) {
        allowMainThreadQueries = config.allowMainThreadQueries;
        openHelper = a(config);
        an();
    }

    /** Starts the invalidation tracker on the opened database; nothing observes tables here. */
    protected void f(android.arch.b.a.b db) {
    }

    private android.arch.b.a.b database() {
        if (!allowMainThreadQueries && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot access database on the main thread");
        }
        return openHelper.getWritableDatabase();
    }

    android.arch.b.a.f compileStatement(String sql) {
        return database().compileStatement(sql);
    }

    public void beginTransaction() {
        database().beginTransaction();
    }

    public void setTransactionSuccessful() {
        database().setTransactionSuccessful();
    }

    public void endTransaction() {
        database().endTransaction();
    }

    public Cursor query(i query) {
        return database().query(query.sql, query.args);
    }

    public abstract static class b {
        public void b(android.arch.b.a.b db) {
        }

        public void c(android.arch.b.a.b db) {
        }
    }

    public static class a<T extends f> {
        private final Context context;
        private final Class<T> klass;
        private final String name;
        private boolean allowMainThreadQueries;
        private boolean requireMigration = true;

        a(Context context, Class<T> klass, String name) {
            this.context = context;
            this.klass = klass;
            this.name = name;
        }

        public a<T> ap() {
            requireMigration = false;
            return this;
        }

        public a<T> ao() {
            allowMainThreadQueries = true;
            return this;
        }

        public T aq() {
            android.arch.b.a.c.d factory = new android.arch.b.a.c.d() {
                @Override
                public android.arch.b.a.c a(android.arch.b.a.c.b configuration) {
                    return new android.arch.b.a.c(configuration);
                }
            };
            try {
                @SuppressWarnings("unchecked")
                T database = (T) Class.forName(klass.getName() + "_Impl").newInstance();
                database.init(new a_2(context, name, factory, allowMainThreadQueries, requireMigration));
                return database;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("cannot create " + klass.getName() + "_Impl", e);
            }
        }
    }
}
