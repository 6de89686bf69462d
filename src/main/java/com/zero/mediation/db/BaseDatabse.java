/*
 * Abstract Room database whose one declared accessor returns the response-body DAO.
 */
package com.zero.mediation.db;

import android.arch.persistence.room.RoomDatabase;

public abstract class BaseDatabse extends RoomDatabase {
    public abstract IResponseBodyDao adResponseBodyDao();
}
