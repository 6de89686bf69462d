package com.zero.mediation.db;

import android.arch.b.b.f;

public abstract class BaseDatabse extends f {
    /**
     * The only DAO accessor; the subclass builds it once and reuses it.
     */
    public abstract IResponseBodyDao adResponseBodyDao();
}
