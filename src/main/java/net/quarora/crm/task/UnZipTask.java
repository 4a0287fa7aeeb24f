/*
 * Unpacks a zip stream into a folder, either in the background from a file path given to execute
 * or at once from an app asset through unZipFromAsset. Both routes open a stream, pass it to the
 * shared unZip, and close it whether or not unpacking failed. unZip creates the folder, rejects
 * entries that resolve outside it, makes directories and parent folders, and copies each file
 * entry through an 8 KB buffer. An IOException ends the background run with false, and
 * onPostExecute turns that into a doUnZipFailed call on the UI thread.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder: execute(zipPath, targetDir). The result is true when every
 * entry was written; on false doUnZipFailed is called.
 */
public abstract class UnZipTask extends AsyncTask<String, Integer, Boolean> {

    protected Context context;

    public UnZipTask(Context context) {
        this.context = context;
    }

    /**
     * 解压失败
     */
    public abstract void doUnZipFailed();

    @Override
    protected Boolean doInBackground(String... params) {
        String zipPath = params[0];
        String targetDir = params[1];
        try {
            InputStream in = new FileInputStream(zipPath);
            try {
                // Background runs always write over existing files.
                unZip(in, targetDir, true);
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result == null || !result) {
            doUnZipFailed();
        }
    }

    /**
     * Unpacks a zip from the app's assets into targetDir.
     *
     * @param isReWrite whether files already in targetDir are written over; when false they stay
     */
    public static void unZipFromAsset(Context context, String assetName, String targetDir, boolean isReWrite)
            throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            unZip(in, targetDir, isReWrite);
        } finally {
            in.close();
        }
    }

    private static void unZip(InputStream in, String targetDir, boolean isReWrite) throws IOException {
        File dir = new File(targetDir);
        // An existing folder is reused, and only a failed creation throws.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + targetDir);
        }
        // The separator is appended so that a sibling folder sharing the prefix fails the check
        // below; with root /data/x/, the path /data/xy/a is rejected.
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File file = new File(dir, entry.getName());
            // an entry may not point outside the target folder ("../")
            if (!file.getCanonicalPath().startsWith(root)) {
                throw new IOException("zip entry outside the target folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                if (!file.exists() && !file.mkdirs()) {
                    throw new IOException("cannot create " + file);
                }
                continue;
            }
            // With isReWrite false, an existing file is skipped and its data left unread, and
            // getNextEntry moves past it.
            if (file.exists() && !isReWrite) {
                continue;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                int n;
                // ZipInputStream.read stops at the end of the current entry, so each file gets
                // only its own bytes.
                while ((n = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        }
    }
}
