/*
 * Holds one shared list of cases from DatabaseHelper.getAlgorithmsWithReplacement, loaded when the
 * singleton is first created and replaced on each call to reload.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.services;

import android.content.Context;

import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Case;

import java.util.ArrayList;

public final class TrainerDataService {
    protected ArrayList<Case> items;
    protected DatabaseHelper database;
    protected Context context;
    protected static TrainerDataService instance;

    private TrainerDataService(Context context) {
        this.context = context;
        this.database = new DatabaseHelper(this.context);
        this.reload();
    }

    public static TrainerDataService getInstance(Context context) {
        if (TrainerDataService.instance == null) {
            TrainerDataService.instance = new TrainerDataService(context);
        }
        return TrainerDataService.instance;
    }

    /**
     * Swaps in a new list reference, so a list obtained earlier from getItems keeps its old
     * contents.
     */
    public void reload() {
        this.items = this.database.getAlgorithmsWithReplacement();
    }

    public ArrayList<Case> getItems() {
        return this.items;
    }
}
