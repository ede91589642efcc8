/*
 * Rewrites space-separated cube move strings in two ways: cycling the side faces of an algorithm
 * by quarter turns, and switching between slice or wide-letter notation and face pairs or
 * lowercase letters. rotateAll repeats convertForRotation once per 90 degrees, and
 * convertForRotation looks up each bare move letter in faceRotationMap. convertForUser passes the
 * string through the E, M, S and wide maps in that order via replaceMoves, reading each map
 * forwards or backwards according to the preferences.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NotationConverter {

    private static NotationConverter instance = null;
    /**
     * Keys are the direction, "_" and a move letter. Direction 1 cycles R→F→L→B→R, direction 2
     * cycles R→B→L→F→R, and both swap x with z and M with S. Letters without an entry, such as U
     * and D, pass through unchanged.
     */
    private HashMap<String, String> faceRotationMap = new HashMap<String, String>();
    private HashMap<String, String> eSliceMap;
    private HashMap<String, String> mSliceMap;
    private HashMap<String, String> sSliceMap;
    private HashMap<String, String> wideMoveMap;

    public NotationConverter() {
        this.faceRotationMap.put(String.valueOf(1) + "_R", "F");
        this.faceRotationMap.put(String.valueOf(1) + "_r", "f");
        this.faceRotationMap.put(String.valueOf(1) + "_F", "L");
        this.faceRotationMap.put(String.valueOf(1) + "_f", "l");
        this.faceRotationMap.put(String.valueOf(1) + "_L", "B");
        this.faceRotationMap.put(String.valueOf(1) + "_l", "b");
        this.faceRotationMap.put(String.valueOf(1) + "_B", "R");
        this.faceRotationMap.put(String.valueOf(1) + "_b", "r");
        this.faceRotationMap.put(String.valueOf(1) + "_x", "z");
        this.faceRotationMap.put(String.valueOf(1) + "_z", "x");

        this.faceRotationMap.put(String.valueOf(1) + "_M", "S");
        this.faceRotationMap.put(String.valueOf(1) + "_S", "M");

        this.faceRotationMap.put(String.valueOf(2) + "_R", "B");
        this.faceRotationMap.put(String.valueOf(2) + "_r", "b");
        this.faceRotationMap.put(String.valueOf(2) + "_B", "L");
        this.faceRotationMap.put(String.valueOf(2) + "_b", "l");
        this.faceRotationMap.put(String.valueOf(2) + "_L", "F");
        this.faceRotationMap.put(String.valueOf(2) + "_l", "f");
        this.faceRotationMap.put(String.valueOf(2) + "_F", "R");
        this.faceRotationMap.put(String.valueOf(2) + "_f", "r");
        this.faceRotationMap.put(String.valueOf(2) + "_x", "z");
        this.faceRotationMap.put(String.valueOf(2) + "_z", "x");

        this.faceRotationMap.put(String.valueOf(2) + "_M", "S");
        this.faceRotationMap.put(String.valueOf(2) + "_S", "M");

        this.eSliceMap = new LinkedHashMap<String, String>();
        this.eSliceMap.put("d2' D2", "E2'");
        this.eSliceMap.put("d2 D2'", "E2");

        this.eSliceMap.put("u2' U2", "E2'");
        this.eSliceMap.put("u2 U2'", "E2");

        this.eSliceMap.put("d' D", "E'");
        this.eSliceMap.put("d D'", "E");

        this.eSliceMap.put("u' U", "E'");
        this.eSliceMap.put("u U'", "E");

        this.mSliceMap = new LinkedHashMap<String, String>();
        this.mSliceMap.put("r2 R2'", "M2'");
        this.mSliceMap.put("r2' R2", "M2");

        this.mSliceMap.put("l2' L2", "M2'");
        this.mSliceMap.put("l2 L2'", "M2");

        this.mSliceMap.put("r R'", "M'");
        this.mSliceMap.put("r' R", "M");

        this.mSliceMap.put("l' L", "M'");
        this.mSliceMap.put("l L'", "M");

        this.sSliceMap = new LinkedHashMap<String, String>();
        this.sSliceMap.put("f2' F2", "S2'");
        this.sSliceMap.put("f2 F2'", "S2");

        this.sSliceMap.put("b2 B2'", "S2'");
        this.sSliceMap.put("b2' B2", "S2");

        this.sSliceMap.put("f' F", "S'");
        this.sSliceMap.put("f F'", "S");

        this.sSliceMap.put("b B'", "S'");
        this.sSliceMap.put("b' B", "S");

        this.wideMoveMap = new LinkedHashMap<String, String>();
        this.wideMoveMap.put("b'", "Bw'");
        this.wideMoveMap.put("b", "Bw");

        this.wideMoveMap.put("f'", "Fw'");
        this.wideMoveMap.put("f", "Fw");

        this.wideMoveMap.put("r'", "Rw'");
        this.wideMoveMap.put("r", "Rw");

        this.wideMoveMap.put("l'", "Lw'");
        this.wideMoveMap.put("l", "Lw");

        this.wideMoveMap.put("d'", "Dw'");
        this.wideMoveMap.put("d", "Dw");

        this.wideMoveMap.put("u'", "Uw'");
        this.wideMoveMap.put("u", "Uw");
    }

    /**
     * Created on the first call and reused after that; the public constructor can still make
     * separate instances.
     */
    public static NotationConverter getInstance() {
        if(instance == null) {
            instance = new NotationConverter();
        }

        return instance;
    }

    public String convertForRotation(String command, int direction) {
        String strFormatted = new String();
        String[] strSplitted = command.split(" ");
        for(String strMoveNormal : strSplitted){
            // Strips "2" and "'" to get the lookup letter. For example, "R2'" gives "R", the key
            // "1_R" finds "F", and the token becomes "F2'".
            String strMove = strMoveNormal.replace("2", "").replace("'", "");
            String strRotation = this.faceRotationMap.get(String.valueOf(direction) + "_" + strMove);

            String strMoveNew = strRotation != null ? strMoveNormal.replace(strMove, strRotation).replace(strMove.toLowerCase(), strRotation.toLowerCase()) : strMoveNormal;
            strFormatted += " " + strMoveNew;
        }

        return strFormatted.trim();
    }

    public String convertForUser(String command, Context context) {
        String strNew = new String(command);

        // The master switch defaults to false and each group defaults to true, so a group is
        // condensed only when the master switch is on and that group is not off. Otherwise
        // replaceMoves runs the map backwards, expanding "M'" into "r R'" or "Rw" into "r".
        boolean commonRegulary = Prefs.getPreferences(context).getBoolean("common_regulary_algorithms", false);
        boolean commonRegularyE = Prefs.getPreferences(context).getBoolean("common_regulary_algorithms_e", true);
        boolean commonRegularyM = Prefs.getPreferences(context).getBoolean("common_regulary_algorithms_m", true);
        boolean commonRegularyS = Prefs.getPreferences(context).getBoolean("common_regulary_algorithms_s", true);
        boolean commonRegularyW = Prefs.getPreferences(context).getBoolean("common_regulary_algorithms_w", true);

        // The slice maps run before the wide map, so pairs such as "r R'" become "M'" before any
        // lowercase letter left over is turned into "Rw".
        strNew = replaceMoves(strNew, eSliceMap, commonRegulary && commonRegularyE, true);
        strNew = replaceMoves(strNew, mSliceMap, commonRegulary && commonRegularyM, true);
        strNew = replaceMoves(strNew, sSliceMap, commonRegulary && commonRegularyS, true);
        // No "2" splitting here: "r2" simply becomes "Rw2", because the bare-letter key is
        // followed directly by the 2.
        strNew = replaceMoves(strNew, wideMoveMap, commonRegulary && commonRegularyW, false);

        return strNew;
    }

    /**
     * When reverse is true, keys are replaced by values; when false, values are replaced by keys.
     * Only the first match is checked for a trailing "2", but replace then changes every
     * occurrence.
     */
    protected String replaceMoves(String strNew, HashMap<String, String> replacementMap, boolean reverse, boolean addSpace) {
        strNew = new String(strNew);

        for(Map.Entry<String, String> entry:replacementMap.entrySet()){
            final String strFrom;
            final String strTo;

            if(reverse){
                strFrom = entry.getKey();
                strTo = entry.getValue();
            }else{
                strFrom = entry.getValue();
                strTo = entry.getKey();
            }

            int iLen = strFrom.length();
            int iPos = strNew.indexOf(strFrom);
            int iPosNew = strNew.length();

            if(iPos > -1) {

                // A trailing "2" doubles the last move: split it off so the pattern can be replaced
                if((iPos + iLen) != iPosNew && strNew.charAt(iPos + iLen) == '2' && addSpace) {
                    // Example: in "r' R2", the pattern "r' R" ends at index 4, where a '2' sits.
                    // The pattern's last letter is repeated after a space, giving "r' R R", which
                    // the forward M map turns into "M R". The end-of-string check before this
                    // keeps charAt in range.
                    String strLast = String.valueOf(strNew.charAt(iPos + iLen - 1));
                    strNew = strNew.substring(0, iPos + iLen) + " " + strLast + strNew.substring(iLen + iPos + 1);
                }

                strNew = strNew.replace(strFrom, strTo);
            }
        }

        return strNew;
    }

    /**
     * Integer division reduces the angle to whole quarter turns, and its sign picks the direction.
     * For example, 180 gives two direction-1 steps (R→F→L), -90 gives one direction-2 step (R→B),
     * and any value from -89 to 89 leaves the moves unchanged.
     */
    public ArrayList<String> rotateAll(ArrayList<String> moves, int angle) {
        ArrayList<String> newMoves = new ArrayList<String>();

        for(String move:moves) {
            String strNew = new String(move);
            for(int i =0; i < Math.abs(angle / 90); i++) {
                strNew = convertForRotation(strNew, (angle < 0 ? 2 : 1));
            }
            newMoves.add(strNew);
        }

        return newMoves;
    }

    /**
     * Wraps the single move in a list so that it can reuse rotateAll.
     */
    public String rotate(String move, int angle) {
        ArrayList<String> moves = new ArrayList<String>();
        moves.add(move);

        return this.rotateAll(moves, angle).get(0);
    }
}
