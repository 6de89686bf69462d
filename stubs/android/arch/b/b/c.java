// Stand-in for Room's EntityInsertionAdapter (shrunk as android.arch.b.b.c): binds each entity
// with a(stmt, value) and inserts it.
package android.arch.b.b;

public abstract class c<T> extends j {

    public c(f database) {
        super(database);
    }

    public abstract void a(android.arch.b.a.f stmt, T value);

    public final void a(T[] entities) {
        android.arch.b.a.f stmt = at();
        try {
            for (T entity : entities) {
                a(stmt, entity);
                stmt.executeInsert();
            }
        } finally {
            a(stmt);
        }
    }
}
