/*
 * Single-method callback that callers implement to be invoked with no arguments.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.listeners;

public interface OnDone
{
    void onDone();
}
