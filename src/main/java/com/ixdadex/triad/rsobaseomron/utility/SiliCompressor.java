package com.ixdadex.triad.rsobaseomron.utility;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import id.zelory.compressor.Compressor;

/**
 * Makes a smaller JPEG copy of a picture before it is uploaded, with the same limits the
 * screens use with Compressor on newer Android versions (at most 700x480, quality 75).
 */
public class SiliCompressor {

    private Context context;

    private SiliCompressor(Context context) {
        this.context = context;
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor(context);
    }

    /**
     * Writes the compressed copy of the image at imagePath into the app's cache folder and
     * returns its path. With deleteSourceImage the original file is deleted once the copy exists.
     * A file that cannot be read throws, and the caller keeps its old path.
     */
    public String compress(String imagePath, boolean deleteSourceImage) throws IOException {
        File sourceFile = new File(imagePath);
        File compressedFile = new Compressor(context)
                .setMaxWidth(700)
                .setMaxHeight(480)
                .setQuality(75)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(new File(context.getCacheDir(), "images").getAbsolutePath())
                .compressToFile(sourceFile, "IMG_" + System.currentTimeMillis() + ".jpg");
        if (deleteSourceImage) {
            sourceFile.delete();
        }
        return compressedFile.getAbsolutePath();
    }
}
