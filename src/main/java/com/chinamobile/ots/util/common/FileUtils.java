/*
 * Reads, writes, copies and deletes files with java.io and java.nio. Errors are printed or
 * swallowed and reported as "", false or null. The WriteFile methods create the target folder
 * themselves, and delFile and delAllFile call each other so that folders are emptied before they
 * are deleted.
 */
package com.chinamobile.ots.util.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Files as the library reads and writes them. Failures are printed, not thrown.
 */
public class FileUtils {

    /** The whole file as text in the charset (UTF-8 when null or ""); "" when it can't be read. */
    public static String ReadFile(String path, String charset) {
        try {
            // An unknown charset name throws IllegalArgumentException, which is caught together
            // with read errors. Both give "", which can't be told apart from an empty file.
            Charset cs = charset == null || charset.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(charset);
            return new String(Files.readAllBytes(new File(path).toPath()), cs);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    /** Writes (or appends) the text as UTF-8 to dir/name, making dir. */
    public static boolean WriteFile(String dir, String name, String content, boolean append) {
        new File(dir).mkdirs();
        // With append false, an existing file is truncated first.
        try (OutputStream out = new FileOutputStream(new File(dir, name), append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies the stream to dir/name, making dir; the file, or null on error. */
    public static File WriteFile(String dir, String name, InputStream in) {
        new File(dir).mkdirs();
        File file = new File(dir, name);
        // The stream is read to its end but not closed here; the caller owns it. On error, null is
        // returned and the partly written file stays on disk.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Deletes what the folder holds and keeps the folder; a missing folder is fine. */
    public static void delAllFile(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Each entry goes through delFile, which empties subfolders first, so the whole
                // tree is removed bottom-up. Delete results are not checked.
                delFile(file.getAbsolutePath());
            }
        }
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void delFile(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            // A folder is emptied first because File.delete fails on a folder that still holds
            // anything.
            delAllFile(path);
        }
        file.delete();
    }

    /** Copies src to dst, making dst's folder. */
    public static void copyFile(String src, String dst) {
        try {
            File target = new File(dst);
            target.getParentFile().mkdirs();
            Files.copy(new File(src).toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isExists(String path) {
        return new File(path).exists();
    }

    /** The stream's whole text in the charset (UTF-8 when null or ""). */
    public static String readFromInputStream(InputStream in, String charset) throws IOException {
        Charset cs = charset == null || charset.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(charset);
        // Reads to the end of the stream and leaves the stream open for the caller to close.
        return new String(in.readAllBytes(), cs);
    }
}
