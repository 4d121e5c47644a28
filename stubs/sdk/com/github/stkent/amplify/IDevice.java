/*
 * Small replacement for the rating prompt library, which no registry here serves: a prompt that
 * asks once whether the user enjoys the app and sends critical feedback by email. Only the
 * members the app calls.
 */
package com.github.stkent.amplify;

/** What the feedback email may tell of the device; the app's collector reads nothing of it. */
public interface IDevice {
}
