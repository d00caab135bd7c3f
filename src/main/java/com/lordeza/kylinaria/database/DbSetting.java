/*
 * Keeps the converter's user preferences and per-ingredient state in a local SQLite database: view
 * counts, recently opened ingredients, favourites, unit visibility and order, custom unit
 * abbreviations and a history of conversions. One shared instance loads the preferences into
 * public fields when built and reloads them after every setSetting. Connections are
 * reference-counted through openDB and closeDB, so methods that call each other share one handle
 * and only the outermost close releases it. On creation or upgrade, checkTable compares each table
 * with its expected columns and drops and rebuilds any that differ. Stored ingredient and unit ids
 * are turned back into objects through DbConvert.
 */
package com.lordeza.kylinaria.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lordeza.kylinaria.R;
import com.lordeza.kylinaria._Main;
import com.lordeza.kylinaria.myobject.DbColumn;
import com.lordeza.kylinaria.myobject.DbTable;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.myobject.SimpleLast;
import com.lordeza.kylinaria.myobject.Unit;
import com.lordeza.kylinaria.othermodules.CONST;

import java.util.ArrayList;
import java.util.HashMap;

public class DbSetting extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call and kept afterwards; the Context passed then is the
     * one used later for resources and DbConvert.
     */
    private static DbSetting ourInstance;
    private Context cnt = null;
    private SQLiteDatabase db;
    /**
     * Number of callers currently holding the connection; openDB raises it, and closeDB lowers it
     * and closes the database when it reaches zero.
     */
    private int open = 0;

    /**
     * Preference fields hold these defaults until loadSetting replaces them; each default is also
     * what getSetting falls back to when its row is missing or holds a non-number.
     */
    public int round = 4;
    public int theme = CONST.APP_THEME_DARK;
    public int inOpen = CONST.APP_START_MENU;
    public int sokrashen = CONST.UNIT_SHOW_NAME;
    public int modeLine = CONST.LIST_DYNAM;
    public int orientVer = 2;
    public int orientHor = 3;
    /**
     * Items per row in column mode; derived from orientVer or orientHor by loadSettingItemInLine
     * rather than stored itself.
     */
    public int countItemInLine = 3;
    public String lang = "ru";
    public boolean showImg = true;


    /**
     * Synchronized so concurrent first calls cannot build two helpers; later calls ignore their
     * Context argument.
     */
    public synchronized static DbSetting getInstance(Context cnt) {
        if (ourInstance == null) ourInstance = new DbSetting(cnt);
        return ourInstance;
    }

    private DbSetting(Context cnt) {
        // Schema version 7; raising it makes SQLite call onUpgrade, which reruns checkTable.
        super(cnt, "dbSetting", null, 7);
        this.cnt = cnt;
        // Loading here opens the database, so building the first instance triggers onCreate or
        // onUpgrade before any preference is read.
        loadSetting();
    }



    public void loadSetting() {
        // Holding the connection open across all the getSetting calls keeps each of them from
        // opening and closing the file: the counter goes 1, 2, 1, 2 and so on, and the database
        // closes only at the closeDB below.
        openDB("loadSetting");
        round = getSetting("round", round);
        theme = getSetting("theme", theme);
        inOpen = getSetting("inopen", inOpen);
        sokrashen = getSetting("sokrashen", sokrashen);
        modeLine = getSetting("mode_line", modeLine);
        orientVer = getSetting("orient_ver", orientVer);
        orientHor = getSetting("orient_hor", orientHor);
        lang = getSetting("lang", lang);
        // A missing or non-numeric row falls back to CONST.INGRID_IMG_SHOW and gives true; any
        // stored number other than that gives false.
        showImg = getSetting("showimg", CONST.INGRID_IMG_SHOW) == CONST.INGRID_IMG_SHOW;
        // Called after modeLine, orientVer and orientHor are loaded because it derives
        // countItemInLine from them.
        loadSettingItemInLine();
        closeDB("loadSetting");
    }

    public void loadSettingItemInLine() {
        // Outside column mode countItemInLine keeps whatever value it already had, 3 at start; the
        // orientation is read from the current configuration, so the result changes after the
        // orientation does.
        if (modeLine == CONST.LIST_COLS) {
            if (cnt.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                countItemInLine = orientHor;
            else countItemInLine = orientVer;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both creation and upgrade go through checkTable, so there is no version-specific
        // migration: any table whose columns no longer match is dropped and rebuilt empty.
        checkTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        checkTable(db);
    }

    public void checkTable(SQLiteDatabase db) {
        Log.d("checkTable", "checkTable");
        // Expected schema: each table's name and its columns with declared types; only the setting
        // table carries seed rows.
        DbTable dbTables[] = new DbTable[8];
        dbTables[0] = new DbTable("lastopen", true,
                new DbColumn[]{new DbColumn("ingredient", "integer"), new DbColumn("dateadd", "integer")});
        dbTables[1] = new DbTable("visible", true,
                new DbColumn[]{new DbColumn("ingredient", "integer"), new DbColumn("edenica", "integer"), new DbColumn("visible", "integer")});
        dbTables[2] = new DbTable("sort", true,
                new DbColumn[]{new DbColumn("ingredient", "integer"), new DbColumn("edenica", "integer"), new DbColumn("nomer", "integer")});
        dbTables[3] = new DbTable("sokrash", true,
                new DbColumn[]{new DbColumn("edenica", "integer"), new DbColumn("sokr", "text")});
        dbTables[4] = new DbTable("favorit", true,
                new DbColumn[]{new DbColumn("ingredient", "integer")});
        dbTables[5] = new DbTable("simple", true,
                new DbColumn[]{new DbColumn("ingredient", "integer"), new DbColumn("unit1", "integer"), new DbColumn("unit2", "integer"), new DbColumn("answer1", "text"), new DbColumn("answer2", "text"), new DbColumn("dateadd", "integer")});
        dbTables[6] = new DbTable("views", true,
                new DbColumn[]{new DbColumn("ingredient", "integer"), new DbColumn("views", "integer")});
        dbTables[7] = new DbTable("setting", true,
                new DbColumn[]{new DbColumn("options", "text"), new DbColumn("value", "text")});
        // Seed rows run only when the setting table is created or rebuilt, so a rebuild resets
        // every preference to these values.
        dbTables[7].defQueries = new String[]{
                "INSERT INTO setting (options, value) VALUES('round','4');",
                "INSERT INTO setting (options, value) VALUES('theme','0');",
                "INSERT INTO setting (options, value) VALUES('inopen','0');",
                "INSERT INTO setting (options, value) VALUES('lang','" + cnt.getText(R.string.lang) + "');",
                "INSERT INTO setting (options, value) VALUES('sokrashen','1');",
                "INSERT INTO setting (options, value) VALUES('mode_line','1');",
                "INSERT INTO setting (options, value) VALUES('orient_ver','2');",
                "INSERT INTO setting (options, value) VALUES('orient_hor','3');",
                "INSERT INTO setting (options, value) VALUES('showimg','1');"
        };

        for(DbTable dbTable : dbTables) {
            boolean create = false;
            boolean reCreate = false;
            // sqlite_master lists existing tables; a row for the name means the table exists and
            // its columns are inspected, otherwise it is created.
            Cursor c = db.query("sqlite_master", null, "name LIKE ?", new String[]{dbTable.name}, null, null, null);
            if(c.moveToFirst()) {
                HashMap<String, String> cols = new HashMap<String, String>();
                Cursor t = db.rawQuery("PRAGMA table_info(" + dbTable.name + ")", null);
                if (t.moveToFirst()) {
                    do {
                        cols.put(t.getString(t.getColumnIndex("name")),t.getString(t.getColumnIndex("type")));
                    } while (t.moveToNext());
                }
                t.close();
                // Only expected columns are checked: extra columns in the stored table do not
                // force a rebuild, but a missing column or a differing type string does. The
                // comparison is exact and case-sensitive, which matches because tables are created
                // with these same lowercase types.
                for(DbColumn column : dbTable.columns) {
                    String type = cols.get(column.name);
                    if (type == null) {
                        Log.d("checkTable", "Столбца в таблице нет (Таблица: "+dbTable.name+", Столбец: "+column.name+")");
                        reCreate = true;
                        break;
                    }
                    if(!type.equals(column.type)) {
                        Log.d("checkTable", "Не совпал тип (Таблица: "+dbTable.name+", Столбец: "+column.name+", Тип: "+type+")");
                        reCreate = true;
                        break;
                    }
                }
            }
            else {
                Log.d("checkTable", "Таблицы нет (Таблица: "+dbTable.name+")");
                create = true;
            }
            c.close();
            // Dropping discards every row the table held; nothing is copied into the new table.
            if(reCreate) {
                Log.d("checkTable", "Удаляем "+dbTable.name);
                String query = "DROP TABLE " + dbTable.name;
                db.execSQL(query);
            }

            // Builds, for example, "create table favorit (ingredient integer);" from the column
            // list, appending each column's params when set.
            if(create || reCreate) {
                Log.d("checkTable", "Создаем "+dbTable.name);
                StringBuilder queryCreate = new StringBuilder();
                queryCreate.append("create table ").append(dbTable.name).append(" (");
                for (int i = 0; i < dbTable.columns.length; i++) {
                    if (i > 0) queryCreate.append(", ");
                    queryCreate.append(dbTable.columns[i].name).append(" ").append(dbTable.columns[i].type);
                    if (dbTable.columns[i].params != null)
                        queryCreate.append(" ").append(dbTable.columns[i].params);
                }
                queryCreate.append(");");
                db.execSQL(queryCreate.toString());

                if(dbTable.defQueries != null) {
                    for(String query : dbTable.defQueries)
                        db.execSQL(query);
                }
            }
        }
    }

    public synchronized SQLiteDatabase openDB(String tag) {
        // A live handle is reused and the count raised; otherwise a fresh writable database is
        // opened and the count restarts at 1.
        if(db != null && db.isOpen()) open++;
        else {
            Log.d("dbSetting", "База открылась ("+tag+")");
            db = getWritableDatabase();
            open = 1;
        }
        return db;
    }

    public synchronized void closeDB(String tag) {
        // Each openDB must be matched by exactly one closeDB; the handle is closed and cleared
        // only when the count returns to zero, so openDB, openDB, closeDB leaves it open at 1.
        open--;
        if(db != null && db.isOpen() && open == 0) {
            Log.d("dbSetting", "База закрылась ("+tag+")");
            db.close();
            db = null;
        }
    }

    public void addViewsIngrid(int ingridId) {
        SQLiteDatabase db = openDB("addViewsIngrid");
        // Read-then-write upsert: an existing row gets its count increased by one, otherwise a row
        // with count 1 is inserted.
        Cursor k = db.query("views", null, "ingredient = ?", new String[]{String.valueOf(ingridId)}, null, null, null);
        if(k.moveToFirst()) {
            int views = k.getInt(k.getColumnIndex("views"));
            ContentValues cv = new ContentValues();
            cv.put("views", views+1);
            db.update("views", cv, "ingredient = ?", new String[]{String.valueOf(ingridId)});
        }
        else {
            ContentValues cv = new ContentValues();
            cv.put("ingredient", ingridId);
            cv.put("views", 1);
            db.insert("views", null, cv);
        }
        k.close();
        closeDB("addViewsIngrid");
    }

    public int getViewsIngrid(int ingridId) {
        SQLiteDatabase db = openDB("getViewsIngrid");
        int views = 0;
        Cursor k = db.query("views", null, "ingredient = ?", new String[]{String.valueOf(ingridId)}, null, null, null);
        // An ingredient never viewed has no row and reports 0.
        if(k.moveToFirst()) views = k.getInt(k.getColumnIndex("views"));
        k.close();
        closeDB("getViewsIngrid");
        return views;
    }

    public void addLastOpen(int ingridId) {
        SQLiteDatabase db = openDB("addLastOpen");
        // Deleting the earlier row first keeps one row per ingredient, so reopening only moves it
        // to the top with a new timestamp.
        db.delete("lastopen", "ingredient = ?", new String[]{String.valueOf(ingridId)});
        ContentValues cv = new ContentValues();
        cv.put("ingredient", ingridId);
        cv.put("dateadd", System.currentTimeMillis());
        db.insert("lastopen", null, cv);
        closeDB("addLastOpen");
    }

    public Ingrid[] getLastOpen() {
        SQLiteDatabase db = openDB("getLastOpen");
        Ingrid ingrids[] = null;
        // Newest first, at most 5 rows; when the table is empty the method returns null rather
        // than an empty array.
        Cursor r = db.query("lastopen", null, null, null, null, null, "dateadd DESC", "5");
        if (r.moveToFirst()) {
            DbConvert dbConvert = DbConvert.getInstance(cnt);
            ingrids = new Ingrid[r.getCount()];
            // The loop advances the cursor together with the index, so slot i holds the i-th row
            // in date order.
            for(int i=0; i<r.getCount(); i++, r.moveToNext())
                ingrids[i] = dbConvert.getIngrid(r.getInt(r.getColumnIndex("ingredient")));
        }
        r.close();
        closeDB("getLastOpen");
        return ingrids;
    }

    public String getSetting(String params, String def) {
        SQLiteDatabase db = openDB("getSetting");
        String ret = def;
        Cursor k = db.query("setting", null, "options = ?", new String[]{params}, null, null, null);
        if (k.moveToFirst()) ret = k.getString(k.getColumnIndex("value"));
        k.close();
        closeDB("getSetting");
        // Whatever language is stored, "ru" is the only value returned for lang.
        if(params.equals("lang") && !ret.equals("ru")) ret = "ru";
        return ret;
    }

    public int getSetting(String params, int def) {
        int ret = def;
        // The default is passed as text so a missing row parses back to it; a value that is not a
        // whole number, such as "2.5", is logged and also yields def.
        try { ret = Integer.parseInt(getSetting(params, String.valueOf(def))); }
        catch (Exception ex) { ex.printStackTrace(); }
        return ret;
    }

    public void setSetting(String params, String value) {
        SQLiteDatabase db = openDB("setSetting");
        Cursor k = db.query("setting", null, "options = ?", new String[]{params}, null, null, null);
        // Updates the row for this key if present, otherwise inserts it, so each key written here
        // keeps a single row.
        if (k.moveToFirst()) {
            ContentValues cv = new ContentValues();
            cv.put("value", value);
            db.update("setting", cv, "options = ?", new String[]{params});
        }
        else {
            ContentValues cv = new ContentValues();
            cv.put("value", value);
            cv.put("options", params);
            db.insert("setting", null, cv);
        }
        k.close();
        closeDB("setSetting");
        // Reloading after the write refreshes every public preference field, including
        // countItemInLine, and reopens the database for the reads.
        loadSetting();
    }

    public boolean getVisible(int ingridId, int unitId) {
        SQLiteDatabase db = openDB("getVisible");
        boolean ret = true;
        Cursor k = db.query("visible", null, "ingredient = ? AND edenica = ?", new String[]{String.valueOf(ingridId), String.valueOf(unitId)}, null, null, null);
        if (k.moveToFirst()) {
            // Only a stored 1 counts as visible; with no row the unit stays visible by default.
            if (k.getInt(k.getColumnIndex("visible")) == 1) ret = true;
            else ret = false;
        }
        k.close();
        closeDB("getVisible");
        return ret;
    }

    public void setVisible(int ingridId, int unitId, boolean visibl) {
        SQLiteDatabase db = openDB("setVisible");
        Cursor k = db.query("visible", null, "ingredient = ? AND edenica = ?", new String[]{String.valueOf(ingridId), String.valueOf(unitId)}, null, null, null);
        if (k.moveToFirst()) {
            ContentValues cv = new ContentValues();
            cv.put("visible", visibl ? 1 : 0);
            db.update("visible", cv, "ingredient = ? AND edenica = ?", new String[]{String.valueOf(ingridId), String.valueOf(unitId)});
        }
        else {
            ContentValues cv = new ContentValues();
            cv.put("ingredient", ingridId);
            cv.put("edenica", unitId);
            cv.put("visible", (visibl)?1:0);
            db.insert("visible", null, cv);
        }
        k.close();
        closeDB("setVisible");
    }

    public int getSort(int ingridId, int unitId) {
        SQLiteDatabase db = openDB("getSort");
        // Units without a stored position report 1.
        int ret = 1;
        Cursor k = db.query("sort", null, "ingredient = ? AND edenica = ?", new String[]{String.valueOf(ingridId), String.valueOf(unitId)}, null, null, null);
        if (k.moveToFirst()) ret = k.getInt(k.getColumnIndex("nomer"));
        k.close();
        closeDB("getSort");
        return ret;
    }

    public void setSort(int ingridId, int unitId, int npp) {
        SQLiteDatabase db = openDB("setSort");
        Cursor k = db.query("sort", null, "ingredient = ? AND edenica = ?", new String[]{String.valueOf(ingridId), String.valueOf(unitId)}, null, null, null);
        if (k.moveToFirst()) {
            ContentValues cv = new ContentValues();
            cv.put("nomer", npp);
            db.update("sort", cv, "ingredient = ? AND edenica = ?", new String[]{String.valueOf(ingridId), String.valueOf(unitId)});
        }
        else {
            ContentValues cv = new ContentValues();
            cv.put("ingredient", ingridId);
            cv.put("edenica", unitId);
            cv.put("nomer", npp);
            db.insert("sort", null, cv);
        }
        k.close();
        closeDB("setSort");
    }

    public String getSokr(int unitId) {
        SQLiteDatabase db = openDB("getSokr");
        String ret = null;
        Cursor k = db.query("sokrash", null, "edenica = ?", new String[]{String.valueOf(unitId)}, null, null, null);
        if (k.moveToFirst()) {
            // Stored abbreviations are trimmed, and a blank one is reported as null so
            // updateSetting falls back to the unit's own abbreviation.
            ret = k.getString(k.getColumnIndex("sokr")).trim();
            if(ret.length() == 0) ret = null;
        }
        k.close();
        closeDB("getSokr");
        return ret;
    }

    public void setSokr(int unitId, String sokr) {
        SQLiteDatabase db = openDB("setSokr");
        if(sokr != null) sokr = sokr.trim();
        Cursor k = db.query("sokrash", null, "edenica = ?", new String[]{String.valueOf(unitId)}, null, null, null);
        if (k.moveToFirst()) {
            // A null or blank abbreviation removes the custom entry; with no row, any non-null
            // value is inserted, and a blank one then reads back as null through getSokr.
            if(sokr == null || sokr.length() == 0)
                db.delete("sokrash", "edenica = ?", new String[] {String.valueOf(unitId)});
            else {
                ContentValues cv = new ContentValues();
                cv.put("sokr", sokr);
                db.update("sokrash", cv, "edenica = ?", new String[]{String.valueOf(unitId)});
            }
        }
        else if (sokr != null) {
            ContentValues cv = new ContentValues();
            cv.put("edenica", unitId);
            cv.put("sokr", sokr);
            db.insert("sokrash", null, cv);
        }
        k.close();
        closeDB("setSokr");
    }

    public Ingrid[] getListFavs() {
        SQLiteDatabase db = openDB("getListFavs");
        Ingrid ingrids[] = null;
        // All favourites in table order; null when there are none.
        Cursor r = db.query("favorit", null, null, null, null, null, null);
        if (r.moveToFirst()) {
            DbConvert dbConvert = DbConvert.getInstance(cnt);
            ingrids = new Ingrid[r.getCount()];
            for(int i=0; i<r.getCount(); i++, r.moveToNext())
                ingrids[i] = dbConvert.getIngrid(r.getInt(r.getColumnIndex("ingredient")));
        }
        r.close();
        closeDB("getListFavs");
        return ingrids;
    }

    public boolean isFav(int ingridId) {
        SQLiteDatabase db = openDB("isFav");
        Cursor k = db.query("favorit", null, "ingredient = ?", new String[]{String.valueOf(ingridId)}, null, null, null);
        boolean isFav = k.moveToFirst();
        k.close();
        closeDB("isFav");
        return isFav;
    }

    public boolean setFav(int ingridId) {
        SQLiteDatabase db = openDB("setFav");
        // Toggles membership and returns the new state: true after adding, false after removing;
        // both branches set the application's refreshFav flag.
        boolean ret = false;
        // isFav opens the already-open connection again, raising the count to 2 and back to 1, so
        // the handle used below stays valid.
        if (isFav(ingridId)) {
            ((_Main)cnt.getApplicationContext()).refreshFav = true;
            db.delete("favorit", "ingredient = ?", new String[] {String.valueOf(ingridId)});
            ret = false;
        }
        else {
            ((_Main)cnt.getApplicationContext()).refreshFav = true;
            ContentValues cv = new ContentValues();
            cv.put("ingredient", ingridId);
            db.insert("favorit", null, cv);
            ret = true;
        }
        closeDB("setFav");
        return ret;
    }

    public SimpleLast[] getListSimples() {
        SQLiteDatabase db = openDB("getListSimples");
        ArrayList<SimpleLast> lasts = new ArrayList<SimpleLast>();
        // "0, 50" is offset 0 and count 50, so only the 50 newest entries are read; rows are then
        // filtered, so fewer may be returned.
        Cursor r = db.query("simple", null, null, null, null, null, "dateadd DESC", "0, 50");
        if (r.moveToFirst()) {
            DbConvert dbConvert = DbConvert.getInstance(cnt);
            for(int i=0; i<r.getCount(); i++, r.moveToNext()) {
                SimpleLast last = new SimpleLast();
                last.ingrid = dbConvert.getIngrid(r.getInt(r.getColumnIndex("ingredient")));
                // Rows whose ingredient DbConvert cannot resolve are skipped.
                if(last.ingrid != null) {
                    last.unit1 = dbConvert.getUnit(r.getInt(r.getColumnIndex("unit1")), last.ingrid.id);
                    last.unit2 = dbConvert.getUnit(r.getInt(r.getColumnIndex("unit2")), last.ingrid.id);
                    last.unit1.answerStr = r.getString(r.getColumnIndex("answer1"));
                    last.unit2.answerStr = r.getString(r.getColumnIndex("answer2"));
                    last.dateadd = r.getLong(r.getColumnIndex("dateadd"));
                    // An entry is kept only when both units are visible for that ingredient; if
                    // nothing survives, the method returns null.
                    if(last.unit1.visible && last.unit2.visible)
                        lasts.add(last);
                }
            }
        }
        r.close();
        closeDB("getListSimples");
        return (lasts.size() > 0) ? lasts.toArray(new SimpleLast[]{}) : null;
    }

    public void addSimple(Ingrid ingrid, Unit unit1, Unit unit2) {
        // Nothing is recorded without an ingredient, both units and a non-empty result text for
        // each.
        if( ingrid == null || unit1 == null || unit2 == null ||
                unit1.answerStr == null || unit2.answerStr == null ||
                unit1.answerStr.length() <= 0 || unit2.answerStr.length() <= 0) return;
        ContentValues cv = new ContentValues();
        cv.put("ingredient", ingrid.id);
        cv.put("unit1", unit1.id);
        cv.put("unit2", unit2.id);
        cv.put("answer1", unit1.answerStr);
        cv.put("answer2", unit2.answerStr);
        cv.put("dateadd", System.currentTimeMillis());
        SQLiteDatabase db = openDB("addSimple");
        // Looks up the newest entry for the same ingredient and unit pair to decide between
        // replacing and adding.
        Cursor k = db.query("simple", null, "ingredient = ? AND unit1 = ? AND unit2 = ?", new String[]{String.valueOf(ingrid.id), String.valueOf(unit1.id), String.valueOf(unit2.id)}, null, null, "dateadd DESC");
        if(k.moveToFirst()) {
            // Times are truncated to whole seconds before subtracting: with dateadd 100000 ms and
            // now 109900 ms, 109 - 100 = 9 is under 10, so the entry is updated in place with the
            // new answers and timestamp; at 110000 ms the difference is 10 and a new row is
            // inserted.
            long dateadd = k.getLong(k.getColumnIndex("dateadd"));
            // A repeat of the same conversion within 10 seconds replaces the last entry
            if(((System.currentTimeMillis() / 1000) - (dateadd / 1000)) < 10) {
                long id = k.getInt(k.getColumnIndex("id"));
                db.update("simple", cv, "id = ?", new String[]{String.valueOf(id)});
            }
            else db.insert("simple", null, cv);
        }
        else db.insert("simple", null, cv);
        k.close();
        closeDB("addSimple");
    }

    public void updateSettings(int ingridId, Unit[] units) {
        if(units != null) {
            // Opening once around the loop lets every getVisible, getSort and getSokr call reuse
            // one connection instead of opening and closing the file per unit.
            openDB("updateSettings");
            for (Unit unit : units) updateSetting(ingridId, unit);
            closeDB("updateSettings");
        }
    }

    public void updateSetting(int ingridId, Unit unit) {
        if(unit != null) {
            // An ingridId below 0 skips the per-ingredient visibility and order and fills only the
            // name and abbreviation.
            if(ingridId > -1) {
                unit.visible = getVisible(ingridId, unit.id);
                unit.npp = getSort(ingridId, unit.id);
            }
            unit.name = unit.getName();
            // A custom abbreviation from the sokrash table wins; otherwise the unit's own is used.
            unit.sokr = getSokr(unit.id);
            if (unit.sokr == null) unit.sokr = unit.getSokr();
        }
    }
}
