// Stand-in for Room's EntityDeletionOrUpdateAdapter (shrunk as android.arch.b.b.b_2): binds one
// entity with a(stmt, value) and runs the DELETE or UPDATE, giving the count of rows changed.
package android.arch.b.b;

public abstract class b_2<T> extends j {

    public b_2(f database) {
        super(database);
    }

    public abstract void a(android.arch.b.a.f stmt, T value);

    public final int c(T entity) {
        android.arch.b.a.f stmt = at();
        try {
            a(stmt, entity);
            return stmt.executeUpdateDelete();
        } finally {
            a(stmt);
        }
    }
}
