/*
 * Shows the user's own algorithms for the category stored under
 * "custom_settings_own_algorithms_selected_category", and lets the user add, edit, share, copy,
 * duplicate, move, delete, sort, print and clear them, with a side drawer for adding, renaming and
 * deleting categories. Rows come from DatabaseHelper into the algorithms list and a fresh
 * UserAlgorithmListAdapter. Adding and editing go through AddAlgorithmnActivity with
 * startActivityForResult. onActivityResult stores the text and then opens a notes dialog, whose
 * SaveTask writes the notes and queues a reload. The selected-category and sort preferences, the
 * algorithms list and messageHandler are shared by nearly every method. onCreate must assign the
 * views and the store before any queued message is handled.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.adapters.UserAlgorithmCategoryAdapter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.adapters.UserAlgorithmListAdapter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.AlgorithmFormatter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Dialogs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.NotationConverter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Notices;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ShortcutHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Case;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Group;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Setting;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Snapshot;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Variant;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.LayerRepository;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.PdfPrintService;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.TrainerDataService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Lists the user's own algorithms in the selected category, with a side drawer of categories. Most
 * UI work goes through messageHandler messages: 1 reloads the algorithms, 2 clears them all, 3
 * loads the ad, 4 checks the storage permission and then prints, 5 dismisses the progress dialog, 6
 * shows the sort dialog, 7 reloads the categories. Sending a message instead of calling directly
 * queues the work until the current callback has returned.
 */
public class UserAlgorithmActivity extends DrawerActivity implements Handler.Callback, AdapterView.OnItemLongClickListener {
    private long delayMillis = 300L;
    /**
     * Built with this activity as its callback, so every sendEmptyMessage below ends in
     * handleMessage. A Handler built this way delivers on the thread whose looper was current at
     * construction, which for an activity is the UI thread.
     */
    protected Handler messageHandler = new Handler(this);

    protected ProgressDialog progressDialog;
    protected ProgressBar progressBar;
    protected TextView noEntriesText;
    protected ListView algorithmListView;
    protected ListView categoriesListView;
    protected LinearLayout categoriesLayout;
    protected LinearLayout contentLayout;
    protected DrawerLayout drawer;
    protected UserAlgorithmListAdapter algorithmAdapter;
    protected UserAlgorithmCategoryAdapter categoryAdapter;
    protected ProgressBar categoryProgressBar;

    /**
     * Replaced on each refreshAlgorithms. Its positions match the list rows, so onClickListItem
     * reads it by the position tag and the long-click delete removes by row position.
     */
    protected ArrayList<Case> algorithms;
    /**
     * Filled with per-category counts by refreshCategories each time the drawer opens.
     */
    protected ArrayList<Snapshot> categories;
    /**
     * The activity's single database helper, created in onCreate; it is read and written directly
     * on the UI thread throughout.
     */
    protected DatabaseHelper userAlgorithmStore;
    protected NotationConverter notationConverter;
    protected com.google.android.gms.ads.AdRequest bannerAdRequest;
    protected SharedPreferences preferences;


    /**
     * Handles taps on drawer rows that carry a Snapshot under tag_uacli_item; rows without that
     * tag are ignored. A tap stores the category id as the selection, queues a reload of the
     * algorithm list, and closes the drawer.
     */
    protected AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Snapshot category = (Snapshot) view.getTag(R.id.tag_uacli_item);
            if (category != null) {
                Prefs.setLongPreference(UserAlgorithmActivity.this, "custom_settings_own_algorithms_selected_category", category.id);
                messageHandler.sendEmptyMessage(1);
                drawer.closeDrawer(categoriesLayout);
            }
        }
    };

    /**
     * Opens the notes dialog for one algorithm, prefilled from task. OK copies both inputs back
     * into task and runs it at once on the UI thread. Cancel only queues a reload, so notes stay
     * as stored, but any text change already written by onActivityResult still becomes visible.
     */
    protected void editAlgorithm(final SaveTask task) {
        AlertDialog.Builder builder = Dialogs.createDialogBuilder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_user_algorithm_notice, null);
        TextView algorithmView = layout.findViewById(R.id.dialog_user_algorithm_algorithm);
        algorithmView.setText(AlgorithmFormatter.colorizeParentheses(UserAlgorithmActivity.this, task.algorithmText));
        final EditText descriptionInput = layout.findViewById(R.id.dialog_user_algorithm_notice);
        descriptionInput.setText(task.description);
        final LinearLayout replaceStringContainer = layout.findViewById(R.id.dialog_user_algorithm_replace_string_container);
        final EditText replaceStringInput = layout.findViewById(R.id.dialog_user_algorithm_replace_string);
        // The replace-string field is offered only for algorithms with no key, meaning an empty
        // case name. For keyed algorithms it is hidden and blanked, so OK then stores an empty
        // replaceText.
        if (task.key == null || task.key.equals("")) {
            replaceStringContainer.setVisibility(View.VISIBLE);
            replaceStringInput.setText(task.replaceText);
        } else {
            replaceStringContainer.setVisibility(View.GONE);
            replaceStringInput.setText("");
        }
        builder.setTitle(R.string.dialog_title_description)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        task.description = descriptionInput.getText().toString();
                        task.replaceText = replaceStringInput.getText().toString();
                        // run writes the notes through a new DatabaseHelper and queues message 1,
                        // so the list reloads after this click callback returns.
                        task.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        messageHandler.sendEmptyMessage(1);
                    }
                });
        builder.create().show();
    }

    /**
     * Passing null adds a new category, because saveCategory receives a null id. Passing a
     * Snapshot renames that category, prefilled with its current name.
     */
    protected void editCategory(final Snapshot category) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserAlgorithmActivity.this);
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_edittext, null);
        final EditText entry = layout.findViewById(R.id.dialog_edittext);
        if (category != null) {
            entry.setText(category.name);
        }
        builder.setTitle(category == null ? R.string.user_algorithm_activity_categories_title_add : R.string.user_algorithm_activity_categories_title_edit)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String text = entry.getText().toString();
                        // An empty name is dropped without any message; the dialog still closes
                        // and the drawer is not refreshed.
                        if (!text.equals("")) {
                            userAlgorithmStore.saveCategory(category != null ? category.id : null, text);
                            messageHandler.sendEmptyMessage(7);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Dispatches the message codes listed on the class. It returns true for every code, unknown
     * ones included, so no other handling runs for any message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                refreshAlgorithms();
                break;
            case 2:
                clearAlgorithms();
                break;
            case 3:
                loadAd();
                break;
            case 4:
                requestStoragePermission();
                break;
            case 5:
                progressDialog.dismiss();
                break;
            case 6:
                showSortDialog();
                break;
            case 7:
                refreshCategories();
                break;
        }
        return true;
    }

    /**
     * The toggle has no toolbar and zero string ids; it only serves as the drawer's listener.
     * Opening queues a category reload. Closing puts the list back into its loading state, so each
     * open shows the spinner until message 7 runs refreshCategories.
     */
    protected void setupCategoriesDrawer() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, null, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Queued rather than called directly, so the database read runs after the open
                // callback has returned.
                messageHandler.sendEmptyMessage(7);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Shift the content along with the sliding categories drawer
                contentLayout.setTranslationX(slideOffset * -250);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Hiding the list and showing the spinner here mirrors what refreshCategories
                // undoes on the next open.
                findViewById(R.id.user_algorithm_activity_categories_list).setVisibility(View.GONE);
                findViewById(R.id.user_algorithm_activity_categories_progress_bar).setVisibility(View.VISIBLE);
            }
        };
        // setDrawerListener sets one listener for the drawer; any listener set earlier is
        // replaced.
        drawer.setDrawerListener(toggle);
    }

    /**
     * Shows the spinner, loads the selected category's algorithms on the UI thread, then shows
     * either the empty text or a new adapter. Without a stored category, Prefs.defaultCategoryId is
     * used. Without a stored sort key, "id" is used.
     */
    protected void refreshAlgorithms() {
        progressBar.setVisibility(View.VISIBLE);
        noEntriesText.setVisibility(View.GONE);
        algorithmListView.setVisibility(View.GONE);

        // Read as a Long each time, so a category chosen in the drawer, or reset after a delete,
        // takes effect on the next reload.
        Long lastCategory = Prefs.getLongPreference(this, "custom_settings_own_algorithms_selected_category", Prefs.defaultCategoryId);
        // The activity title becomes the category title followed by " - " and the screen title,
        // for example "Default - " plus that string.
        setTitle(userAlgorithmStore.getCategoryTitle(lastCategory) + " - " + getString(R.string.title_activity_user_algorithm));
        // The sort key saved by showSortDialog is passed through unchanged, so the store decides
        // the order for each key.
        algorithms = userAlgorithmStore.getAlgorithmsInCategory(lastCategory, Prefs.getStringPreference(this, "custom_settings_own_algorithms_sort_items_by", "id"));
        // An empty category shows only the "no entries" text and leaves the previous adapter on
        // the hidden list.
        if (algorithms.size() == 0) {
            progressBar.setVisibility(View.GONE);
            noEntriesText.setVisibility(View.VISIBLE);
            algorithmListView.setVisibility(View.GONE);
        } else {
            // A new adapter over the new list keeps row positions in step with the algorithms
            // field, which the click and long-click handlers rely on.
            algorithmAdapter = new UserAlgorithmListAdapter(this, algorithms);
            algorithmListView.setAdapter(algorithmAdapter);
            algorithmAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            noEntriesText.setVisibility(View.GONE);
            algorithmListView.setVisibility(View.VISIBLE);
        }

        // The shared trainer data is reloaded after every list refresh, so other screens see
        // added, changed or deleted algorithms.
        TrainerDataService dataService = TrainerDataService.getInstance(UserAlgorithmActivity.this);
        dataService.reload();
    }

    /**
     * Handles three kinds of result. 1001 comes back from SingleLayerActivity and only reloads.
     * The new-algorithm code inserts into the selected category and opens the notes dialog for the
     * new row. The edit code stores the new text, patches the cached copies and opens the notes
     * dialog prefilled. super is called only for the edit code and for other codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1001) {
            messageHandler.sendEmptyMessage(1);
        } else if (requestCode == AddAlgorithmnActivity.newAlgorithmnRequestCode) {
            if (resultCode == RESULT_OK) {
                String completeAlgorithmn = intent.getStringExtra("completeAlgorithmn");
                // An empty result string means nothing was entered, so a toast is shown and no row
                // is created.
                if (completeAlgorithmn.equals("")) {
                    Toast.makeText(this, R.string.nothing_to_do, Toast.LENGTH_SHORT).show();
                } else {
                    // insertAlgorithm is given an empty first argument and the currently selected
                    // category; a null id means nothing was stored, so no notes dialog opens.
                    Long id = userAlgorithmStore.insertAlgorithm("", completeAlgorithmn, Prefs.getLongPreference(this, "custom_settings_own_algorithms_selected_category", Prefs.defaultCategoryId));
                    if (id != null) {
                        trackEvent("UserAlgorithmActivity", "Added", "Algorithm");
                        // key stays null on a new task, so the notes dialog shows the
                        // replace-string field for the new algorithm.
                        SaveTask task = new SaveTask();
                        task.algorithmId = id;
                        task.algorithmText = completeAlgorithmn;
                        editAlgorithm(task);
                    }
                }
            }
        } else {
            if (requestCode == AddAlgorithmnActivity.editAlgorithmnRequestCode && intent != null) {
                // A missing id extra yields 0, and then no database lookup is done.
                long algorithmId = intent.getLongExtra("algorithmnId", 0);
                String algorithmText = intent.getStringExtra("completeAlgorithmn");
                Case userAlgorithm = null;
                // Loaded before the text update, so it still holds the old moves until they are
                // patched in the loop.
                if (algorithmId != 0) userAlgorithm = userAlgorithmStore.getAlgorithm(algorithmId);
                if (resultCode == RESULT_OK) {
                    if (userAlgorithmStore.updateAlgorithmText(algorithmId, algorithmText)) {
                        int size = algorithms.size();
                        // A linear scan by database id over the displayed list that stops at the
                        // first match. It updates the adapter's row and the freshly loaded copy in
                        // the same pass.
                        for (int i = 0; i < size; i++) {
                            Case algo = algorithms.get(i);
                            if (algo.id == algorithmId) {
                                algo.moves = algorithmText;
                                userAlgorithm.moves = algorithmText;
                                break;
                            }
                        }

                        // A non-empty name ties the algorithm to a case in LayerRepository, so
                        // that cached item is refreshed with the new moves.
                        if (userAlgorithm != null && !userAlgorithm.name.equals("")) {
                            LayerRepository.getInstance(UserAlgorithmActivity.this).refreshItem(userAlgorithm.name);
                        }

                        trackEvent("UserAlgorithmActivity", "Changed", "Algorithm");
                    }
                    // Redraws rows from the patched list without reloading from the database.
                    algorithmAdapter.notifyDataSetChanged();
                }

                // The notes dialog also opens after a cancelled edit, as long as the algorithm was
                // found, so notes can be edited without changing the moves.
                if ((resultCode == RESULT_OK || resultCode == RESULT_CANCELED) && userAlgorithm != null) {
                    SaveTask task = new SaveTask();
                    // The stored name becomes the key, which hides the replace-string field for
                    // named cases. notation and image are loaded as the description and replace
                    // text, the same pair that updateAlgorithmNotes writes back.
                    task.key = userAlgorithm.name;
                    task.algorithmId = userAlgorithm.id;
                    task.algorithmText = userAlgorithm.moves;
                    task.description = userAlgorithm.notation;
                    task.replaceText = userAlgorithm.image;
                    editAlgorithm(task);
                }
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is first used on the categories layout when drawer.isDrawerOpen reports true for it,
        // instead of leaving the activity.
        if (drawer.isDrawerOpen(categoriesLayout)) {
            drawer.closeDrawer(categoriesLayout);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The press animation runs first. The editor opens only if checkUserAlgorithmLimit returns
     * true; otherwise nothing else happens in this method.
     */
    public void onClickAddButton(View v) {
        ViewUtils.animatePressThen(v, new Runnable() {
            public void run() {
                if (Prefs.checkUserAlgorithmLimit(UserAlgorithmActivity.this)) {
                    Intent intent = new Intent(UserAlgorithmActivity.this, AddAlgorithmnActivity.class);
                    startActivityForResult(intent, AddAlgorithmnActivity.newAlgorithmnRequestCode);
                }
            }
        });
    }

    public void onClickCAddNewCategory(View v) {
        trackEvent("UserAlgorithmActivity", "Add", "Category");
        editCategory(null);
    }

    /**
     * The clicked row's position tag indexes the algorithms list. A named algorithm opens its case
     * in SingleLayerActivity with request code 1001, so returning reloads this list; if no layer
     * matches the name, nothing happens. An unnamed algorithm shows its moves, converted for
     * display, in a notation dialog.
     */
    public void onClickListItem(View v) {
        final Integer index = (Integer) v.getTag(R.id.tag_user_algorithm_position);
        Case userAlgorithm = algorithms.get(index);
        if (!userAlgorithm.name.equals("")) {
            final Setting layer = LayerRepository.getInstance(this).getLayerReference(userAlgorithm.name);
            if (layer != null) {
                final ImageView image = v.findViewById(R.id.user_algorithm_list_item_image);
                ViewUtils.animatePressThen(image, new Runnable() {
                    public void run() {
                        Intent intent = new Intent(UserAlgorithmActivity.this, SingleLayerActivity.class);
                        intent.putExtra("intent_key_layer_type", layer.getLayerType());
                        intent.putExtra("intent_key_category_position", layer.getCategoryPosition());
                        intent.putExtra("intent_key_layer_position", layer.getPosition());
                        startActivityForResult(intent, 1001);
                    }
                });
            }
        } else {
            ViewUtils.showAlgorithmNotationDialog(this, NotationConverter.getInstance().convertForUser(userAlgorithm.moves, this));
        }
    }

    /**
     * Order matters here: layout, store, views and listeners are set up before the drawer
     * listener, and the reload and ad messages are queued last, so they run after onCreate returns
     * with every field assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_useralgorithmactivity, true, R.menu.menu_user_algorithms);

        // PREPARE
        userAlgorithmStore = new DatabaseHelper(this);

        // FIND
        progressBar = findViewById(R.id.user_algorithm_progress_bar);
        noEntriesText = findViewById(R.id.user_algorithm_no_entries);
        algorithmListView = findViewById(R.id.user_algorithm_listview);
        // Long presses on algorithm rows go to this activity's onItemLongClick, which opens the
        // options menu.
        algorithmListView.setOnItemLongClickListener(this);
        drawer = findViewById(R.id.user_algorithm_activity_drawer_layout);
        contentLayout = findViewById(R.id.user_algorithm_activity_content);
        categoriesLayout = findViewById(R.id.user_algorithm_activity_categories);
        categoriesListView = findViewById(R.id.user_algorithm_activity_categories_list);
        categoriesListView.setOnItemClickListener(categoryClickListener);
        categoriesListView.setOnItemLongClickListener(categoryLongClickListener);
        categoryProgressBar = findViewById(R.id.user_algorithm_activity_categories_progress_bar);

        // Needs drawer, contentLayout and the category views found above, because the drawer
        // callbacks use them.
        setupCategoriesDrawer();

        // HELPER
        notationConverter = new NotationConverter();

        preferences = Prefs.getPreferences(this);

        // Shown once, tracked by the given preference key.
        Notices.showOneTimeNotice(this, "one_time_notice_user_algorithm_usage", R.layout.one_time_notice_user_algorithm_usage);

        // The first list load and the ad load are queued, so both run after setup completes.
        messageHandler.sendEmptyMessage(1);
        messageHandler.sendEmptyMessage(3);
    }

    /**
     * super runs first, then the entry is dispatched by view id. Print and sort go through
     * messages 4 and 6. Clearing needs a confirmation before message 2 is queued, and unknown ids
     * are ignored.
     */
    @Override
    public void onDrawerMenuEntrySelected(View selectedView) {
        super.onDrawerMenuEntrySelected(selectedView);
        switch (selectedView.getId()) {
            case R.id.action_categories_user_algorithms:
                trackEvent("UserAlgorithmActivity", "Categories", "Menu");
                drawer.openDrawer(categoriesLayout);
                break;
            case R.id.action_user_algorithms_create_shortcut:
                trackEvent("UserAlgorithmActivity", "Create Shortcut", "Menu");
                trackEvent("Shortcut", "Create Shortcut", "UserAlgorithm");
                // Only the shortcut request is made here; whatever the launcher does with it is
                // left to ShortcutHelper.
                ShortcutHelper.createUserAlgorithmShortcut(this);
                break;
            case R.id.action_print_user_algorithms:
                trackEvent("UserAlgorithmActivity", "PDF Print", "Menu");
                messageHandler.sendEmptyMessage(4);
                break;
            case R.id.action_sort_user_algorithms:
                trackEvent("UserAlgorithmActivity", "Sort by", "Menu");
                messageHandler.sendEmptyMessage(6);
                break;
            case R.id.action_clear_user_algorithms:
                trackEvent("UserAlgorithmActivity", "Clear User Algorithm", "Menu");
                AlertDialog.Builder builder = Dialogs.createDialogBuilder(this);
                builder.setTitle(R.string.dialog_title_delete)
                        .setMessage(R.string.action_user_algoritms_activity_ask_clear_algoritms)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                messageHandler.sendEmptyMessage(2);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null);
                builder.create().show();
                break;
            default:
                break;
        }
    }

    /**
     * The row id is used as the database id to load the algorithm once, before the menu shows.
     * Menu positions are handled as share, edit, duplicate, copy, move and delete, in that order.
     * Returning true consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final Long idLong = id;
        final Case algorithm = userAlgorithmStore.getAlgorithm(idLong);
        AlertDialog.Builder builder = Dialogs.createDialogBuilder(this);
        builder.setTitle(getString(R.string.action_mode_options))
                .setItems(R.array.options_user_algorithmn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Sharing is skipped for empty moves. Otherwise the converted
                                // moves are sent as plain text, and a non-empty note is appended
                                // after " - ": moves "X" and note "Y" give "X - Y".
                                String algorithmText = algorithm.moves;
                                String algorithmDesc = algorithm.notation;
                                if (!algorithmText.equals("")) {
                                    algorithmText = NotationConverter.getInstance().convertForUser(algorithmText, UserAlgorithmActivity.this);
                                    algorithmText += (algorithmDesc.equals("")) ? "" : (" - " + algorithmDesc);
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, algorithmText);
                                    sendIntent.setType("text/plain");
                                    startActivity(sendIntent);
                                    trackEvent("UserAlgorithmn", "Shared - Manual", "Algorithm");
                                }
                                break;
                            // Edit passes both the id and the moves, which sends the result to the
                            // edit branch of onActivityResult.
                            case 1:
                                if (algorithm != null) {
                                    Intent intent = new Intent(UserAlgorithmActivity.this, AddAlgorithmnActivity.class);
                                    intent.putExtra("algorithmnId", algorithm.id);
                                    intent.putExtra("algorithmnString", algorithm.moves);
                                    startActivityForResult(intent, AddAlgorithmnActivity.editAlgorithmnRequestCode);
                                }
                                break;
                            // Duplicate sends only the moves with the new-algorithm code, so the
                            // result is inserted as a new row in the current category. The user
                            // limit is checked first.
                            case 2:
                                if (Prefs.checkUserAlgorithmLimit(UserAlgorithmActivity.this) && algorithm != null) {
                                    Intent intent = new Intent(UserAlgorithmActivity.this, AddAlgorithmnActivity.class);
                                    intent.putExtra("algorithmnString", algorithm.moves);
                                    startActivityForResult(intent, AddAlgorithmnActivity.newAlgorithmnRequestCode);
                                }
                                break;
                            // The raw stored moves are copied, not the converted display form. Any
                            // exception is only printed.
                            case 3:
                                try {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText(getString(R.string.app_name_short), algorithm.moves);
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(UserAlgorithmActivity.this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // The category list is loaded fresh and the current category is taken
                            // out. The loop breaks right after remove, which keeps the for-each
                            // iterator from being advanced over the changed list.
                            case 4:
                                final Long categoryId = Prefs.getLongPreference(UserAlgorithmActivity.this, "custom_settings_own_algorithms_selected_category", Prefs.defaultCategoryId);
                                final ArrayList<Snapshot> categories = userAlgorithmStore.getCategoriesWithCounts();
                                for (Snapshot category : categories) {
                                    if (category.id.equals(categoryId)) {
                                        categories.remove(category);
                                        break;
                                    }
                                }
                                // With no other category to move to, an information dialog is
                                // shown instead of an empty picker.
                                if (categories.size() == 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(UserAlgorithmActivity.this);
                                    builder.setTitle(R.string.move_to_user_algorithm_category)
                                            .setMessage(R.string.move_to_user_algorithm_category_no_entries)
                                            .setPositiveButton(android.R.string.ok, null);
                                    builder.create().show();
                                } else {
                                    UserAlgorithmCategoryAdapter adapter = new UserAlgorithmCategoryAdapter(UserAlgorithmActivity.this, categories);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(UserAlgorithmActivity.this);
                                    builder.setTitle(R.string.move_to_user_algorithm_category)
                                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    trackEvent("UserAlgorithmActivity", "Move", "Category");
                                                    // The filtered list indexes the picker, so item i is
                                                    // the i-th remaining category. The list reloads only
                                                    // when setAlgorithmCategory reports success.
                                                    Long categoryId = categories.get(i).id;
                                                    if (userAlgorithmStore.setAlgorithmCategory(idLong, categoryId)) {
                                                        messageHandler.sendEmptyMessage(1);
                                                    }
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                    builder.create().show();
                                }
                                break;
                            // The row is deleted from the database first. The view then fades out
                            // over 250 ms, and only after that is the layer cache refreshed, the
                            // row removed from the list and a reload queued.
                            case 5:
                                if (userAlgorithmStore.deleteAlgorithm(idLong)) {
                                    view.animate().alpha(0.00f).setDuration(250L).withEndAction(new Runnable() {
                                        public void run() {
                                            if (algorithm != null && !algorithm.name.equals("")) {
                                                LayerRepository.getInstance(UserAlgorithmActivity.this).refreshItem(algorithm.name);
                                            }

                                            trackEvent("UserAlgorithmn", "Deleted - Manual", "Algorithm");
                                            algorithms.remove(position);
                                            messageHandler.sendEmptyMessage(1);
                                        }
                                    });
                                }
                                break;
                        }
                    }
                });
        builder.create().show();
        return true;
    }

    /**
     * Returns false for untagged rows, so those long presses are not consumed. The default
     * category only gets an information dialog. Other categories get an edit/delete menu, and the
     * selection is read once, when that menu opens.
     */
    protected AdapterView.OnItemLongClickListener categoryLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            final Snapshot category = (Snapshot) view.getTag(R.id.tag_uacli_item);
            if (category == null) return false;

            if (category.id == DatabaseHelper.DEFAULT_CATEGORY_ID) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserAlgorithmActivity.this);
                builder.setTitle(R.string.user_algorithm_activity_categories_title)
                        .setMessage(R.string.default_category_title_message)
                        .setPositiveButton(android.R.string.ok, null);
                builder.create().show();
            } else {
                final Long selectedCategoryId = Prefs.getLongPreference(UserAlgorithmActivity.this, "custom_settings_own_algorithms_selected_category", Prefs.defaultCategoryId);
                AlertDialog.Builder builder = new AlertDialog.Builder(UserAlgorithmActivity.this);
                builder.setTitle(R.string.user_algorithm_activity_categories_title)
                        .setItems(R.array.user_algorithm_category_item_context, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        trackEvent("UserAlgorithmActivity", "Edit", "Category");
                                        editCategory(category);
                                        break;
                                    case 1:
                                        trackEvent("UserAlgorithmActivity", "Delete", "Category");
                                        AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(UserAlgorithmActivity.this);
                                        deleteDialogBuilder.setTitle(R.string.dialog_uacli_category_delete_title)
                                                .setMessage(R.string.dialog_uacli_category_delete_message)
                                                .setNegativeButton(android.R.string.cancel, null)
                                                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, int which) {
                                                        // The deletion is posted to the handler, so it runs
                                                        // after this click callback has returned.
                                                        messageHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                userAlgorithmStore.deleteCategory(category.id);
                                                                // If the deleted category was the selected one, the
                                                                // selection falls back to Prefs.defaultCategoryId,
                                                                // the algorithms reload and the drawer closes.
                                                                // Otherwise only the drawer list is refilled, plus
                                                                // the algorithm list when the default category is
                                                                // the selection.
                                                                if (category.id.equals(selectedCategoryId)) {
                                                                    Prefs.setLongPreference(UserAlgorithmActivity.this, "custom_settings_own_algorithms_selected_category", Prefs.defaultCategoryId);
                                                                    messageHandler.sendEmptyMessage(1);
                                                                    dialog.dismiss();
                                                                    drawer.closeDrawer(categoriesLayout);
                                                                } else {
                                                                    if (selectedCategoryId.equals(DatabaseHelper.DEFAULT_CATEGORY_ID)) {
                                                                        messageHandler.sendEmptyMessage(1);
                                                                    }
                                                                    messageHandler.sendEmptyMessage(7);
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                        deleteDialogBuilder.create().show();
                                        break;
                                }
                            }
                        });
                builder.create().show();
            }
            return true;
        }
    };

    /**
     * Request code 1 matches requestStoragePermission. A grant goes straight on to printing. A
     * denial, or an empty result array as on a cancelled request, shows an explanation dialog
     * instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    printAlgorithms();
                } else {
                    AlertDialog.Builder builder = Dialogs.createDialogBuilder(this);
                    builder.setTitle(R.string.permission_needed)
                            .setMessage(R.string.permission_needed_write_external_storage)
                            .setPositiveButton(android.R.string.ok, null);
                    builder.create().show();
                }
                return;
            }
        }
    }

    /**
     * Deletes every user algorithm in every category. It then gives each group of every OLL and
     * PLL variant held by LayerRepository a new empty case list, so the in-memory cases match the
     * emptied table before the reload is queued.
     */
    protected void clearAlgorithms() {
        userAlgorithmStore.deleteAllAlgorithms();

        ArrayList<ArrayList<Variant>> allGroups = new ArrayList<ArrayList<Variant>>();
        allGroups.add(LayerRepository.getInstance(UserAlgorithmActivity.this).getOllGroups());
        allGroups.add(LayerRepository.getInstance(UserAlgorithmActivity.this).getPllGroups());

        for (ArrayList<Variant> groups : allGroups) {
            for (Variant variant : groups) {
                ArrayList<Group> groupList = variant.getItems();
                for (int i = 0, max = groupList.size(); i < max; i++) {
                    Group group = groupList.get(i);
                    group.setCases(new ArrayList<Case>());
                }
            }
        }

        messageHandler.sendEmptyMessage(1);
    }

    /**
     * Printing is reached only through this check: the permission is requested with code 1 when
     * missing, and the result arrives in onRequestPermissionsResult.
     */
    protected void requestStoragePermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            printAlgorithms();
        }
    }

    /**
     * Checks only the list shown for the current category, so an empty category gets a toast even
     * if other categories hold algorithms. Otherwise a filename dialog opens, prefilled with
     * "UserAlgorithms_" plus the current time as full year, then two-digit month, day, 24-hour
     * hour, minute and second, joined by hyphens.
     */
    protected void printAlgorithms() {
        if (algorithms.size() == 0) {
            Toast.makeText(this, R.string.nothing_to_do, Toast.LENGTH_SHORT).show();
        } else {
            final String defaultText = "UserAlgorithms_" + new SimpleDateFormat("y-MM-dd-HH-mm-ss").format(new Date());

            AlertDialog.Builder builder = Dialogs.createDialogBuilder(this);
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_filename, null);
            final EditText editText = layout.findViewById(R.id.dialog_filename_entry);
            editText.setText(defaultText);
            builder.setTitle(R.string.action_menu_print)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String filename = editText.getText().toString();
                            // The filename is passed exactly as typed, including an empty one. The
                            // category value "user_algorithm" is passed to PdfPrintService as the
                            // algorithm source.
                            Intent intent = new Intent(UserAlgorithmActivity.this, PdfPrintService.class);
                            intent.putExtra("intent_value_filename", filename);
                            intent.putExtra("intent_value_base_algorithm_category", "user_algorithm");
                            startService(intent);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        }
    }

    /**
     * The values array is read in parallel with the label array, so index which maps a label to
     * its stored key. If the saved key is not in the values, indexOf gives -1 and no item is
     * preselected. Picking an item stores the key, queues a reload and closes the dialog.
     */
    protected void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final String[] selectValues = getResources().getStringArray(R.array.dialog_own_algorithms_sort_by_items_values);
        String selectedValue = Prefs.getStringPreference(this, "custom_settings_own_algorithms_sort_items_by", "id");
        int selectedIndex = Arrays.asList(selectValues).indexOf(selectedValue);
        builder.setTitle(R.string.dialog_sort_by_title)
                .setSingleChoiceItems(R.array.dialog_own_algorithms_sort_by_items, selectedIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedValue = selectValues[which];
                        Prefs.setStringPreference(UserAlgorithmActivity.this, "custom_settings_own_algorithms_sort_items_by", selectedValue);
                        messageHandler.sendEmptyMessage(1);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * The ad view and request are handed to FeatureFlags, which decides whether and how the ad
     * loads.
     */
    protected void loadAd() {
        AdView adView = findViewById(R.id.ad_view_user_algorithms);
        FeatureFlags.loadAd(this, bannerAdRequest, adView);
    }

    /**
     * Reads the categories with counts, sets a new adapter, and then swaps the spinner for the
     * list, undoing what onDrawerClosed set.
     */
    public void refreshCategories() {
        categories = userAlgorithmStore.getCategoriesWithCounts();
        categoryAdapter = new UserAlgorithmCategoryAdapter(this, categories);
        categoriesListView.setAdapter(categoryAdapter);
        categoryProgressBar.setVisibility(View.GONE);
        categoriesListView.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the values that editAlgorithm's dialog reads and writes. key decides whether the
     * replace-string field is shown, and run stores description and replaceText for algorithmId.
     */
    protected class SaveTask implements Runnable {
        protected long algorithmId;
        protected String algorithmText;
        protected String description;
        protected String key;
        protected String replaceText;

        @Override
        public void run() {
            // A local helper is created here instead of using the activity's store field; it
            // writes the two note values for the algorithm id before the reload is queued.
            DatabaseHelper userAlgorithmStore = new DatabaseHelper(UserAlgorithmActivity.this);
            userAlgorithmStore.updateAlgorithmNotes(algorithmId, description, replaceText);
            messageHandler.sendEmptyMessage(1);
        }
    }
}
