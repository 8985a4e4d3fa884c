/*
 * Reads the zip's entries in order and writes each under the destination folder, creating folders
 * as needed. It stops at the first entry whose resolved path lies outside that folder, or at the
 * first read or write error, and returns false; files already written stay on disk.
 */
package com.telraria.magicbox.common.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into a folder, keeping the folder structure of the entries.
 */
public class UnZipper {

    private final String zipFilePath;
    private final String destinationPath;

    /**
     * @param destinationPath target folder; a trailing "/" is optional
     */
    public UnZipper(String zipFilePath, String destinationPath) {
        this.zipFilePath = zipFilePath;
        this.destinationPath = destinationPath;
    }

    /**
     * Returns false when the zip cannot be read or a file cannot be written.
     */
    public boolean unzip() {
        File destination = new File(destinationPath);
        destination.mkdirs();
        // One buffer is reused for every entry.
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)))) {
            // The trailing separator keeps a sibling folder from passing the prefix check:
            // "/data/out2/a" does not start with "/data/out/".
            String destinationRoot = destination.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destination, entry.getName());
                if (!target.getCanonicalPath().startsWith(destinationRoot)) {
                    throw new IOException("entry outside destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // The entry's folders may come later in the zip or not at all, so the parent is
                // created here.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // ZipInputStream reports -1 at the end of the current entry, so copy writes
                    // just this entry and leaves the zip open for the next one.
                    copy(zip, out, buffer);
                }
            }
            return true;
        } catch (IOException e) {
            AppLogs.e("UnZipper", "cannot unzip " + zipFilePath + ": " + e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
