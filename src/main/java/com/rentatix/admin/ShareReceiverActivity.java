/*
 * Receives content URIs shared through SEND, SEND_MULTIPLE or clip data, copies them into a local
 * directory off the main thread, and passes a JSON description of the files to IntakeRegistry
 * before starting the next screen and finishing. onCreate collects the URIs and queues one task on
 * a single-thread executor. resolveSharedFile builds one JSON entry per URI with a sanitized name
 * and either a "path" or an "issue", using copyUriToFile, needsJpegConversion and compressToJpeg.
 * onFilesResolved and onResume route the finished array to finishWithShare. The cancelled flag,
 * cancellationSignal, resumed and pendingShare tie the background work to the activity lifecycle.
 */
package com.rentatix.admin;

import unnamed.Closeables;
import unnamed.CollectionUtils;
import unnamed.ErrorResult;
import unnamed.Files;
import unnamed.HeaderListener;
import unnamed.Initializer;
import unnamed.IntakeItem;
import unnamed.IntakeRegistry;
import unnamed.IntakeType;
import unnamed.Lazy;
import unnamed.ListUtils;
import unnamed.Lists;
import unnamed.MapUtils;
import unnamed.Pair;
import unnamed.ResultReply;
import unnamed.StringFormats;
import unnamed.Strings;
import unnamed.Text;
import unnamed.TimeoutTask;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShareReceiverActivity extends Activity {

    /**
     * MIME types that are kept as they are; any other image/ type is converted to JPEG by
     * needsJpegConversion.
     */
    public static final Set<String> IMAGE_MIME_TYPES = ListUtils.toSet(new String[]{
        "image/jpeg", "image/jpg", "image/png", "image/gif", "image/webp"
    });
    /**
     * Extensions kept as they are when the MIME type is unusable or not an image type.
     */
    public static final Set<String> IMAGE_EXTENSIONS = ListUtils.toSet(new String[]{
        "jpg", "jpeg", "png", "gif", "webp"
    });
    /**
     * The five directly kept extensions come first, then the six that need conversion; the
     * LinkedHashSet keeps that order.
     */
    public static final LinkedHashSet<String> SUPPORTED_IMAGE_EXTENSIONS;

    static {
        Collection<String> otherExtensions = ListUtils.toSet(new String[]{"heic", "heif", "bmp", "tif", "tiff", "svg"});
        // mapCapacity is given the combined count of 11 so the set is sized for all entries.
        LinkedHashSet<String> extensions = new LinkedHashSet<>(MapUtils.mapCapacity(IMAGE_EXTENSIONS.size() + otherExtensions.size()));
        extensions.addAll(IMAGE_EXTENSIONS);
        extensions.addAll(otherExtensions);
        SUPPORTED_IMAGE_EXTENSIONS = extensions;
    }

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CancellationSignal cancellationSignal = new CancellationSignal();
    /**
     * Its value is cast to a Set and checked against a URI's authority in resolveSharedFile;
     * matching authorities are reported as unreadable.
     */
    public final Lazy blockedHosts = new Lazy(new Initializer(5, this));
    public final TimeoutTask timeoutRunnable = new TimeoutTask(6, this);
    /**
     * Volatile because the copy loop on the executor thread polls it while onDestroy sets it on
     * the main thread.
     */
    public volatile boolean cancelled;
    public boolean resumed;
    /**
     * Holds the output directory (first) and the JSON array (second) when results arrive while the
     * activity is not resumed.
     */
    public Pair pendingShare;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY: a relaunch from recents carries no fresh share
        int launchedFromHistory = getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
        List uris = Lists.EMPTY;
        if (launchedFromHistory == 0) {
            Intent intent = getIntent();
            Object collected;
            try {
                ArrayList<Uri> shared = new ArrayList<>();
                String action = intent.getAction();
                // For SEND_MULTIPLE, entries that are not Uri instances are skipped.
                if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    ArrayList streamExtras = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (streamExtras != null) {
                        ArrayList<Uri> streamUris = new ArrayList<>();
                        int size = streamExtras.size();
                        int index = 0;
                        while (index < size) {
                            Object item = streamExtras.get(index);
                            index++;
                            if (item instanceof Uri) {
                                streamUris.add((Uri) item);
                            }
                        }
                        shared.addAll(streamUris);
                    }
                } else if (Intent.ACTION_SEND.equals(action)) {
                    Parcelable streamExtra = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    Uri uri = streamExtra instanceof Uri ? (Uri) streamExtra : null;
                    if (uri != null) {
                        shared.add(uri);
                    }
                }
                // Clip data is read only when the stream extras produced nothing.
                if (shared.isEmpty()) {
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        int itemCount = clipData.getItemCount();
                        for (int i = 0; i < itemCount; i++) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            if (uri != null) {
                                shared.add(uri);
                            }
                        }
                    }
                }
                // drop duplicates, keep the order and at most 20 entries
                collected = CollectionUtils.take(CollectionUtils.toList(new LinkedHashSet<>(shared)), 20);
            } catch (Throwable th) {
                // Any failure while reading the intent leaves uris empty, so the activity finishes
                // without a share.
                collected = new ErrorResult(th);
            }
            if (!(collected instanceof ErrorResult)) {
                uris = (List) collected;
            }
        }
        // Empty covers a relaunch from history, an unknown action and a failed read;
        // finishWithShare(null) still starts the next screen with a null id.
        if (uris.isEmpty()) {
            finishWithShare(null);
            return;
        }
        // FLAG_KEEP_SCREEN_ON while the files are copied
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The timeout task is posted 300 ms after start; onFilesResolved and onDestroy remove it.
        this.mainHandler.postDelayed(this.timeoutRunnable, 300L);
        ResultReply task = new ResultReply(16, this, uris);
        this.executor.execute(task);
        // shutdown stops further submissions but lets the one queued task run to completion.
        this.executor.shutdown();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Read by onFilesResolved to decide whether results can be delivered now or must wait.
        this.resumed = true;
        Pair pending = this.pendingShare;
        if (pending != null) {
            JSONArray files = (JSONArray) pending.second;
            // Cleared before finishing so a later resume or onDestroy does not deliver it again or
            // delete the handed-off directory.
            this.pendingShare = null;
            finishWithShare(files);
        }
    }

    @Override
    public final void onPause() {
        this.resumed = false;
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        this.cancelled = true;
        // Aborts a pending openAssetFileDescriptor call; the copy loop checks the cancelled flag
        // set just above.
        this.cancellationSignal.cancel();
        this.mainHandler.removeCallbacks(this.timeoutRunnable);
        Pair pending = this.pendingShare;
        if (pending != null) {
            File dir = (File) pending.first;
            if (dir != null) {
                // Files that were never delivered are removed together with their directory.
                Files.deleteRecursively(dir);
            }
        }
        this.pendingShare = null;
        super.onDestroy();
    }

    public static void onFilesResolved(ShareReceiverActivity activity, File dir, JSONArray files) {
        activity.mainHandler.removeCallbacks(activity.timeoutRunnable);
        // If the activity is going away, the copies are deleted because nothing will take them.
        if (activity.cancelled || activity.isFinishing() || activity.isDestroyed()) {
            Files.deleteRecursively(dir);
        } else if (!activity.resumed) {
            // Not in the foreground: the result is parked and delivered by onResume.
            activity.pendingShare = new Pair(dir, files);
        } else {
            // The directory is kept here, since the JSON entries refer to its files by path.
            activity.finishWithShare(files);
        }
    }

    /**
     * Returns true once the stream ends, false when more than 25 MiB was read; either way the file
     * may hold partial data and the caller deletes it on false. A cancelled read throws
     * IOException.
     */
    public final boolean copyUriToFile(Uri uri, File file) throws IOException {
        AssetFileDescriptor descriptor = getContentResolver().openAssetFileDescriptor(uri, "r", this.cancellationSignal);
        if (descriptor == null) {
            throw new IOException("no descriptor");
        }
        FileInputStream input = descriptor.createInputStream();
        boolean complete;
        try {
            FileOutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[65536];
                long total = 0L;
                while (true) {
                    // Checked before every read so a destroyed activity stops the copy within one
                    // 64 KiB buffer.
                    if (this.cancelled) {
                        throw new IOException("cancelled");
                    }
                    int read = input.read(buffer);
                    if (read < 0) {
                        complete = true;
                        break;
                    }
                    total += read;
                    // 25 MiB limit per file
                    if (total > 26214400L) {
                        complete = false;
                        break;
                    }
                    output.write(buffer, 0, read);
                }
            } catch (Throwable th) {
                Closeables.closeFinally(output, th);
                throw th;
            }
            output.close();
        } catch (Throwable th) {
            Closeables.closeFinally(input, th);
            throw th;
        }
        input.close();
        return complete;
    }

    /**
     * Decides conversion from the MIME type when it is a usable image/ type, otherwise from the
     * file extension. Examples: "image/heic" gives true; null with "a.png" gives false; null with
     * "a.tiff" gives true; "application/pdf" with "a.pdf" gives false.
     */
    public static boolean needsJpegConversion(String mimeType, String fileName) {
        String extension = Text.substringAfterLast(fileName, '.', "").toLowerCase(Locale.ROOT);
        String normalizedType = normalizeMimeType(mimeType);
        boolean isImageType = normalizedType != null && Strings.startsWith(normalizedType, "image/");
        return (isImageType || SUPPORTED_IMAGE_EXTENSIONS.contains(extension))
            && (isImageType ? !IMAGE_MIME_TYPES.contains(normalizedType) : !IMAGE_EXTENSIONS.contains(extension));
    }

    public static String normalizeMimeType(String mimeType) {
        if (mimeType != null && mimeType.length() > 0 && !mimeType.equals("application/octet-stream") && !mimeType.endsWith("/*")) {
            return mimeType;
        }
        return null;
    }

    /**
     * Decodes the source, writes it as a JPEG at quality 90 into dir, and returns the new file, or
     * null when decoding, conversion or compression fails.
     */
    public static File compressToJpeg(File source, File dir) {
        File result = null;
        Bitmap bitmap = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(source), new HeaderListener());
            } else {
                BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                int sampleSize = 1;
                boundsOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(source.getPath(), boundsOptions);
                // halve until the longer side fits into 4096 pixels
                while (Math.max(boundsOptions.outWidth, boundsOptions.outHeight) / sampleSize > 4096) {
                    sampleSize *= 2;
                }
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeFile(source.getPath(), decodeOptions);
            }
        } catch (Throwable th) {
        }
        if (bitmap == null) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig();
        Bitmap converted;
        // Any config other than ARGB_8888 or RGB_565 is copied to ARGB_8888 before compression; a
        // failed copy returns null after recycling the original.
        if (config != Bitmap.Config.ARGB_8888 && bitmap.getConfig() != Bitmap.Config.RGB_565) {
            converted = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        } else {
            converted = bitmap;
        }
        if (converted == null) {
            bitmap.recycle();
            return null;
        }
        String name = source.getName();
        int dotIndex = name.lastIndexOf(".", Text.lastIndex(name));
        if (dotIndex != -1) {
            name = name.substring(0, dotIndex);
        }
        // "photo.heic" becomes "photo.jpg", and uniqueFile adds a counter if that name is already
        // taken.
        File target = uniqueFile(dir, name.concat(".jpg"));
        try {
            try {
                FileOutputStream stream = new FileOutputStream(target);
                boolean compressed;
                try {
                    compressed = converted.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                } catch (Throwable th) {
                    Closeables.closeFinally(stream, th);
                    throw th;
                }
                stream.close();
                if (compressed) {
                    result = target;
                } else {
                    // A failed compress or a stream error leaves no partial JPEG behind.
                    target.delete();
                }
            } catch (Exception e) {
                target.delete();
            }
        } finally {
            // Both bitmaps are recycled whatever the outcome; the copy is recycled separately only
            // when one was made.
            if (converted != bitmap) {
                converted.recycle();
            }
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Appends " (n)" before the last extension, starting at 2, and always builds it from the
     * original name. "photo.jpg" becomes "photo (2).jpg", then "photo (3).jpg", never "photo (2)
     * (3).jpg"; "notes" becomes "notes (2)".
     */
    public static File uniqueFile(File dir, String name) {
        File candidate = new File(dir, name);
        int counter = 2;
        while (candidate.exists()) {
            int dotIndex = Text.lastIndexOf(name, '.');
            String baseName = dotIndex == -1 ? name : name.substring(0, dotIndex);
            String extension = Text.substringAfterLast(name, '.', "");
            candidate = new File(dir, extension.length() == 0 ? baseName + " (" + counter + ")" : baseName + " (" + counter + ")." + extension);
            counter++;
        }
        return candidate;
    }

    /**
     * Always sets "name", plus either "path" for a usable local copy or "issue" set to unreadable,
     * tooLarge or unsupported. index is zero-based and only feeds the "shared_" fallback name.
     */
    public final JSONObject resolveSharedFile(Uri uri, int index, File dir) throws JSONException {
        JSONObject result = new JSONObject();
        boolean readable;
        String authority;
        if (Strings.equal(uri.getScheme(), ContentResolver.SCHEME_CONTENT) && (authority = uri.getAuthority()) != null) {
            // The part after the last '@' is compared, so "user@host" is checked as "host".
            readable = !((Set) this.blockedHosts.getValue()).contains(Text.substringAfterLast(authority, '@', authority));
        } else {
            readable = false;
        }
        if (!readable) {
            // No content is touched for non-content schemes or refused authorities.
            return result.put("name", "shared_" + (index + 1)).put("issue", "unreadable");
        }
        Object typeResult;
        try {
            typeResult = getContentResolver().getType(uri);
        } catch (Throwable th) {
            typeResult = new ErrorResult(th);
        }
        String providerType = (String) (typeResult instanceof ErrorResult ? null : typeResult);
        String lowerProviderType = providerType != null ? providerType.toLowerCase(Locale.ROOT) : null;
        String mimeType = normalizeMimeType(lowerProviderType);
        // The provider's type wins. Next comes the intent's type, and last the lowercased provider
        // type even if it is empty or a wildcard.
        if (mimeType == null) {
            String intentType = getIntent().getType();
            mimeType = normalizeMimeType(intentType != null ? intentType.toLowerCase(Locale.ROOT) : null);
            if (mimeType == null) {
                mimeType = lowerProviderType;
            }
        }
        Object queryResult;
        try {
            Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
            if (cursor == null) {
                queryResult = new Pair(null, null);
            } else {
                try {
                    if (!cursor.moveToFirst()) {
                        queryResult = new Pair(null, null);
                    } else {
                        int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeColumn = cursor.getColumnIndex(OpenableColumns.SIZE);
                        String displayName = nameColumn >= 0 && !cursor.isNull(nameColumn) ? cursor.getString(nameColumn) : null;
                        Long size = sizeColumn >= 0 && !cursor.isNull(sizeColumn) ? cursor.getLong(sizeColumn) : null;
                        queryResult = new Pair(displayName, size);
                    }
                } catch (Throwable th) {
                    Closeables.closeFinally(cursor, th);
                    throw th;
                }
                cursor.close();
            }
        } catch (Throwable th) {
            queryResult = new ErrorResult(th);
        }
        // A missing cursor, an empty cursor or a query failure all leave name and size null.
        Pair nameAndSize = (Pair) (queryResult instanceof ErrorResult ? new Pair(null, null) : queryResult);
        String displayName = (String) nameAndSize.first;
        Long size = (Long) nameAndSize.second;
        if (displayName == null) {
            displayName = uri.getLastPathSegment();
        }
        if (displayName == null) {
            displayName = "";
        }
        String baseName = Text.substringAfterLast(displayName, '/', displayName);
        // Replaces backslash, slash, colon, *, ?, double quote, <, >, | and control characters
        // with '_'; "a:b?.png" becomes "a_b_.png".
        Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");
        String sanitized = pattern.matcher(baseName).replaceAll("_");
        String trimmed = Text.trim(sanitized).toString();
        // no leading dots, so the result is never a hidden file
        int start = 0;
        while (start < trimmed.length() && trimmed.charAt(start) == '.') {
            start++;
        }
        String cleanName = trimmed.substring(start);
        String declaredType = normalizeMimeType(mimeType);
        int dotIndex = Text.lastIndexOf(cleanName, '.');
        // dotIndex > 0 means a name with no dot has no extension; leading dots were already
        // removed.
        String extension = dotIndex > 0 ? cleanName.substring(dotIndex + 1).toLowerCase(Locale.ROOT) : "";
        String extensionOrNull = extension.length() > 0 ? extension : null;
        String typeFromExtension = extensionOrNull != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOrNull) : null;
        String extensionFromType;
        if (declaredType != null) {
            // "image/jpg" maps straight to "jpg" instead of going through MimeTypeMap.
            extensionFromType = declaredType.equals("image/jpg") ? "jpg" : MimeTypeMap.getSingleton().getExtensionFromMimeType(declaredType);
        } else {
            extensionFromType = null;
        }
        // With no usable declared type, any extension MimeTypeMap knows counts as matching.
        // Otherwise the types are compared with image/jpg folded into image/jpeg, or the extension
        // is compared with the one derived from the type.
        boolean extensionMatchesType = false;
        if (typeFromExtension != null) {
            if (declaredType == null) {
                extensionMatchesType = true;
            } else {
                String canonicalExtensionType = typeFromExtension.equalsIgnoreCase("image/jpg") ? "image/jpeg" : typeFromExtension.toLowerCase(Locale.ROOT);
                String canonicalDeclaredType = declaredType.equalsIgnoreCase("image/jpg") ? "image/jpeg" : declaredType.toLowerCase(Locale.ROOT);
                extensionMatchesType = canonicalExtensionType.equals(canonicalDeclaredType) || extension.equals(extensionFromType);
            }
        }
        Pair nameParts;
        if (extensionMatchesType) {
            nameParts = new Pair(cleanName.substring(0, dotIndex), extension);
        } else if (extensionFromType != null) {
            nameParts = new Pair(cleanName, extensionFromType);
        } else if (extension.length() > 0) {
            nameParts = new Pair(cleanName.substring(0, dotIndex), extension);
        } else {
            nameParts = new Pair(cleanName, "");
        }
        String stem = Text.trim((String) nameParts.first).toString();
        String extensionPart = (String) nameParts.second;
        // keep the base name within 150 bytes of UTF-8
        int end = 0;
        int byteCount = 0;
        int codePoint;
        // Counts UTF-8 bytes per code point and stops before the one that would pass 150, so
        // surrogate pairs are never split. Example: 100 'é' at 2 bytes each keeps 75 characters.
        for (; end < stem.length(); end += Character.charCount(codePoint)) {
            codePoint = stem.codePointAt(end);
            byteCount += codePoint < 128 ? 1 : codePoint < 2048 ? 2 : codePoint < 65536 ? 3 : 4;
            if (byteCount > 150) {
                break;
            }
        }
        String fileName = stem.substring(0, end);
        boolean hasVisibleChar = false;
        int position = 0;
        while (true) {
            if (position >= fileName.length()) {
                break;
            }
            char c = fileName.charAt(position);
            // A stem of only dots and spaces, or an empty one, counts as blank and is replaced
            // below.
            if (!(c == '.' || Character.isWhitespace(c) || Character.isSpaceChar(c))) {
                hasVisibleChar = true;
                break;
            }
            position++;
        }
        if (!hasVisibleChar) {
            fileName = null;
        }
        if (fileName == null) {
            // The fallback uses index + 1, so the first URI is numbered 1.
            fileName = StringFormats.format("shared_", index + 1);
        }
        if (extensionPart.length() != 0) {
            fileName = fileName + "." + Text.take(extensionPart, 10);
        }
        result.put("name", fileName);
        // The provider's declared size is checked before copying; copyUriToFile enforces the same
        // limit because the size may be missing or wrong.
        if (size != null && size > 26214400L) {
            return result.put("issue", "tooLarge");
        }
        File outputFile = null;
        try {
            dir.mkdirs();
            File copiedFile = uniqueFile(dir, fileName);
            boolean convert;
            try {
                // Exceeding the limit while copying also reports tooLarge, and the partial copy is
                // deleted.
                if (!copyUriToFile(uri, copiedFile)) {
                    copiedFile.delete();
                    return result.put("issue", "tooLarge");
                }
                convert = needsJpegConversion(mimeType, fileName);
                if (convert) {
                    outputFile = compressToJpeg(copiedFile, dir);
                    // The original copy is deleted whether or not conversion succeeds; a failed
                    // conversion reports unsupported.
                    copiedFile.delete();
                    if (outputFile == null) {
                        return result.put("issue", "unsupported");
                    }
                }
            } catch (Throwable th) {
                // Points outputFile at the partial copy so the outer handler deletes it.
                outputFile = copiedFile;
                throw th;
            }
            if (convert) {
                // After conversion the entry takes the JPEG's name, which may carry a counter from
                // uniqueFile.
                result.put("name", outputFile.getName());
            } else {
                outputFile = copiedFile;
            }
            result.put("path", outputFile.getAbsolutePath());
            return result;
        } catch (Throwable th) {
            if (outputFile != null) {
                outputFile.delete();
            }
            // Any exception, including a cancelled copy, reports unreadable rather than failing
            // the whole share.
            result.put("issue", "unreadable");
            return result;
        }
    }

    /**
     * Called both when nothing was shared (null) and with the resolved entries.
     */
    public final void finishWithShare(JSONArray files) {
        String shareId;
        // clears FLAG_KEEP_SCREEN_ON
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // An empty or null list stores no entry, and the started intent then carries a null id.
        // The id is a random UUID key into IntakeRegistry.pending.
        if (files != null && files.length() > 0) {
            String json = files.toString();
            UUID uuid = UUID.randomUUID();
            shareId = uuid.toString();
            IntakeRegistry.pending.put(shareId, new IntakeItem(IntakeType.SHARE, json));
        } else {
            shareId = null;
        }
        // RESULT_OK is set before finishing.
        setResult(RESULT_OK);
        // The id is passed to IntakeRegistry.createIntent and the started activity is what uses
        // it.
        startActivity(IntakeRegistry.createIntent(this, shareId));
        finish();
    }
}
