/*
 * Lists three session modes: none, or sending sessions with or without saving them.
 */
package com.nhncorp.nelo2.android;

public enum NeloSessionMode {
    NONE,
    SEND_SESSION_WITHOUT_SAVE,
    SEND_SESSION_WITH_SAVE
}
