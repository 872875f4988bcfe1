/*
 * Backs the ContactFilter interface with the app's default SharedPreferences for string and
 * boolean values, and with files for documents and storage paths. Writes go through commit, so
 * each value is stored before the method returns. At construction it looks for a FAT mount point
 * in the output of the mount command; getStoragePath uses that only when external storage is not
 * mounted.
 */
package com.renmeno.android.lib.common;

import android.content.Context;
import android.os.Environment;
import android.support.v7.AppException;

import com.renmeno.clientAPI.Channel;
import com.renmeno.clientAPI.ContactFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PreferenceStore implements ContactFilter {
    private Context context;
    private android.content.SharedPreferences preferences;
    private String storagePath;
    
    public PreferenceStore(Context ctx) {
        context = ctx;
        preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        storagePath = findFatMount();
    }
    
    @Override
    public String getValue(String key) throws AppException {
        // A missing key gives null.
        return preferences.getString(key, null);
    }

    @Override
    public void putValue(String key, String value) throws AppException {
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public boolean getBoolean(String key, boolean defaultvalue) {
        return preferences.getBoolean(key, defaultvalue);
    }

    public boolean getFlag(String key) {
        return getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public final void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    public final boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public final Channel createDocument(String title, String data) throws AppException {
        // The title is appended as is to the files path, which already ends in a slash, e.g. title
        // report.xml gives the files dir plus /report.xml.
        String fn = getFilesPath() + title;
        Md5Util doc = new Md5Util();
        doc.open(fn, data);
        return doc;
    }

    @Override
    public final String getFilesPath() {
        // getDir creates the directory if it does not exist; mode 0 keeps it private to the app.
        return context.getDir("files", 0).getAbsolutePath() + "/";
    }

    @Override
    public final String getExternalPath(String filename) {
        return getStoragePath() + filename;
    }

    @Override
    public final String getStorageDir() {
        return getStoragePath();
    }

    /**
     * Order of choice: the mounted external storage directory, then the FAT mount found at
     * construction, then the data directory; each result ends with a slash.
     */
    public final String getStoragePath() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getPath() + "/" :
            storagePath != null ? storagePath :
            Environment.getDataDirectory() + "/";
    }

    private static String findFatMount() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process p = runtime.exec("mount");
            InputStream is = p.getInputStream();
            InputStreamReader f = new InputStreamReader(is);
            BufferedReader b = new BufferedReader(f);
            String line;
            while ((line = b.readLine()) != null) {
                // Lines that contain secure or asec are skipped even if they also contain fat.
                if (line.contains("secure") ||
                    line.contains("asec")) continue;
                if (line.contains("fat")) {
                    // The mount point is the second space-separated field, e.g.
                    // /dev/block/vold/179:1 /mnt/sdcard vfat rw gives /mnt/sdcard/, which is
                    // returned if that directory exists; the first such line wins.
                    String fields[] = line.split(" ");
                    if (fields != null && fields.length > 1) {
                        String path = fields[1] + "/";
                        File directory = new File(path);
                        if (directory.exists() &&
                            directory.isDirectory()) return path;
                    }
                }
            }
        } catch (Exception x) {}
        return null;
    }
}
