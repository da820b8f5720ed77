/*
 * Copies one asset packaged in the APK to a file path.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies the app's assets to files.
 */
public class AssertUtils {

    /** Copies assets/assetName to targetPath, making its folder and replacing what is there. */
    public static void copyDateFromAssetToPhone(Context context, String assetName, String targetPath) throws IOException {
        File target = new File(targetPath);
        // The result of mkdirs is not checked. If the folder can't be made, Files.copy throws
        // IOException.
        target.getParentFile().mkdirs();
        // A missing asset also throws IOException, from open. An existing target file is
        // overwritten.
        try (InputStream in = context.getAssets().open(assetName)) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
