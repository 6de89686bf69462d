/*
 * Lazy process-wide singleton that builds the Room database file zero_mediation_database from the
 * application context and hands out its response-body DAO. The DAO is cached on the first
 * getResponseBodyDao call and reused after that.
 */
package com.zero.mediation.db;

import android.arch.persistence.room.Room;

import com.transsion.core.AppContext;

public class DatabaseProvider {

    private static volatile DatabaseProvider instance = null;
    private BaseDatabse database = null;

    private IResponseBodyDao responseBodyDao;


    public static DatabaseProvider getInstance() {

        if (instance == null) {

            // Locks on BaseDatabse.class rather than on this class; the inner re-check stops a
            // second constructor run by a racing thread.
            synchronized (BaseDatabse.class) {

                if (instance == null) {
                    instance = new DatabaseProvider();
                }
            }
        }
        return instance;
    }


    private DatabaseProvider() {
        // With destructive fallback, Room drops and recreates tables when no migration path
        // exists, so stored rows are lost on a schema change; main-thread queries are allowed.
        database = Room.databaseBuilder(AppContext.getContext(), BaseDatabse.class, "zero_mediation_database")
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build();
    }


    /**
     * Not synchronized. If database is still null, it is rebuilt without the
     * fallbackToDestructiveMigration() step used in the constructor.
     */
    public IResponseBodyDao getResponseBodyDao(){
        if (responseBodyDao == null) {
            if(database != null) {
                responseBodyDao = database.adResponseBodyDao();
            } else {
                database = Room.databaseBuilder(AppContext.getContext(), BaseDatabse.class, "zero_mediation_database")
                        .allowMainThreadQueries()
                        .build();
                responseBodyDao = database.adResponseBodyDao();
            }
        }
        return responseBodyDao;
    }
}
