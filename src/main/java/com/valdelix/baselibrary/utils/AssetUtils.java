/*
 * Reads a packaged asset as UTF-8 text and returns it as a single string.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class AssetUtils {
    public static String readAsset(Context context, String assetName) {
        StringBuilder buf = new StringBuilder();
        AssetManager assetMgr = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(assetMgr.open(assetName), StandardCharsets.UTF_8));
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine strips line breaks and they are not added back, so a multi-line asset
                // comes back joined into one line.
                buf.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buf.toString();
    }
}
