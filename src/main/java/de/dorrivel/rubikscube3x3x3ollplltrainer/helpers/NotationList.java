/*
 * Builds the lists of cube move notations shown to the user. Each entry is a Phrase holding the
 * displayed symbol, an optional second string key and a string resource id. allNotations joins an
 * orientation entry and the three groups in a fixed order: face turns, then wide and slice moves,
 * then whole-cube rotations. Every call builds new ArrayLists, so a caller can change the result
 * without affecting later calls.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Phrase;

import java.util.ArrayList;

public class NotationList
{
    /**
     * The orientation entry has an empty display symbol and always comes first, so index 0 is
     * never a move. The group order below fixes the positions of all later entries.
     */
    public static ArrayList<Phrase> allNotations() {
        ArrayList<Phrase> list = new ArrayList<>();

        list.add(new Phrase("", "front_up_right", R.string.notation_orientation));
        list.addAll(baseNotations());
        list.addAll(wideNotations());
        list.addAll(rotationNotations());

        return list;
    }

    /**
     * Twelve entries: each of the faces B, D, F, L, R, U, followed by its prime form. Only the
     * prime forms pass a second string, such as "Bi"; the plain turns use the two-argument
     * constructor.
     */
    public static ArrayList<Phrase> baseNotations() {
        ArrayList<Phrase> list = new ArrayList<>();

        list.add(new Phrase("B", R.string.notation_b));
        list.add(new Phrase("B'", "Bi", R.string.notation_bi));
        list.add(new Phrase("D", R.string.notation_d));
        list.add(new Phrase("D'", "Di", R.string.notation_di));
        list.add(new Phrase("F", R.string.notation_f));
        list.add(new Phrase("F'", "Fi", R.string.notation_fi));
        list.add(new Phrase("L", R.string.notation_l));
        list.add(new Phrase("L'", "Li", R.string.notation_li));
        list.add(new Phrase("R", R.string.notation_r));
        list.add(new Phrase("R'", "Ri", R.string.notation_ri));
        list.add(new Phrase("U", R.string.notation_u));
        list.add(new Phrase("U'", "Ui", R.string.notation_ui));

        return list;
    }

    /**
     * Eighteen entries sorted by letter, with the slice moves E, M and S placed among the wide
     * moves. A wide move's display text gives both spellings, such as "b, Bw", and its second
     * string ends in an underscore: "b_", or "bi_" for the prime. Slices follow the plain/prime
     * pattern of the face turns.
     */
    public static ArrayList<Phrase> wideNotations() {
        ArrayList<Phrase> list = new ArrayList<>();

        list.add(new Phrase("b, Bw", "b_", R.string.notation_b_));
        list.add(new Phrase("b', Bw'", "bi_", R.string.notation_bi_));
        list.add(new Phrase("d, Dw", "d_", R.string.notation_d_));
        list.add(new Phrase("d', Dw'", "di_", R.string.notation_di_));
        list.add(new Phrase("E", R.string.notation_e));
        list.add(new Phrase("E'", "Ei", R.string.notation_ei));
        list.add(new Phrase("f, Fw", "f_", R.string.notation_f_));
        list.add(new Phrase("f', Fw'", "fi_", R.string.notation_fi_));
        list.add(new Phrase("l, Lw", "l_", R.string.notation_l_));
        list.add(new Phrase("l', Lw'", "li_", R.string.notation_li_));
        list.add(new Phrase("M", R.string.notation_m));
        list.add(new Phrase("M'", "Mi", R.string.notation_mi));
        list.add(new Phrase("r, Rw", "r_", R.string.notation_r_));
        list.add(new Phrase("r', Rw'", "ri_", R.string.notation_ri_));
        list.add(new Phrase("S", R.string.notation_s));
        list.add(new Phrase("S'", "Si", R.string.notation_si));
        list.add(new Phrase("u, Uw", "u_", R.string.notation_u_));
        list.add(new Phrase("u', Uw'", "ui_", R.string.notation_ui_));

        return list;
    }

    /**
     * Six whole-cube rotations. Each of x, y and z is followed by its prime form, whose second
     * string carries an "i" suffix.
     */
    public static ArrayList<Phrase> rotationNotations() {
        ArrayList<Phrase> list = new ArrayList<>();

        list.add(new Phrase("x", R.string.notation_x));
        list.add(new Phrase("x'", "xi", R.string.notation_xi));
        list.add(new Phrase("y", R.string.notation_y));
        list.add(new Phrase("y'", "yi", R.string.notation_yi));
        list.add(new Phrase("z", R.string.notation_z));
        list.add(new Phrase("z'", "zi", R.string.notation_zi));

        return list;
    }
}
