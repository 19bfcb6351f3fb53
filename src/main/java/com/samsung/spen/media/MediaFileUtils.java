/*
 * Loads, sizes, rotates, saves, copies and deletes image and audio files for the canvas code.
 * decodeSampledBitmap runs the main loading path: getImageBounds reads only the image header,
 * getExifRotation reads the stored orientation, computeSampleRatio picks a downsampling factor
 * against the requested size, and rotateBitmap turns the decoded result upright. All methods are
 * static and keep no shared state, so they can be called in any order. Failures are reported
 * through false, 0 or null returns and log output rather than thrown exceptions.
 */
package com.samsung.spen.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.samsung.samm.lib.engine.util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Media file utility
 */
public class MediaFileUtils {

    /**
     * Compute sample ratio to load a bitmap with reqWidth and reqHeight
     * 
     * @param imgWidth
     * @param imgHeight
     * @param reqWidth
     * @param requestHeight
     * @return sample ratio for BitmapFactory.Options.inSampleSize
     */
    public static int computeSampleRatio(int imgWidth, int imgHeight, int reqWidth, int requestHeight) {
        // The ratio is a whole number that is never below 1, so it can be given straight to
        // BitmapFactory.Options.inSampleSize.
        int sampleRatio = 1;

        // If the image already fits inside the request, it is decoded at full size.
        if (imgWidth <= reqWidth && imgHeight <= requestHeight) {
            return sampleRatio;
        }

        // A ratio stays 0 when its side already fits, so the side that overflows always wins the
        // comparison below.
        int ratioW = 0;
        int ratioH = 0;

        if (imgWidth > reqWidth) {
            // The cast truncates, so 1500 against 1000 gives 1 and the image is not shrunk along
            // that side.
            ratioW = (int)((float)imgWidth / (float)reqWidth);
        }

        if (imgHeight > requestHeight) {
            ratioH = (int)((float)imgHeight / (float)requestHeight);
        }

        // The larger ratio is taken so that both sides come down near the request: 4000x3000
        // against 1000x1000 gives ratioW 4 and ratioH 3, so 4 is returned and the decode is about
        // 1000x750.
        if (ratioW >= ratioH) {
            sampleRatio = ratioW;
        } else {
            sampleRatio = ratioH;
        }

        return sampleRatio;
    }

    /**
     * @param strPath an audio pathName
     * @return an audio format code taken from the file extension; 0 if the path is invalid or the format is unsupported
     */
    public static int getAudioFormat(String strPath) {
        int audioFmt = 0;

        if (!isAudioPathValid(strPath)) {
            Log.e("SAMMUtils", "Invalid Audio File Path");
            return audioFmt;
        }

        // The extension is the text after the last dot, and matching ignores case, so "MP3" and
        // "mp3" give the same code.
        String extension = strPath.substring(strPath.lastIndexOf(".") + 1);

        if (extension.compareToIgnoreCase("3gp") == 0) {
            audioFmt = 3;
        } else if (extension.compareToIgnoreCase("mp3") == 0) {
            audioFmt = 2;

        } else if (extension.compareToIgnoreCase("wav") == 0) {
            audioFmt = 4;

        } else if (extension.compareToIgnoreCase("amr") == 0) {
            audioFmt = 5;

        } else if (extension.compareToIgnoreCase("wma") == 0) {
            audioFmt = 6;

        } else if (extension.compareToIgnoreCase("m4a") == 0) {
            audioFmt = 7;

        } else if (extension.compareToIgnoreCase("aac") == 0) {
            audioFmt = 8;

        } else if (extension.compareToIgnoreCase("ogg") == 0) {
            audioFmt = 9;

        } else if (extension.compareToIgnoreCase("mid") == 0) {
            audioFmt = 10;

        } else if (extension.compareToIgnoreCase("3ga") == 0) {
            audioFmt = 11;

        } else {
            Log.e("SAMMUtils", "Unsupported audio file format");
        }

        return audioFmt;
    }

    /**
     * @param strFilePath
     * @param bitmap
     * @return True if Save Success
     */
    public static boolean saveBitmapToPng(String strFilePath, Bitmap bitmap) {
        if (strFilePath == null || bitmap == null) {
            return false;
        }

        File f = new File(strFilePath);

        // delete file if already exist.
        if (f.exists()) {
            if (!f.delete()) {
                return false;
            }
        }

        boolean result = false;
        try {
            result = f.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        boolean bitmapResult = false;
        boolean closeResult = false;
        OutputStream os = null;
        try {
            os = new FileOutputStream(f);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmapResult = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                    closeResult = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The save counts as done only when the file was created, the bitmap was compressed and
        // the stream was flushed and closed.
        if (!result || !bitmapResult || !closeResult) {
            return false;
        }

        return true;
    }

    private static boolean isAudioPathValid(String strPath) {
        if (strPath == null) {
            return false;
        }

        // Null is handled here because PathUtils is given only non-null paths.
        return PathUtils.isValidAudioPath(strPath);
    }

    /**
     * Load a bitmap from file located with strFilePath that has proportional size of reqWidth and requestHeight
     * 
     * @param strFilePath File path of file to load
     * @param reqWidth Requested bitmap width
     * @param requestHeight Requested bitmap height
     * @return loaded bitmap. Return null if there is a problem to decode a bitmap. Please check if file specified by strFilePath exist
     *         on disk
     */
    public static Bitmap decodeSampledBitmap(String strFilePath, int reqWidth, int requestHeight, boolean bRotate) {
        BitmapFactory.Options options = getImageBounds(strFilePath);
        if (options == null) {
            return null;
        }

        int rotation = 0;
        if (bRotate) {
            rotation = getExifRotation(strFilePath);
        }

        int sampleRatio = 1;
        // At 90 or 270 degrees the image will be shown on its side, so width and height are
        // swapped before the ratio is computed: a stored 3000x4000 image with a 1000x800 request
        // is measured as 4000x3000, which gives a ratio of 4.
        if (rotation == 90 || rotation == 270) {
            sampleRatio = computeSampleRatio(options.outHeight, options.outWidth, reqWidth, requestHeight);
        } else {
            sampleRatio = computeSampleRatio(options.outWidth, options.outHeight, reqWidth, requestHeight);
        }

        // The same Options object from the bounds pass is reused, so inJustDecodeBounds must be
        // switched off here or no pixels would be decoded.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleRatio;
        options.inDither = false;
        // ARGB_8888 keeps full colour and alpha for the decoded bitmap.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        Bitmap result = BitmapFactory.decodeFile(strFilePath, options);

        if (bRotate) {
            return rotateBitmap(result, rotation);
        } else {
            return result;
        }
    }

    public static Bitmap decodeBitmapFile(String strFilePath, BitmapFactory.Options opts, boolean bRotate) {
        if (!bRotate) {
            return BitmapFactory.decodeFile(strFilePath, opts);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(strFilePath, opts);
            // The orientation is read from the file after decoding, and rotateBitmap returns a
            // failed (null) decode unchanged.
            return rotateBitmap(bitmap, MediaFileUtils.getExifRotation(strFilePath));
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        // A null bitmap or a zero angle is returned as is, without allocating a copy.
        if (rotation == 0 || bitmap == null) {
            return bitmap;
        }

        Matrix m = new Matrix();
        // Rotating about the centre, together with filtering in createBitmap, gives a new bitmap
        // sized to the turned content.
        m.setRotate(rotation, (float)bitmap.getWidth() / 2.f, (float)bitmap.getHeight() / 2.f);
        try {
            Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            // When a new bitmap is made, the input is recycled, so callers must use only the
            // returned bitmap afterwards.
            if (!bitmap.equals(bmp2)) {
                bitmap.recycle();
                bitmap = bmp2;
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        return bitmap;
    }

    public static boolean copyFile(String filePath, String outPath, boolean enableSubDirectory) {
        if (filePath == null) {
            return false;
        }
        if (outPath == null) {
            return false;
        }
        File inFile = new File(filePath);

        // The parent folder is taken from the text before the last "/", so outPath must contain a
        // slash.
        String outPathParent = outPath.substring(0, outPath.lastIndexOf("/"));
        File outFile = new File(outPathParent);

        // A missing parent folder is created only when enableSubDirectory is true; otherwise the
        // copy is refused.
        if (outFile.exists() == false) {
            if (enableSubDirectory == false) {
                return false;
            }
            if (outFile.mkdirs() == false) {
                Log.e("SAMMUtils", "FileCopy Error : Can't make outpath directory");
                return false;
            }
        }

        // The source is checked only after the target folder is prepared, so a missing source can
        // still leave new empty folders behind.
        if (inFile.exists() == false || inFile.canRead() == false) {
            return false;
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(filePath).getChannel();
            outChannel = new FileOutputStream(outPath).getChannel();
            if (inChannel != null && outChannel != null) {
                // The whole source, from byte 0 to its current size, is passed in one transferTo
                // call.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("SAMMUtils", "FileCopy Error : " + e.toString());
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("SAMMUtils", "FileCopy Error : " + e.toString());
            return false;
        } finally {
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // True means no exception happened during opening or copying; closing errors are only
        // printed.
        return true;
    }

    /**
     * Compute bounds(width/height) of an image
     * 
     * @param strPath Path of image file to compute its bounds
     * @return Bounds of image
     */
    public static BitmapFactory.Options getImageBounds(String strPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so outWidth, outHeight and outMimeType are filled in without
        // allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strPath, options);

        return options;
    }

    /**
     * Compute rotation value of image
     * 
     * @param strPath Path of image file
     * @return Rotation of image
     */
    public static int getExifRotation(String strPath) {
        int rotation = 0;

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(strPath);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file is treated as unrotated.
            return rotation;
        }
        // A missing orientation tag reads as -1, which falls to the default branch and yields 0.
        int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

        switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            // Any other orientation value, including flipped or mirrored ones, gives 0, so only
            // pure rotations are undone.
            default:
                break;
        }

        return rotation;
    }

    /**
     * Check if the file is an image file.
     * 
     * @param path image file path
     * @return If a file is an image file, return true; otherwise false.
     */
    public static boolean isImageFile(String path) {
        if (path == null) {
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file counts as an image when BitmapFactory can read its header and report a MIME type.
        return options.outMimeType != null;
    }

    public static void deleteFile(String strPath) {
        if (strPath != null) {
            File file = new File(strPath);

            // Only regular files are deleted; folders and missing paths are left alone, and a
            // failed delete is only logged.
            if (file.isFile() && (!file.delete()))
                Log.e("SAMMUtils", "Delete File Error");
        }
    }

}
