/*
 * Writes a zip archive with ZipOutputStream, passing the source's own name to ZipUtil.add as the
 * entry name. try-with-resources closes the output stream even when adding fails.
 */
package com.example.datiba.utils;

import com.chinamobile.ots.util.common.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders.
 */
public class RarUtils {

	/** Zips a file, or a folder with what it holds, into zipPath; a missing source throws first. */
	public static void zipFolder(String srcFileOrDir, String zipPath) throws IOException {
		File src = new File(srcFileOrDir);
		if (!src.exists()) {
			throw new FileNotFoundException(srcFileOrDir);
		}
		// An existing file at zipPath is overwritten, and the folder that holds it must already
		// exist.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
			ZipUtil.add(out, src, src.getName());
		}
	}
}
