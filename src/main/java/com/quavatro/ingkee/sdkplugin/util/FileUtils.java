/*
 * File helpers for the plugin folder: locating the app's storage folder, hashing files for md5
 * checks, unpacking zips, reading whole files and deleting trees. getSdkDir depends on
 * InKeApplication.appContext being set. getFileMd5 and readBytes report failure through their
 * return value, unzip through an exception, and the delete methods report nothing.
 */
package com.quavatro.ingkee.sdkplugin.util;

import android.content.Context;

import com.quavatro.ingkee.sdkplugin.InKeApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * The app's folder on external storage (internal storage when there is none), under which the
     * plugin folder lies.
     */
    public static String getSdkDir() {
        Context context = InKeApplication.appContext;
        // Returns null when external storage is not available, hence the fallback to internal
        // storage.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The file name in dir, making dir if it is missing.
     */
    public static File getFile(String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // The result of mkdirs is not checked, so the returned File may lie in a folder that
            // could not be made.
            folder.mkdirs();
        }
        return new File(folder, name);
    }

    /**
     * @return the md5 of the file in hex, or null when it cannot be read
     */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks, so large files are never held whole in memory.
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte gives two lowercase hex digits, for example 0x0a gives "0a", so a
                // digest is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.error(TAG, "getFileMd5 err:" + e.getMessage());
            return null;
        }
    }

    /**
     * Unpacks the zip into outDir.
     *
     * @return true when every entry was written
     * @throws IOException when the file is no zip or an entry cannot be written
     */
    public static boolean unzip(String zipPath, String outDir) throws IOException {
        File out = new File(outDir);
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Each entry is placed at its own name, resolved under outDir.
                File target = new File(out, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // The parent is made even without a directory entry, since zips may list files
                // before their folders or omit folders.
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(target)) {
                    copy(in, os);
                }
            }
        }
        // Reached only when every entry was written; any failure leaves by an exception.
        return true;
    }

    /**
     * @return the whole file, or an empty array when it cannot be read
     */
    public static byte[] readBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(in, bos);
            return bos.toByteArray();
        } catch (IOException e) {
            Logger.error(TAG, "readBytes err:" + e.getMessage());
            // An empty array means either an unreadable file or an empty one; callers cannot tell
            // the two apart.
            return new byte[0];
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(String path) {
        // A null or empty path does nothing.
        if (path != null && path.length() > 0) {
            deleteFile(new File(path));
        }
    }

    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are removed first because a folder must be empty to delete; listFiles gives
        // null for a plain file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Copies until end of stream and closes neither stream; callers own both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
    }
}
