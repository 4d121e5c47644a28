/*
 * Stores favorite skins in one SQLite table, one row per skin id, and mirrors the favorite ids in
 * the shared App.favoriteIds map, where this class only ever puts null values, so just the keys
 * matter. cacheAllIds fills the map from the table; addFavorite and removeFavorite change the map
 * and the table together; updateFavorite rewrites a row without touching the map. Each method
 * opens the writable database and closes it before returning, so no connection is held between
 * calls.
 */
package com.tormedor.girlsskins.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormedor.girlsskins.App;
import com.tormedor.girlsskins.model.Skin;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDatabase extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "Favorite";
    private static final String DATABASE_NAME = "AddtoFav";
    private static final int DATABASE_VERSION = 1;

    // columns
    private static final String KEY_ID = "id";
    private static final String KEY_VIDEO_AD = "videoAd";
    private static final String KEY_MODEL_NAME = "model";
    private static final String KEY_VIEWS = "views";
    private static final String KEY_UPLOADS = "uploads";
    private static final String KEY_FAVORITE = "favorite";
    private static final String KEY_MODEL_PATH = "imgModel";
    private static final String KEY_PREVIEW_URL = "imgPreview";

    public FavoriteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: getFavorites and findById read SELECT * results by position 0 to
        // 7, so reordering or inserting a column shifts every field. Because id is INTEGER PRIMARY
        // KEY, a numeric string id such as "42" is stored as the integer 42 and read back with
        // getString as "42".
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID
                + " INTEGER PRIMARY KEY," + KEY_VIDEO_AD + "  INTEGER," + KEY_MODEL_NAME + " TEXT,"
                + KEY_VIEWS + " TEXT," + KEY_UPLOADS + " TEXT," + KEY_FAVORITE + " TEXT,"
                + KEY_MODEL_PATH + " TEXT," + KEY_PREVIEW_URL + " TEXT" + ")";
        db.execSQL(CREATE_TABLE);
    }

    // upgrading db
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored favorite and recreates an empty table;
        // App.favoriteIds is not cleared here.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    // get all favorites
    public List<Skin> getFavorites() {
        List<Skin> skinList = new ArrayList<>();
        // With integer ids, ORDER BY id DESC lists the highest first, for example 42 before 7; an
        // empty table gives an empty list.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY id DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Skin skin = new Skin();
                skin.setSkinId(cursor.getString(0));
                skin.setVideoAdFlag(cursor.getInt(1));
                skin.setModelName(cursor.getString(2));
                skin.setViews(cursor.getString(3));
                skin.setUploads(cursor.getString(4));
                skin.setFavorite(cursor.getString(5));
                skin.setModelPath(cursor.getString(6));
                skin.setPreviewUrl(cursor.getString(7));
                skinList.add(skin);
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        return skinList;
    }

    // find favorite
    public List<Skin> findById(String id) {
        // Because id is the primary key, the list holds at most one skin; an empty list means the
        // skin is not stored.
        List<Skin> skinList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE id=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                Skin skin = new Skin();
                skin.setSkinId(cursor.getString(0));
                skin.setVideoAdFlag(cursor.getInt(1));
                skin.setModelName(cursor.getString(2));
                skin.setViews(cursor.getString(3));
                skin.setUploads(cursor.getString(4));
                skin.setFavorite(cursor.getString(5));
                skin.setModelPath(cursor.getString(6));
                skin.setPreviewUrl(cursor.getString(7));
                skinList.add(skin);
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        return skinList;
    }

    // add to favorite
    public void addFavorite(Skin skin) {
        // The map is updated before the insert, whatever its outcome; SQLiteDatabase.insert
        // returns -1 instead of throwing when the id already exists, so adding a duplicate leaves
        // the existing row unchanged.
        App.favoriteIds.put(skin.getSkinId(), null);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, skin.getSkinId());
        values.put(KEY_VIDEO_AD, skin.getVideoAdFlag());
        values.put(KEY_MODEL_NAME, skin.getModelName());
        values.put(KEY_VIEWS, skin.getViews());
        values.put(KEY_UPLOADS, skin.getUploads());
        values.put(KEY_FAVORITE, skin.getFavorite());
        values.put(KEY_MODEL_PATH, skin.getModelPath());
        values.put(KEY_PREVIEW_URL, skin.getPreviewUrl());
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    // load the ids of all stored favorites into the in-memory map
    public void cacheAllIds() {
        // Reads every row only to collect column 0; ids already in the map are put again with
        // null, so a second call leaves the map the same.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY id DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                App.favoriteIds.put(cursor.getString(0), null);
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
    }

    // remove favorite
    public void removeFavorite(Skin skin) {
        // A skin that is not stored deletes no rows, but its id is still removed from the map.
        App.favoriteIds.remove(skin.getSkinId());
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, KEY_ID + " = ?", new String[]{String.valueOf(skin.getSkinId())});
        db.close();
    }

    // update table
    public void updateFavorite(Skin skin) {
        // updating row
        SQLiteDatabase db = this.getWritableDatabase();
        // The row is matched by id, so putting KEY_ID writes back the same value; when no row has
        // this id, nothing changes and no row is added.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, skin.getSkinId());
        values.put(KEY_VIDEO_AD, skin.getVideoAdFlag());
        values.put(KEY_MODEL_NAME, skin.getModelName());
        values.put(KEY_VIEWS, skin.getViews());
        values.put(KEY_UPLOADS, skin.getUploads());
        values.put(KEY_FAVORITE, skin.getFavorite());
        values.put(KEY_MODEL_PATH, skin.getModelPath());
        values.put(KEY_PREVIEW_URL, skin.getPreviewUrl());
        db.update(TABLE_NAME, values, KEY_ID + " = ?", new String[]{skin.getSkinId()});
        db.close();
    }
}
