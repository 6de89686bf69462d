// Stand-in for Room's DatabaseConfiguration (android.arch.persistence.room, shipped shrunk as
// android.arch.b.b.a_2): what Room's builder hands the generated database.
package android.arch.b.b;

import android.content.Context;

public class a_2 {
    public final Context context;
    public final String name;
    /** The factory of the SQLite open helper. */
    public final android.arch.b.a.c.d aY;
    final boolean allowMainThreadQueries;
    final boolean requireMigration;

    a_2(Context context, String name, android.arch.b.a.c.d factory, boolean allowMainThreadQueries,
        boolean requireMigration) {
        this.context = context;
        this.name = name;
        this.aY = factory;
        this.allowMainThreadQueries = allowMainThreadQueries;
        this.requireMigration = requireMigration;
    }
}
