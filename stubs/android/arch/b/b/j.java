// Stand-in for Room's SharedSQLiteStatement (shrunk as android.arch.b.b.j): one compiled statement
// of the query ag() that callers take with at() and hand back with a(stmt); a caller that finds it
// taken gets a statement of its own.
package android.arch.b.b;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class j {
    private final AtomicBoolean lock = new AtomicBoolean(false);
    private final f database;
    private volatile android.arch.b.a.f statement;

    public j(f database) {
        this.database = database;
    }

    public abstract String ag();

    public android.arch.b.a.f at() {
        if (lock.compareAndSet(false, true)) {
            if (statement == null) {
                statement = database.compileStatement(ag());
            }
            return statement;
        }
        return database.compileStatement(ag());
    }

    public void a(android.arch.b.a.f stmt) {
        if (stmt == statement) {
            lock.set(false);
        }
    }
}
