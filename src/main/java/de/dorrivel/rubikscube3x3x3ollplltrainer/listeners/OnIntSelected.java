package de.dorrivel.rubikscube3x3x3ollplltrainer.listeners;

/**
 * Single-method callback that passes one int value to its implementer.
 */
public interface OnIntSelected
{
    void onIntSelected(int value);
}
