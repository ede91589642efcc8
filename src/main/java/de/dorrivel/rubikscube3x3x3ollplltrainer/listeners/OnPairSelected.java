package de.dorrivel.rubikscube3x3x3ollplltrainer.listeners;

/**
 * Single-method callback that passes two strings, first and second, to its implementer.
 */
public interface OnPairSelected
{
    void onPairSelected(String first, String second);
}
