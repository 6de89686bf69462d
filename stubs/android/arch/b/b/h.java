// Stand-in for Room's RoomOpenHelper (shrunk as android.arch.b.b.h) with its Delegate (h.a: k
// creates the tables, j drops them, b/c are onCreate/onOpen, l validates a migration): creates the
// schema, checks the stored identity hash on open, and on a version change without migrations
// drops and recreates the tables when the builder allowed it.
package android.arch.b.b;

import android.database.Cursor;

public class h extends android.arch.b.a.c.a {
    private final a_2 configuration;
    private final h.a delegate;
    private final String identityHash;

    public h(a_2 configuration, h.a delegate, String identityHash) {
        super(delegate.version);
        this.configuration = configuration;
        this.delegate = delegate;
        this.identityHash = identityHash;
    }

    @Override
    public void onCreate(android.arch.b.a.b db) {
        delegate.k(db);
        delegate.b(db);
    }

    @Override
    public void onUpgrade(android.arch.b.a.b db, int oldVersion, int newVersion) {
        if (configuration.requireMigration) {
            throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion
                    + " is necessary. Please provide a Migration in the builder or call"
                    + " fallbackToDestructiveMigration in the builder.");
        }
        delegate.j(db);
        delegate.k(db);
    }

    @Override
    public void onOpen(android.arch.b.a.b db) {
        Cursor cursor = db.query("SELECT identity_hash FROM room_master_table WHERE id = ? LIMIT 1", new Object[]{42});
        String stored = null;
        try {
            if (cursor.moveToFirst()) {
                stored = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (!identityHash.equals(stored)) {
            throw new IllegalStateException("Room cannot verify the data integrity. Looks like"
                    + " you've changed schema but forgot to update the version number.");
        }
        delegate.c(db);
    }

    public abstract static class a {
        public final int version;

        public a(int version) {
            this.version = version;
        }

        public abstract void k(android.arch.b.a.b db);

        public abstract void j(android.arch.b.a.b db);

        protected abstract void b(android.arch.b.a.b db);

        public abstract void c(android.arch.b.a.b db);

        protected abstract void l(android.arch.b.a.b db);
    }
}
