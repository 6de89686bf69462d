/*
 * Holds the request's coppa value as an int that is written by name and is 0 unless set.
 */
package com.zero.iad.core.bean.request;

/**
 * Regulations of the request.
 */
public class RegsBean {

    private int coppa;

    public void setCoppa(int coppa) {
        this.coppa = coppa;
    }
}
