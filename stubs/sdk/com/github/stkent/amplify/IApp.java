/*
 * Small replacement for the rating prompt library, which no registry here serves: a prompt that
 * asks once whether the user enjoys the app and sends critical feedback by email. Only the
 * members the app calls.
 */
package com.github.stkent.amplify;

public interface IApp {
    String getName();
}
