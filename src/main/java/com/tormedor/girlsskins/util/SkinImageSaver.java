/*
 * Downloads a skin image and saves it as a PNG, either in a public folder of the app or as
 * custom.png in one of two game data folders, chosen by mode. For the game folders it also edits
 * options.txt so the game's skin type entries name Custom or CustomSlim. The outcome goes to the
 * ResultCallback given at construction: 0 after the file is written, 1 when writing throws an
 * IOException, 2 when the download fails. All file work runs inside the response listener of the
 * request added to the app's shared queue.
 */
package com.tormedor.girlsskins.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import com.tormedor.girlsskins.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public class SkinImageSaver {

    public interface ResultCallback {
        void onResult(int result);
    }

    /**
     * Must be non-null, because notifyResult calls it without a check.
     */
    private ResultCallback callback;

    public SkinImageSaver(ResultCallback callback) {
        this.callback = callback;
    }

    private void notifyResult(int result) {
        callback.onResult(result);
    }

    // switches the skin type entries of the game's options file to the given type
    private void updateSkinOptions(File directory, String optionsFile, String keyWord) {
        // When the file is missing, nothing is read, contentEdited stays false and no file is
        // created.
        File file = new File(directory + "/" + optionsFile);
        FileInputStream fin;
        boolean contentEdited = false;
        String contentOfFile = null;
        try {
            if (file.exists()) {
                fin = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(fin);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                while (true) {
                    contentOfFile = reader.readLine();
                    if (contentOfFile != null) {
                        // Everything from the last underscore is the skin type; with keyWord
                        // CustomSlim, a line ending in _Custom becomes _CustomSlim. String.replace
                        // swaps every occurrence of that suffix in the line. The prefix itself
                        // contains an underscore, so lastIndexOf never returns -1 here.
                        if (contentOfFile.startsWith("game_skintypefull")) {
                            String skintypeString = contentOfFile.substring(contentOfFile.lastIndexOf("_"));
                            if (!skintypeString.equals("_" + keyWord)){
                                contentOfFile = contentOfFile.replace(skintypeString, "_" + keyWord);
                                contentEdited = true;
                            }
                        }
                        else if (contentOfFile.startsWith("game_lastcustomskinnew")) {
                            // Only entries that already name a Custom type are changed, keeping
                            // whichever separator they use, _ or .; the contains checks make sure
                            // that separator exists before substring runs.
                            if (contentOfFile.contains("_Custom")) {
                                String skintypeString = contentOfFile.substring(contentOfFile.lastIndexOf("_"));
                                if (!skintypeString.equals("_" + keyWord)) {
                                    contentOfFile = contentOfFile.replace(skintypeString, "_" + keyWord);
                                    contentEdited = true;
                                }
                            }
                            else if (contentOfFile.contains(".Custom")) {
                                String skintypeString = contentOfFile.substring(contentOfFile.lastIndexOf("."));
                                if (!skintypeString.equals("." + keyWord)) {
                                    contentOfFile = contentOfFile.replace(skintypeString, "." + keyWord);
                                    contentEdited = true;
                                }
                            }
                        }
                        // Each line is rejoined with the platform separator, so the file's
                        // original line endings are not kept.
                        stringBuilder.append(contentOfFile + System.getProperty("line.separator"));
                    }
                    else break;
                }
                fin.close();
                // contentOfFile is reused to carry the whole rebuilt text to rewriteFile.
                contentOfFile = stringBuilder.toString();
                reader.close();
            }
        } catch (IOException e) {
        }
        // The file is written back only when some line actually changed, so an options file that
        // already names the wanted type is left untouched.
        if (contentEdited) {
            rewriteFile(contentOfFile, file);
        }
    }

    /**
     * Opening the PrintWriter truncates the file to empty; the text is then appended through a
     * second stream, followed by one extra line separator.
     */
    private void rewriteFile(String contentOfFile, File destinationFile) {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(destinationFile);
            writer.print("");
            writer.close();
            FileOutputStream fos = new FileOutputStream(destinationFile, true);
            fos.write((contentOfFile + System.getProperty("line.separator")).getBytes());
            fos.close();
        } catch (IOException e) {}
    }

    /**
     * Each directory helper creates its folder on first use and returns it even if mkdirs fails,
     * so a later write may throw an IOException that is reported as result 1.
     */
    private static File getSkinsDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "GirlsSkins");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getMinecraftDir() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/games/com.mojang", "minecraftpe");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getMinecraftTrialDir() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/games/com.mojang.trial", "minecraftpe");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Mode 2 targets the main game folder and 3 the trial folder; 1 and any other value save to
     * the app folder as skinId.png. slim selects CustomSlim instead of Custom for the options
     * file.
     */
    public void fetchAndSaveSkin(final Context context, final String skinUrl, final String skinId,
                                 final int mode, final boolean slim) {

        // Width and height of 0 tell Volley not to scale the bitmap, so it is saved at its
        // downloaded size; the quality of 100 is ignored because PNG is lossless.
        ImageRequest request = new ImageRequest(skinUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                OutputStream output;
                try {
                    String skinType = "Custom";
                    if (slim) {
                        skinType = "CustomSlim";
                    }
                    String filePath = "";
                    switch (mode) {
                        case 1:
                        default:
                            filePath = getSkinsDir() + "/" + skinId + ".png";
                            break;
                        case 2:
                            filePath = getMinecraftDir() + "/custom.png";
                            // options.txt is edited before the image is written, so it already
                            // names the new type even if the write below fails.
                            updateSkinOptions(getMinecraftDir(), "options.txt", skinType);
                            break;
                        case 3:
                            filePath = getMinecraftTrialDir() + "/custom.png";
                            updateSkinOptions(getMinecraftTrialDir(), "options.txt", skinType);
                            break;
                    }
                    File fileToSave = new File(filePath);
                    output = new FileOutputStream(fileToSave);
                    response.compress(Bitmap.CompressFormat.PNG, 100, output);
                    output.flush();
                    output.close();
                    // Success is reported before the media scan is requested.
                    notifyResult(0);
                    // Only the app folder is scanned, so the saved skin appears in galleries;
                    // files in the game folders are not announced.
                    if (mode == 1) {
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(Uri.fromFile(fileToSave));
                        context.sendBroadcast(scanIntent);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyResult(1);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed download reports 2 and writes nothing, including options.txt.
                        notifyResult(2);
                    }
                });
        // Each call goes through the app's one request queue.
        App.getRequestQueue(context).add(request);
    }
}
