package de.dorrivel.rubikscube3x3x3ollplltrainer.listeners;

/**
 * Single-method callback that passes one string value to its implementer.
 */
public interface OnStringSelected
{
    void onStringSelected(String value);
}
