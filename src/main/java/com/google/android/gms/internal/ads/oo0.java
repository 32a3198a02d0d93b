/*
 * Declares one method, p, which takes a no0 and returns an rw.
 */
package com.google.android.gms.internal.ads;

public interface oo0 {

    rw p(no0 source);
}
