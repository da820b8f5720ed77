/*
 * Packs files and folders into .zip archives with java.util.zip and unpacks them again. doZipFile
 * and doZipFolder open the output archive and hand each file to add. add walks folders depth-first
 * and writes one entry per regular file, named by slash-separated path segments, so empty folders
 * leave no entry. Both zip methods make destDir first and overwrite an existing archive of the
 * same name. unZip streams entries back out under a canonical destination root.
 */
package com.chinamobile.ots.util.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders and unzips archives.
 */
public class ZipUtil {

    /**
     * Unzips into destDir, making it. A missing zip, and entries that would land outside destDir,
     * are passed over; false when nothing could be read.
     */
    public static boolean unZip(String zipPath, String destDir) {
        // A missing path, or a directory, returns false before anything is created.
        File zip = new File(zipPath);
        if (!zip.isFile()) {
            return false;
        }
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // The canonical form resolves ".." and symbolic links, so the check below compares
            // real locations.
            File root = new File(destDir).getCanonicalFile();
            root.mkdirs();
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                // An entry named "../x" resolves outside root and is skipped; Path.startsWith
                // compares whole segments, so "/out2/a" does not count as under "/out".
                if (!target.toPath().startsWith(root.toPath())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parents are made for every file, because an archive need not list a folder
                    // entry before the files in it.
                    target.getParentFile().mkdirs();
                    // Files.copy reads the ZipInputStream only to the end of the current entry;
                    // REPLACE_EXISTING overwrites a file already there.
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // True means the archive was read to its end; skipped entries do not make it false.
            return true;
        } catch (IOException e) {
            // A read or write error, including a corrupt archive, returns false and leaves the
            // files written so far in place.
            e.printStackTrace();
            return false;
        }
    }

    /** Zips one file into destDir/<its name>.zip and returns the zip's path; null on failure. */
    public static String doZipFile(String srcFilePath, String destDir) {
        File src = new File(srcFilePath);
        // The archive is named after the source plus .zip: "log.txt" becomes destDir/log.txt.zip.
        File zip = new File(destDir, src.getName() + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A folder passed here is zipped too, with its files stored under "name/...", because
            // add recurses.
            add(out, src, src.getName());
            return zip.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Null on failure, which callers must check before using the path.
            return null;
        }
    }

    /**
     * Zips a folder into destDir/<folder name>.zip and returns the zip's path: its files at the
     * zip's root, or below the folder's name when withFolder.
     */
    public static String doZipFolder(String srcFolder, String destDir, boolean withFolder) throws IOException {
        File folder = new File(srcFolder);
        File zip = new File(destDir, folder.getName() + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            File[] files = folder.listFiles();
            // With withFolder, a.txt in folder logs is stored as "logs/a.txt", otherwise as
            // "a.txt"; a missing folder lists null and gives an empty archive, and errors
            // propagate as IOException.
            for (int i = 0; files != null && i < files.length; i++) {
                add(out, files[i], (withFolder ? folder.getName() + "/" : "") + files[i].getName());
            }
        }
        return zip.getAbsolutePath();
    }

    /** Adds a file, or a folder with what it holds, under name. */
    public static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                // Entry names always use "/" as the separator, whatever the platform's separator
                // is.
                add(out, files[i], name + "/" + files[i].getName());
            }
            return;
        }
        // An entry must be opened before its data is written and closed after, so ZipOutputStream
        // records that entry's sizes and CRC.
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            in.transferTo(out);
        }
        out.closeEntry();
    }
}
