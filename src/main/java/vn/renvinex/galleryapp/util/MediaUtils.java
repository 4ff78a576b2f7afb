/*
 * Shares files through the system chooser. Each path becomes a content URI by looking up the row
 * whose DATA column equals the absolute path in the matching MediaStore collection, with a
 * FileProvider URI as the fallback when no row matches. The MIME type comes from the file
 * extension, then from the URI, and several files get a common type worked out. If no app can
 * handle the chooser, a toast is shown instead of a crash.
 */
package vn.renvinex.galleryapp.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import vn.renvinex.galleryapp.R;

public class MediaUtils {

    /**
     * Matched as suffixes of the lower-cased path, so "IMG.JPG" counts as an image.
     */
    private static final String[] photoExt = new String[] {".jpg", ".png", ".jpeg", ".bmp",
            ".webp", ".heic", ".heif"};

    private static final String[] videoExt = new String[] {".mp4", ".mkv", ".webm", ".avi",
            ".3gp", ".mov", ".m4v", ".3gpp"};

    /**
     * Used for single shares. When the path's extension is unknown, the retry tries the URI path's
     * extension and then the content resolver's own type.
     */
    private static String getUriMimeType(Context context, String path, Uri uri) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                getFilenameExtension(path));

        if (mimeType == null || mimeType.length() == 0) {
            // Retry using the uri itself.
            mimeType = getMimeTypeFromUri(context, uri);
        }
        Log.e("TAG", "getUriMimeType: " + mimeType );
        return mimeType;
    }

    private static String getMimeTypeFromUri(Context context, Uri uri) {
        String path = uri.getPath() != null ? uri.getPath() : "";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                getFilenameExtension(path));

        if (mimeType == null || mimeType.length() == 0) {
            try {
                mimeType = context.getContentResolver().getType(uri);
            } catch (IllegalStateException e) {
                Log.e("TAG", "getMimeTypeFromUri: " + e);
            }
        }
        Log.e("TAG", "getMimeTypeFromUri: " + mimeType );
        return mimeType;
    }


    /**
     * Takes everything after the last dot. With no dot, lastIndexOf gives -1, so the whole string
     * is returned, which usually maps to no MIME type.
     */
    private static String getFilenameExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    private static Uri getFinalUriFromPath(Context context, String path) {
        Uri uri = Uri.parse(path);
        String externalPath;
        if (uri.toString().startsWith("/")) {
            externalPath = uri.toString();
        } else {
            externalPath = uri.getPath();
        }
        return getFilePublicUri(context, new File(externalPath));
    }

    private static Uri getFilePublicUri(Context context, File file) {
        Uri outputUri;
        // Media files are looked up in their own collection and everything else in the general
        // Files collection; a null result from either goes to FileProvider.
        if (isMediaFile(file.getAbsolutePath())) {
            outputUri = getMediaContentUri(context, file.getAbsolutePath());
        } else {
            outputUri = getMediaContent(context, file.getAbsolutePath(),
                    MediaStore.Files.getContentUri("external"));
        }

        if (outputUri == null) {
            outputUri = FileProvider.getUriForFile(context,
                    "com.schabe.iphoto.provider", file);
        }
        return outputUri;
    }

    private static boolean isMediaFile(String path) {
        return isImage(path) || isVideo(path) || isGif(path);
    }

    private static boolean isImage(String path) {
        for (String ext : photoExt) {
            if (path.toLowerCase().endsWith(ext))
                return true;
        }
        return false;
    }

    private static boolean isVideo(String path) {
        for (String ext : videoExt) {
            if (path.toLowerCase().endsWith(ext))
                return true;
        }
        return false;
    }

    private static boolean isGif(String path) {
        return path.toLowerCase().endsWith("gif");
    }

    /**
     * GIFs fall through to the Files collection because neither extension list contains them.
     */
    private static Uri getMediaContentUri(Context context, String path) {
        Uri base;
        if (isImage(path)) {
            base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if(isVideo(path)) {
            base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            base = MediaStore.Files.getContentUri("external");
        }
        return getMediaContent(context, path, base);
    }

    /**
     * Returns the first matching row's id appended to the base URI, or null when there is no
     * match, no cursor, or the query throws. Try-with-resources closes the cursor on every path.
     */
    private static Uri getMediaContent(Context context, String path, Uri base) {
        try (
                Cursor cursor = context.getContentResolver().query(base,
                        new String[] {MediaStore.Files.FileColumns._ID},
                        MediaStore.Images.Media.DATA + "= ?",
                        new String[] {path}, null)
        ) {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                return Uri.withAppendedPath(base, "" + id);
            }
            return null;
        } catch (Exception e) {
            Log.e("TAG", "getMediaContent: " + e);
        }
        return null;
    }

    public static void sharePathIntent(Context context, String path) {
        Uri finalUri = getFinalUriFromPath(context, path);
        Log.e("TAG", "sharePathIntent: " + finalUri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, finalUri);
        shareIntent.setType(getUriMimeType(context, path, finalUri));
        // The read grant lets the receiving app open content and FileProvider URIs it could not
        // otherwise access.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(shareIntent,
                    context.getString(R.string.share_via)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, context.getString(R.string.no_app_available), Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * A single path takes the ACTION_SEND route; more paths go out together with
     * ACTION_SEND_MULTIPLE.
     */
    public static void sharePathsIntent(Context context, List<String> paths) {
        if (paths.size() == 1) {
            sharePathIntent(context, paths.get(0));
            return;
        }
        List<String> finalPaths = new ArrayList<>();
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (String path : paths) {
            Uri finalUri = getFinalUriFromPath(context, path);
            finalPaths.add(finalUri.getPath());
            imageUris.add(finalUri);
            Log.e("TAG", "sharePathsIntent: " + finalUri);
        }
        String mimeType = getMimeType(finalPaths);
        if (mimeType.isEmpty() || mimeType.equals("*/*")) {
            mimeType = getMimeType(paths);
        }
        Log.e("TAG", "sharePathsIntent: " + mimeType);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType(mimeType);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        try {
            context.startActivity(Intent.createChooser(shareIntent,
                    context.getString(R.string.share_via)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, context.getString(R.string.no_app_available), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private static String getMimeType(List<String> paths) {
        HashSet<String> types = new HashSet<>(paths.size());
        HashSet<String> subTypes = new HashSet<>(paths.size());
        for (String path : paths) {
            String extension = getFilenameExtension(path).toLowerCase();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type == null) {
                type = "";
            }
            List<String> split = Arrays.asList(type.split("/"));
            if (split.size() == 2) {
                types.add(split.get(0));
                subTypes.add(split.get(1));
            } else {
                return "*/*";
            }
        }
        if (subTypes.size() == 1) {
            return types.iterator().next() + "/" + subTypes.iterator().next();
        }
        if (types.size() == 1) {
            return types.iterator().next() + "/*";
        }
        return "*/*";
    }

}
