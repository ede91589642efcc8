/*
 * Exposes one static long array that every caller reading the field shares.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

public class VibrationPattern
{
    public final static long[] pattern = {0, 150, 100, 250};
}
