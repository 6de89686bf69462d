/*
 * Callback interface: one method takes a String id, the other returns a boolean.
 */
package com.zero.mediation.parallel;

public interface ParallelAdListener {
    void paralleAdBeLoad(String id);
    boolean paralleAdSizeOut();
}
