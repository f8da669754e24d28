/*
 * Copies the database file bundled in assets to the app's database path and then opens it through
 * SQLiteOpenHelper. createDatabase must run before openDatabase, because the tables exist only in
 * the copied file and the empty onCreate builds none. The version is fixed at 1, so onUpgrade has
 * nothing to migrate.
 */
package com.example.lham.alyasin2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Opens the database bundled under assets, copied once to the app's database path. */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "alyasin.db";
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    public void createDatabase() throws IOException {
        File file = context.getDatabasePath(DATABASE_NAME);
        // An existing file is kept even if the asset differs, so edits made to the copy survive
        // later launches.
        if (file.exists()) return;
        try (InputStream input = context.getAssets().open(DATABASE_NAME);
             OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            // Copies in chunks of up to 8192 bytes until read stops returning a positive count,
            // which it does at the end of the stream.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        }
    }

    public void openDatabase() {
        getWritableDatabase();
    }

    // The tables come with the bundled copy.
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
