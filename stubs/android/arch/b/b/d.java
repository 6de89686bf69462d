// Stand-in for Room's InvalidationTracker (shrunk as android.arch.b.b.d): the tables of a database
// whose changes observers could follow; this code registers no observers.
package android.arch.b.b;

public class d {
    final f database;
    final String[] tableNames;

    public d(f database, String... tableNames) {
        this.database = database;
        this.tableNames = tableNames;
    }
}
