/*
 * Stores the trainer's data in an SQLite database at schema version 6. It holds recorded times,
 * algorithms, learned marks, favorites and user categories. onCreate builds the full schema for a
 * new install, and onUpgrade adds only the pieces an older database lacks. Read methods walk a
 * Cursor and turn each row into a Session, Case, Stats, Algorithm or Snapshot object. The
 * algorithm queries share readAlgorithms, and the count methods share countByQuery. Each method
 * opens the database itself through getReadableDatabase or getWritableDatabase, so no setup call
 * has to come first.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Algorithm;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Case;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Session;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Snapshot;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Stats;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

	protected Context context;
	protected static DatabaseHelper instance;
	
	public static final Long DEFAULT_CATEGORY_ID = 1L;
	
	public DatabaseHelper(Context context) {
		// Version 6 must match the highest step in onUpgrade. A new install runs onCreate only, so
		// onCreate has to produce every column and table that the upgrade steps add.
		super(context, "ollplltrainer", null, 6);
		this.context = context;
	}
	
	/**
	 * The helper is created lazily and kept in a static field, bound to the context of the first
	 * call. Later calls return that same object and ignore their context argument.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (DatabaseHelper.instance == null) {
			DatabaseHelper.instance = new DatabaseHelper(context);
		} 
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE times (id integer primary key autoincrement, time_count integer not null, notice string not null)");
		db.execSQL("CREATE INDEX idx_time ON times (time_count)");
		
		// notice and replace_string are already in this CREATE statement. That is why onCreate
		// skips addNoticeColumn and addReplaceStringColumn, which would fail on a column that
		// already exists.
		db.execSQL("CREATE TABLE algorithmns (id integer primary key autoincrement, layer_id string not null, algorithm string not null, notice string not null, replace_string string not null )");
		db.execSQL("CREATE INDEX idx_u_a_layer_id ON algorithmns (layer_id, id)");
		db.execSQL("CREATE INDEX idx_u_a_replaces ON algorithmns (replace_string)");
		
		// The move text is wrapped in double quotes because it contains apostrophes. SQLite reads
		// a double-quoted token that names no column as a string literal. This seed row gets its
		// category later, through the column default and createCategoriesTable.
		db.execSQL("INSERT INTO algorithmns (layer_id, algorithm, notice, replace_string) VALUES ('', \"U' L' U' F' R2 B' R F U B2 U B' L U' F U R F'\", '" + this.context.getString(R.string.cube_3x) + "', '')");
		
		// The composite primary key keeps each (group_type, group_id, layer_id) triple unique,
		// which is what setLearned's replace call relies on.
		db.execSQL("CREATE TABLE algorithmns_learned (group_type string,group_id string,layer_id string,primary key (group_type, group_id, layer_id))");
		db.execSQL("CREATE INDEX idx_group_type ON algorithmns_learned (group_type)");
		db.execSQL("CREATE INDEX idx_learned_group ON algorithmns_learned (group_id)");
		db.execSQL("CREATE INDEX idx_learned_algo ON algorithmns_learned (layer_id)");
		
		this.createFavoritesTable(db);
		this.addTimesAlgorithmColumn(db);
		
		// The category column must exist before createCategoriesTable runs, because that method
		// writes category_id on every algorithm row.
		this.addCategoryIdColumn(db);
		this.createCategoriesTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step runs when the upgrade crosses its version, in ascending order. For example,
		// going from 3 to 6 runs the steps for 4, 5 and 6.
		if (oldVersion < 2 && newVersion >= 2) {
			this.createFavoritesTable(db);
		}
		if (oldVersion < 3 && newVersion >= 3) {
			this.addNoticeColumn(db);
		}
		if (oldVersion < 4 && newVersion >= 4) {
			this.addReplaceStringColumn(db);
		}
		if (oldVersion < 5 && newVersion >= 5) {
			this.addTimesAlgorithmColumn(db);
		}
		if (oldVersion < 6 && newVersion >= 6) {
			this.addCategoryIdColumn(db);
			this.createCategoriesTable(db);
		}
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * Each count method relies on countByQuery, which reads the result through the alias cnt.
	 */
	public int countTimes() {
		return this.countByQuery("SELECT count(*) as cnt FROM times", null);
	}

	public int countAlgorithms() {
		return this.countByQuery("SELECT count(*) as cnt FROM algorithmns", null);
	}

	public int countLearnedByGroupType(String groupType) {
		return this.countByQuery("SELECT count(*) as cnt FROM algorithmns_learned WHERE group_type = ?", new String[]{groupType});
	}

	public int countLearnedByGroupId(String groupId) {
		return this.countByQuery("SELECT count(*) as cnt FROM algorithmns_learned WHERE group_id = ?", new String[]{groupId});
	}
	
	public long insertTime(long timeCount, String label, String algorithm) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("time_count", timeCount);
		contentValues.put("notice", label);
		contentValues.put("algorithm", algorithm);
		
		// Returns the new row id, or -1 if SQLite rejects the row.
		return db.insert("times", "", contentValues);
	}
	
	/**
	 * type 1 marks a layer favorite and type 2 a group favorite, matching findLayerFavoriteId and
	 * findGroupFavoriteId. A failed insert comes back as -1.
	 */
	public Long insertFavorite(String string_id, Integer type) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("string_id", string_id);
		contentValues.put("type", type);
		
		return db.insert("favorites", "", contentValues);
	}
	/**
	 * Passes empty strings rather than null because notice and replace_string are NOT NULL
	 * columns.
	 */
	public Long insertAlgorithm(String layer_id, String algorithm, Long categoryId) {
		return this.insertAlgorithmDetailed(layer_id, algorithm, "", "", categoryId);
	}
	public Long insertAlgorithmDetailed(String layer_id, String algorithm, String notice, String replaceString, Long categoryId) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("layer_id", layer_id);
		contentValues.put("algorithm", algorithm);
		contentValues.put("notice", notice);
		contentValues.put("replace_string", replaceString);
		contentValues.put("category_id", categoryId);
		
		Long newId = db.insert("algorithmns", "", contentValues);
		// Turns a failed insert (-1) into null, so callers only need a null check. Ids from an
		// autoincrement key start at 1, so 0 is also treated as failure.
		if (newId <= 0) {
			newId = null;
		}
		return newId;
	}
	
	public ArrayList<Session> getTimes() {
		SQLiteDatabase db = this.getReadableDatabase();
		
		ArrayList<Session> times = new ArrayList<Session>();
		// Newest entries come first, because ids are sorted in descending order.
		Cursor cursor = db.query("times", null, null, null, null, null, "id DESC");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				Session time = new Session();
				time.setId(cursor.getLong(cursor.getColumnIndex("id")));
				time.setDuration(cursor.getLong(cursor.getColumnIndex("time_count")));
				time.setNotice(cursor.getString(cursor.getColumnIndex("notice")));
				time.setAlgorithm(cursor.getString(cursor.getColumnIndex("algorithm")));
				times.add(time);
				
				cursor.moveToNext();
			}
		}
		cursor.close();

		return times;
	}

	/**
	 * Maps layer_id to name, algorithm to moves, notice to notation, replace_string to image and
	 * category_id to categoryId. The cursor is closed here, so callers must not use it afterwards.
	 * A null cursor gives an empty list.
	 */
	public ArrayList<Case> readAlgorithms(Cursor cursor) {
		ArrayList<Case> algos = new ArrayList<Case>();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					Case algo = new Case();
					algo.id = cursor.getLong(cursor.getColumnIndex("id"));
					algo.name = cursor.getString(cursor.getColumnIndex("layer_id"));
					algo.moves = cursor.getString(cursor.getColumnIndex("algorithm"));
					algo.notation = cursor.getString(cursor.getColumnIndex("notice"));
					algo.image = cursor.getString(cursor.getColumnIndex("replace_string"));
					algo.categoryId = cursor.getLong(cursor.getColumnIndex("category_id"));
					
					algos.add(algo);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return algos;
	}
	
	public ArrayList<Case> getAlgorithmsWithReplacement() {
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Returns only rows with a non-empty replace_string, ordered so the longest algorithm text
		// comes first.
		Cursor cursor = db.query("algorithmns", null, "replace_string != ?", new String[]{""}, null, null, "length(algorithm) DESC");
		return this.readAlgorithms(cursor);
	}

	public boolean deleteTime(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Gives true when at least one row was deleted.
		return db.delete("times", "id = ?", new String[]{String.valueOf(id)}) != 0;
	}
	
	public boolean deleteFavorite(Long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		return db.delete("favorites", "id = ?", new String[]{String.valueOf(id)}) != 0;
	}
	

	public boolean setAlgorithmCategory(Long id, Long categoryId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("category_id", categoryId);
		int ret = db.update("algorithmns", values, "id = ?", new String[]{String.valueOf(id)});
		return ret > 0;
	}

	public boolean updateAlgorithmNotes(Long id, String notice, String replaceString) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// A null argument leaves that column unchanged.
		if (notice != null) {
			values.put("notice", notice);
		}
		if (replaceString != null) {
			values.put("replace_string", replaceString);
		}
		int ret = db.update("algorithmns", values, "id = ?", new String[]{String.valueOf(id)});
		return ret > 0;
	}

	public boolean updateTimeNotice(Long id, String notice) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("notice", notice);
		int ret = db.update("times", values, "id = ?", new String[]{String.valueOf(id)});
		return ret > 0;
	}
	
	public boolean updateAlgorithmText(Long id, String text) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("algorithm", text);
		int ret = db.update("algorithmns", values, "id = ?", new String[]{String.valueOf(id)});
		return ret > 0;
	}

	public boolean deleteAlgorithm(Long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		return db.delete("algorithmns", "id = ?", new String[]{String.valueOf(id)}) != 0;
	}
	
	/**
	 * learned=true inserts or replaces the row, so marking the same triple twice still leaves one
	 * row. learned=false deletes every row for the layer, whatever its group type or group id.
	 * Both branches return true.
	 */
	public boolean setLearned(String groupType,String groupId, String layerId, boolean learned) {
		SQLiteDatabase db = this.getWritableDatabase();

		if (learned) {
			ContentValues values = new ContentValues();
			values.put("group_type", groupType);
			values.put("group_id", groupId);
			values.put("layer_id", layerId);
			db.replace("algorithmns_learned", null, values);
		} else {
			db.delete("algorithmns_learned", "layer_id = ?", new String[]{layerId});
		}

		return true;
	}
	
	/**
	 * True if the layer is marked learned in any group.
	 */
	public boolean isLayerLearned(String layerId) {
		boolean ret = false;
		int count = this.countByQuery("SELECT count(*) as cnt FROM algorithmns_learned WHERE layer_id = ?", new String[]{layerId});
		if (count > 0) {
			ret = true;
		}
		return ret;
	}
	
	public Long findLayerFavoriteId(String layerId) {
		return this.findFavoriteId(layerId, 1);
	}
	public Long findGroupFavoriteId(String groupId) {
		return this.findFavoriteId(groupId, 2);
	}

	/**
	 * Returns the id of the first row matching both string_id and type, or null if none matches.
	 */
	private Long findFavoriteId(String stringId, Integer type) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("favorites", new String[]{"id"}, "string_id = ? and type = ?", new String[]{stringId, String.valueOf(type)}, null, null, null);
		Long ret = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			ret = cursor.getLong(cursor.getColumnIndex("id"));
		}
		cursor.close();
		return ret;
	}
	
	/**
	 * The "id" order passed here is ignored, because queryAlgorithms sorts by id ascending
	 * whenever a layer is given.
	 */
	public ArrayList<Case> getAlgorithmsForLayer(String layerId) {
		return this.queryAlgorithms(layerId, "id");
	}
	public ArrayList<Case> getAlgorithmsInCategory(Long categoryId, String order) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		// The value "id" is shorthand for sorting by layer, then id. Any other value goes into
		// ORDER BY as SQL text. categoryId is joined into the SQL as a number, so a null id gives
		// category_id=null, which matches no row.
		if (order.equals("id")) {
			order = "layer_id ASC, id ASC";
		}
		Cursor cursor = db.rawQuery("SELECT * FROM algorithmns WHERE category_id=" + categoryId + " ORDER BY " + order, null);
		return this.readAlgorithms(cursor);
	}
	
	public ArrayList<Case> queryAlgorithms(String layerId, String order) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor;
		// When a layer is given, the order argument is not used.
		if (layerId != null) {
			cursor = db.query("algorithmns", null, "layer_id = ?", new String[]{layerId}, null, null, "id ASC");
		} else {
			if (order.equals("id")) {
				order = "layer_id ASC, id ASC";
			}
			cursor = db.query("algorithmns", null, null, null, null, null, order);
		}
		
		return this.readAlgorithms(cursor);
	}

	/**
	 * Each favorites row becomes a Stats object, with string_id in itemId and type in type, in
	 * ascending id order.
	 */
	public ArrayList<Stats> getFavorites() {
		SQLiteDatabase db = this.getReadableDatabase();
		
		ArrayList<Stats> algos = new ArrayList<Stats>();
		Cursor cursor = db.query("favorites", null, null, null, null, null, "id ASC");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				Stats favorite = new Stats();
				favorite.id = cursor.getLong(cursor.getColumnIndex("id"));
				favorite.itemId = cursor.getString(cursor.getColumnIndex("string_id"));
				favorite.type = cursor.getInt(cursor.getColumnIndex("type"));
				
				algos.add(favorite);
				
				cursor.moveToNext();
			}
		}
		cursor.close();

		return algos;
	}
	
	/**
	 * Deletes every row in the table. AUTOINCREMENT keeps its counter, so new ids continue from
	 * the previous highest value.
	 */
	public void deleteAllAlgorithms() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("algorithmns", null, null);
	}

	public void deleteAllTimes() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("times", null, null);
	}

	/**
	 * Adds the "notice" column
	 */
	private void addNoticeColumn(SQLiteDatabase db) {
		// SQLite only allows a NOT NULL column to be added if it has a non-null default. The ""
		// literal gives existing rows empty text.
		db.execSQL("ALTER TABLE algorithmns ADD COLUMN notice string not null default \"\"");
	}
	/**
	 * Adds the "replace_string" column
	 */
	private void addReplaceStringColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE algorithmns ADD COLUMN replace_string string not null default \"\"");
	}
	/**
	 * Adds the "algorithm" column to table "times"
	 */
	private void addTimesAlgorithmColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE times ADD COLUMN algorithm string not null default \"\"");
	}
	/**
	 * The column has no declared type. Its default of DEFAULT_CATEGORY_ID (1) places every
	 * existing row in category 1.
	 */
	protected void addCategoryIdColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE algorithmns ADD COLUMN category_id not null default " + DEFAULT_CATEGORY_ID);
	}
	private void createFavoritesTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favorites (id integer primary key autoincrement, string_id string not null, type integer not null )");
		// The index covers the (string_id, type) pair that findFavoriteId filters on.
		db.execSQL("CREATE INDEX idx_fav_id ON favorites (string_id, type)");		
	}
	/**
	 * Creates the categories table with a default category and moves all algorithms into it.
	 */
	protected void createCategoriesTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user_algorithms_categories (id integer primary key autoincrement, title string not null )");
		db.execSQL("CREATE INDEX idx_user_algorithmn_categories ON user_algorithms_categories (title)");		
		
		ContentValues values = new ContentValues();
		values.put("title", this.context.getString(R.string.default_category_title));
		
		// On a new table this first insert gets id 1, the same value as DEFAULT_CATEGORY_ID. That
		// value is used by the column default and by deleteCategory.
		long id = db.insert("user_algorithms_categories", "", values);

		ContentValues algorithmValues = new ContentValues();
		algorithmValues.put("category_id", id);
		// The empty where clause adds no WHERE, so every algorithm row is updated.
		db.update("algorithmns", algorithmValues, "", null);
	}

	/**
	 * The LEFT JOIN keeps algorithms whose category row is missing, with title null. Rows sort by
	 * category title first, then by the given order. Here layer_id goes to imageId, notice to
	 * name, replace_string to note, and the category title to group.
	 */
	public ArrayList<Algorithm> getAlgorithmsWithCategory(String order) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		ArrayList<Algorithm> algorithms = new ArrayList<Algorithm>();
		if (order.equals("id")) {
			order = "layer_id ASC, id ASC";
		}
		Cursor cursor = db.rawQuery("SELECT * FROM algorithmns a LEFT JOIN user_algorithms_categories c ON c.id=a.category_id ORDER BY title ASC, " + order, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				Algorithm algorithm = new Algorithm();
				algorithm.imageId = cursor.getString(cursor.getColumnIndex("layer_id"));
				algorithm.algorithm = cursor.getString(cursor.getColumnIndex("algorithm"));
				algorithm.name = cursor.getString(cursor.getColumnIndex("notice"));
				algorithm.note = cursor.getString(cursor.getColumnIndex("replace_string"));
				algorithm.group = cursor.getString(cursor.getColumnIndex("title"));
				
				algorithms.add(algorithm);
				
				cursor.moveToNext();
			}
		}
		cursor.close();

		return algorithms;
	}
	public ArrayList<Snapshot> getCategoriesWithCounts() {
		SQLiteDatabase db = this.getReadableDatabase();
		
		ArrayList<Snapshot> categories = new ArrayList<Snapshot>();
		// count(a.category_id) counts only algorithms that matched. An empty category still
		// produces one joined row, but its a.category_id is null, so it reports 0 rather than 1.
		Cursor cursor = db.rawQuery("SELECT c.id, c.title, count(a.category_id) as cnt FROM user_algorithms_categories as c LEFT JOIN algorithmns as a ON a.category_id=c.id GROUP BY c.id ORDER BY title ASC", null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				Snapshot category = new Snapshot();
				category.id = cursor.getLong(cursor.getColumnIndex("id"));
				category.name = cursor.getString(cursor.getColumnIndex("title"));
				category.count = cursor.getLong(cursor.getColumnIndex("cnt"));
				
				categories.add(category);
				
				cursor.moveToNext();
			}
		}
		cursor.close();

		return categories;
	}
	/**
	 * Returns null when no category has this id.
	 */
	public String getCategoryTitle(Long id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("user_algorithms_categories", new String[] {"title"}, "id = ?", new String[] { String.valueOf(id) }, null, null, null);
		
		String title = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			title = cursor.getString(cursor.getColumnIndex("title"));
		}
		cursor.close();
		return title;
	}

	/**
	 * Uses the same column-to-field mapping as readAlgorithms. Returns null when the id is not
	 * found.
	 */
	public Case getAlgorithm(Long id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("algorithmns", null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
		Case ret = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			ret = new Case();
			ret.id = cursor.getLong(cursor.getColumnIndex("id"));
			ret.name = cursor.getString(cursor.getColumnIndex("layer_id"));
			ret.moves = cursor.getString(cursor.getColumnIndex("algorithm"));
			ret.notation = cursor.getString(cursor.getColumnIndex("notice"));
			ret.image = cursor.getString(cursor.getColumnIndex("replace_string"));
			ret.categoryId = cursor.getLong(cursor.getColumnIndex("category_id"));
		}
		cursor.close();
		return ret;
	}
	
	public boolean deleteCategory(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Algorithms are moved only when a category row was actually deleted. For example,
		// deleting category 4 that holds 3 algorithms sets those 3 rows to category 1.
		int count = db.delete("user_algorithms_categories", "id = ?", new String[]{String.valueOf(id)});
		if (count > 0) {
			db.execSQL("UPDATE algorithmns SET category_id=? WHERE category_id = ?", new Object[] {DEFAULT_CATEGORY_ID, id});
		}
		
		return count > 0;
	}

	/**
	 * With an id, it renames that category and returns the id, or null if no row matched. Without
	 * an id, it inserts a new category and returns its id, or null if the insert failed.
	 */
	public Long saveCategory(Long id, String title) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", title);
		
		int count = 0;
		if (id != null) {
			count = db.update("user_algorithms_categories", contentValues, "id = ?", new String[] {String.valueOf(id)});
			if (count <= 0) {
				id = null;
			}
		} else {
			id = db.insert("user_algorithms_categories", "", contentValues);
			if (id <= 0) {
				id = null;
			}
		}
		
		return id;
	}
	
	/**
	 * The query must alias its count as cnt. If the query returns no row, the result is 0.
	 */
	private int countByQuery(String query, String[] params) {
		SQLiteDatabase db = this.getReadableDatabase();
		int ret = 0;
		Cursor cursor = db.rawQuery(query, params);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			ret = cursor.getInt(cursor.getColumnIndex("cnt"));
		}
		cursor.close();
		return ret;
	}
	
}
