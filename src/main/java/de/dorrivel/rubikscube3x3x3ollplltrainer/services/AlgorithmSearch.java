/*
 * Matches a 3x3 grid of 0/1 cells against patterns read once from a raw JSON resource, trying the
 * grid in four orientations, and returns the entries that score at or above a percentage threshold
 * taken from preferences. The constructor fills the entry list before the shared instance is
 * handed out. search then walks that list and scores each entry with matchScore, against the input
 * and against the rotations made by rotate. Each hit carries a display name that getAlgorithmName
 * looks up through LayerRepository, so the first match makes that repository load both of its
 * group lists.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Pattern;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.ScoredPattern;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Setting;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Variant;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlgorithmSearch {
    /**
     * Patterns in resource order; only loadAlgorithms in the constructor fills it, and search
     * reads it directly.
     */
    ArrayList<Pattern> entries;
    protected final Context context;
    /**
     * Set again from preferences at the start of every search call, so a changed setting applies
     * from the next search on.
     */
    protected float threshold;
    protected static AlgorithmSearch instance;

    protected AlgorithmSearch(Context context) {
        this.context = context;
        this.entries = new ArrayList<Pattern>();
        this.loadAlgorithms();
    }

    /**
     * Lazy singleton: the first caller's context is kept for all later resource, preference and
     * repository access, and contexts passed later are ignored.
     */
    public static AlgorithmSearch getInstance(Context context) {
        if (AlgorithmSearch.instance == null) {
            AlgorithmSearch.instance = new AlgorithmSearch(context);
        }
        return AlgorithmSearch.instance;
    }

    /**
     * Counts the cells where both grids hold 0 or both hold 1; any other value never counts. The
     * count is scaled to a percentage with integer division, so 8 hits give 800 / 9 = 88 and 7
     * hits give 77. With the default threshold of 80 a match therefore needs at least 8 of the 9
     * cells. Both arrays must be at least 3x3.
     */
    public float matchScore(int[][] a, int[][] b) {
        int hits = 0;

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (a[row][column] == 0 && b[row][column] == 0) {
                    hits++;
                }

                if (a[row][column] == 1 && b[row][column] == 1) {
                    hits++;
                }
            }
        }

        return hits * 100 / 9;
    }

    public int[][] createEmptyPattern() {
        return new int[][]{
                {0, 0, 0},
                {0, 0, 0},
                {0, 0, 0}
        };
    }

    /**
     * Finds the OLL or PLL group that holds the named layer through the group index stored in its
     * reference, and returns that group's subtitle; null when the type matches neither branch.
     */
    public String getAlgorithmName(String layerName) {
        String title = null;
        Variant group = null;
        Setting reference = LayerRepository.getInstance(this.context).getLayerReference(layerName);

        if(reference.getLayerType() == "layer_type_oll") {
            // The reference's category position is the group index in the list, as set during
            // loading.
            group = LayerRepository.getInstance(this.context).getOllGroups().get(reference.getCategoryPosition());
        }

        if(reference.getLayerType() == "layer_type_pll") {
            group = LayerRepository.getInstance(this.context).getPllGroups().get(reference.getCategoryPosition());
        }

        if(group != null) {
            title = group.getSubtitle();
        }

        return title;
    }

    /**
     * Expects a JSON array of objects with algorithmId and imagePattern, where each row has at
     * least three ints. A JSONException stops the loop but keeps the entries added before it, and
     * a read error leaves the list empty. The finally block closes the stream.
     */
    protected void loadAlgorithms() {
        Resources resources = this.context.getResources();
        InputStream inputStream = resources.openRawResource(R.raw.algorithm_search);

        if (inputStream == null) {
            return;
        }

        try {
            String rawJson = IOUtils.toString(inputStream);

            try {
                JSONArray list = new JSONArray(rawJson);

                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = (JSONObject) list.get(i);
                    Pattern entry = new Pattern();
                    entry.name = item.getString("algorithmId");
                    // Starting from zeros means a pattern with fewer than three rows still gives a
                    // full 3x3 grid, with the missing rows left 0.
                    entry.matrix = this.createEmptyPattern();
                    JSONArray rows = item.getJSONArray("imagePattern");

                    for (int j = 0; j < rows.length(); j++) {
                        JSONArray row = rows.getJSONArray(j);
                        entry.matrix[j][0] = row.getInt(0);
                        entry.matrix[j][1] = row.getInt(1);
                        entry.matrix[j][2] = row.getInt(2);
                    }

                    this.entries.add(entry);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /*
        0/0 2/0 2/2 0/2
        0/1 1/0 2/1 1/2
        0/2 0/0 2/0 2/2
    */
    public int[][] rotate(int[][] pattern) {
        // Quarter turn: the value at (row, column) lands at (column, 2 - row), so the top-left
        // cell moves to the top-right and the top row becomes the right column. A new array is
        // returned and the input is left unchanged.
        int[][] rotated = this.createEmptyPattern();

        int rotatedRow = 0;
        int rotatedColumn = 0;

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {

                if (row == 0) {
                    rotatedRow = column;
                    rotatedColumn = 2;
                }

                if (row == 1) {
                    rotatedRow = column;
                    rotatedColumn = row;
                }

                if (row == 2) {
                    rotatedRow = column;
                    rotatedColumn = 0;
                }

                // In every branch this equals rotated[column][2 - row].
                rotated[rotatedRow][rotatedColumn] = pattern[row][column];

            }
        }

        return rotated;
    }

    /**
     * For each entry, scores the input unrotated and after one, two and three quarter turns, and
     * keeps the best score that reaches the threshold. Each matching entry adds one ScoredPattern,
     * and the list is sorted in ScoredPattern's natural order.
     */
    public ArrayList<ScoredPattern> search(int[][] pattern) {
        ArrayList<ScoredPattern> matches = new ArrayList<ScoredPattern>();

        SharedPreferences sharedPref = Prefs.getPreferences(this.context);
        // Percent threshold compared with matchScore results; 80 when the preference is unset.
        this.threshold = sharedPref.getFloat("max_percents_to_reach_on_algorithm_search", 80f);

        for(Pattern entry : this.entries) {
            int[][] rotatedPattern = null;

            float bestScore = 0;
            float score = 0;
            boolean hasMatch = false;
            boolean hasRotatedMatch = false;

            score = this.matchScore(pattern, entry.matrix);
            if(score >= this.threshold) {
                hasMatch = true;

                if(score > 0) {
                    bestScore = score;
                }
            }

            // Each pass turns the previous result, so i = 1, 2, 3 give 90, 180 and 270 degrees;
            // the first pass starts from the caller's grid.
            for(int i = 1; i <= 3; i++) {
                if(rotatedPattern == null) {
                    rotatedPattern = pattern;
                }

                rotatedPattern = this.rotate(rotatedPattern);
                score = this.matchScore(rotatedPattern, entry.matrix);

                if(score >= this.threshold) {
                    // The rotated flag is set only when a rotation strictly beats the best so far:
                    // if the unrotated grid scores 88 and a rotation also scores 88, the entry is
                    // reported as unrotated.
                    if(score > bestScore) {
                        bestScore = score;
                        hasRotatedMatch = true;
                        hasMatch = true;
                    }
                }
            }

            if(hasMatch && bestScore >= this.threshold) {
                matches.add(new ScoredPattern(entry, bestScore, this.getAlgorithmName(entry.name), hasRotatedMatch));
            }
        }
        Collections.sort(matches);
        return matches;
    }
}
