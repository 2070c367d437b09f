/*
 * Robolectric tests of ShareReceiverActivity, which copies files other apps share by content URI
 * into app storage and hands them to MainActivity for Dart to take. A local ContentProvider under
 * AUTH acts as the sending app: serve stores file, type, display name and size under a key, and
 * the activity reads them back through getType, query and openFile, while opened records every URI
 * actually opened. Most tests call resolveSharedFile directly into dir and inspect the JSON it
 * returns, either a name and a path or a name and an issue. The first test runs the whole path
 * from a SEND_MULTIPLE intent to takeShares.
 */
package com.rentatix.admin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import unnamed.EngineMessenger;

@RunWith(RobolectricTestRunner.class)
public class ShareReceiverActivityTest {
    static final String AUTH = "test.sender";
    /**
     * 25 shifted left by 20 is 25 MiB, 26,214,400 bytes; the tests show exactly this size is
     * accepted and one byte more is tooLarge.
     */
    static final long LIMIT = 25L << 20;

    /** Another app's provider: key (last path segment) -> {file, type, display name, size}. */
    public static final class Provider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance and the test never holds it;
         * setUp clears both collections since they outlive each test.
         */
        static final Map<String, Object[]> items = new HashMap<>();
        static final List<Uri> opened = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) {
            Object[] item = items.get(uri.getLastPathSegment());
            // An unknown key gives a null type, as a provider that does not know the URI would.
            return item == null ? null : (String) item[1];
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_size"});
            Object[] item = items.get(uri.getLastPathSegment());
            // An unknown key yields an empty cursor, not null, and a null size leaves _size null,
            // so the activity has to cope with a missing size.
            if (item != null) cursor.addRow(new Object[]{item[2], item[3]});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Recorded before the lookup, so a failed open still counts; tests use this to prove
            // whether a URI was opened at all.
            opened.add(uri);
            Object[] item = items.get(uri.getLastPathSegment());
            if (item == null) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open((File) item[0], ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    ShareReceiverActivity activity;
    File dir;

    @Before
    public void setUp() {
        Provider.items.clear();
        Provider.opened.clear();
        // Registering in every setUp binds AUTH to a fresh provider for this test.
        Robolectric.setupContentProvider(Provider.class, AUTH);
        // get only constructs the activity without running its lifecycle, so no intent is handled;
        // it serves as a Context and as the receiver of resolveSharedFile.
        activity = Robolectric.buildActivity(ShareReceiverActivity.class).get();
        // dir is not created here, which the last test relies on when it checks dir.exists.
        dir = new File(activity.getCacheDir(), "share");
    }

    Uri serve(String key, String type, String name, Long size, byte[] data) throws Exception {
        File file = new File(activity.getCacheDir(), key);
        // Sources live directly in the cache directory, outside dir, so listing dir only ever sees
        // copies.
        java.nio.file.Files.write(file.toPath(), data);
        return serve(key, type, name, size, file);
    }

    Uri serve(String key, String type, String name, Long size, File file) {
        Provider.items.put(key, new Object[]{file, type, name, size});
        // The key becomes the last path segment, which is how every Provider callback finds the
        // item.
        return Uri.parse("content://" + AUTH + "/" + key);
    }

    JSONObject resolve(Uri uri, int index) throws Exception {
        return activity.resolveSharedFile(uri, index, dir);
    }

    /** A 2x2 24-bit BMP: a format the app re-encodes to JPEG. */
    static byte[] bmp() {
        // BMP header fields are little-endian, hence the byte order.
        ByteBuffer b = ByteBuffer.allocate(70).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(70).putInt(0).putInt(54);
        b.putInt(40).putInt(2).putInt(2).putShort((short) 1).putShort((short) 24);
        b.putInt(0).putInt(16).putInt(2835).putInt(2835).putInt(0).putInt(0);
        // Each row holds two 3-byte pixels followed by two bytes of padding to a four-byte
        // boundary.
        for (int row = 0; row < 2; row++) b.put(new byte[]{0, 0, (byte) 255, 0, (byte) 255, 0, 0, 0});
        return b.array();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedFilesReachDartThroughTakeShares() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        EngineMessenger dart = (EngineMessenger) main.get().binding.executor.messenger;
        // no usable type: the ".bmp" name alone makes it an image to re-encode
        Uri photo = serve("p", "application/octet-stream", "scan.bmp", null, bmp());
        Uri doc = serve("d", "application/pdf", "notes", 5L, "%PDF-".getBytes());
        // photo is listed twice, yet only two files come out, so a repeated URI is copied once.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(photo, doc, photo)));

        ShareReceiverActivity share = Robolectric.buildActivity(ShareReceiverActivity.class, send).setup().get();
        // Resolution runs on share.executor, so the test waits for it to finish and then idles the
        // main looper so work posted back to it runs.
        assertTrue(share.executor.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isFinishing());
        // The started intent carries the registry token; delivering it to the running MainActivity
        // is what triggers sharesAvailable.
        main.newIntent(shadowOf(share).getNextStartedActivity());

        assertEquals("invoice_ninja/share_intake sharesAvailable", dart.invoked.get(dart.invoked.size() - 1).toString());
        List<?> shares = (List<?>) dart.call("invoice_ninja/share_intake", "takeShares", null).value;
        assertEquals(1, shares.size());
        // One share is one JSON array string holding every file of one intent, in EXTRA_STREAM
        // order.
        JSONArray files = new JSONArray((String) shares.get(0));
        assertEquals(2, files.length());
        JSONObject jpeg = files.getJSONObject(0);
        JSONObject pdf = files.getJSONObject(1);
        // The BMP is re-encoded and takes the jpg extension; decoding only the bounds checks the
        // file really is a JPEG two pixels wide.
        assertEquals("scan.jpg", jpeg.getString("name"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getString("path"), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(2, bounds.outWidth);
        assertEquals("notes.pdf", pdf.getString("name"));
        File pdfFile = new File(pdf.getString("path"));
        assertEquals("%PDF-", new String(java.nio.file.Files.readAllBytes(pdfFile.toPath())));
        File shareDir = pdfFile.getParentFile();
        // Copies land in a per-share subdirectory of filesDir/shared_intake, not in the cache.
        assertEquals(new File(share.getFilesDir(), "shared_intake"), shareDir.getParentFile());
        // only the JPEG and the PDF: the BMP copy was removed after re-encoding
        assertEquals(2, shareDir.list().length);
        // A second takeShares is empty, so a share is handed over once.
        assertTrue(((List<?>) dart.call("invoice_ninja/share_intake", "takeShares", null).value).isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void namesAreSanitisedAndFollowTheDeclaredType() throws Exception {
        // Each case is served with a one-byte body and resolved at index i. Path parts are
        // dropped, unsafe characters become underscores, leading dots and surrounding spaces are
        // trimmed, and the declared type's extension is added when the name lacks it. A name left
        // empty falls back to shared_ plus index+1: " . " at index 3 becomes shared_4.txt.
        String[][] cases = {
            // type, display name, expected name
            {"application/pdf", "../we:ird? x.txt ", "we_ird_ x.txt.pdf"},
            {"image/jpg", "..Photo.JPEG", "Photo.jpeg"},
            {"application/octet-stream", "report.pdf", "report.pdf"},
            {"text/plain", " . ", "shared_4.txt"},
            {"text/plain", "é".repeat(200) + ".txt", "é".repeat(75) + ".txt"},
            // MimeTypeMap maps "csv" to another type than "text/csv", but "text/csv" maps to "csv"
            {"text/csv", "rates.csv", "rates.csv"},
        };
        for (int i = 0; i < cases.length; i++) {
            Uri uri = serve("n" + i, cases[i][0], cases[i][1], null, new byte[]{1});
            // The display name doubles as the assertion message, so a failing case names itself.
            assertEquals(cases[i][1], cases[i][2], resolve(uri, i).getString("name"));
        }
        // the same for "bmp" and "image/bmp"; the re-encoded JPEG takes the stem alone
        assertEquals("scan.jpg", resolve(serve("b", "image/bmp", "scan.bmp", null, bmp()), 9).getString("name"));
    }

    @Test
    public void uniqueFileNumbersFromTheOriginalName() throws Exception {
        dir.mkdirs();
        for (String name : new String[]{"a.txt", "a (2).txt", "a"}) new File(dir, name).createNewFile();
        // With a.txt and a (2).txt taken, the next free candidate is a (3).txt; the counter goes
        // before the extension.
        assertEquals("a (3).txt", ShareReceiverActivity.uniqueFile(dir, "a.txt").getName());
        // For a, only a itself is taken, so numbering starts at a (2); a free b.txt comes back
        // unchanged.
        assertEquals("a (2)", ShareReceiverActivity.uniqueFile(dir, "a").getName());
        assertEquals("b.txt", ShareReceiverActivity.uniqueFile(dir, "b.txt").getName());
    }

    File sparse(String key, long length) throws Exception {
        File file = new File(activity.getCacheDir(), key);
        // setLength gives the file its length without writing the bytes one by one.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) { out.setLength(length); }
        return file;
    }

    @Test
    public void filesPast25MiBAreTooLarge() throws Exception {
        // A declared size over the limit is refused from the query alone, before any openFile, as
        // the empty opened list shows.
        Uri declared = serve("declared", "application/pdf", "declared.pdf", LIMIT + 1, new byte[]{1});
        assertEquals("tooLarge", resolve(declared, 0).getString("issue"));
        assertTrue(Provider.opened.isEmpty());

        Uri exact = serve("exact", "application/pdf", "exact.pdf", null, sparse("exact", LIMIT));
        // Exactly LIMIT bytes is accepted, so the limit is inclusive.
        assertEquals(LIMIT, new File(resolve(exact, 1).getString("path")).length());
        // an unknown or understated size is caught while copying, and the partial copy is deleted
        Uri over = serve("over", "application/pdf", "over.pdf", 10L, sparse("over", LIMIT + 1));
        assertEquals("tooLarge", resolve(over, 2).getString("issue"));
        // Only exact.pdf remains: the partial copy of over.pdf was deleted and declared.pdf was
        // never created.
        assertArrayEquals(new String[]{"exact.pdf"}, dir.list());
    }

    @Test
    public void ownProvidersAreNeverOpened() throws Exception {
        String own = "com.rentatix.admin.files";
        ProviderInfo info = new ProviderInfo();
        info.packageName = activity.getPackageName();
        info.name = Provider.class.getName();
        // Authorities are listed with ';' separators, so own is the second authority of a provider
        // owned by this app's package.
        info.authority = "com.rentatix.admin.other;" + own;
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(info);
        // The test provider is also served under own, so an open would succeed if one were
        // attempted.
        Robolectric.setupContentProvider(Provider.class, own);
        serve("secret", "text/plain", "secret.txt", null, new byte[]{1});

        // A user-info part before the host must not hide the authority from the ownership check.
        for (String uri : new String[]{"content://" + own + "/secret", "content://me@" + own + "/secret"}) {
            JSONObject result = resolve(Uri.parse(uri), 0);
            // The name is the index-0 fallback shared_1 rather than secret.txt, so the provider's
            // display name was not used.
            assertEquals("shared_1", result.getString("name"));
            assertEquals("unreadable", result.getString("issue"));
        }
        assertTrue(Provider.opened.isEmpty());
        // the same file through another app's authority is read
        assertTrue(resolve(Uri.parse("content://" + AUTH + "/secret"), 0).has("path"));
    }

    @Test
    public void unreadableUrisLeaveNothingBehind() throws Exception {
        // When the provider has no row, the last path segment becomes the name, and the failed
        // openFile still counts in opened.
        JSONObject missing = resolve(Uri.parse("content://" + AUTH + "/gone.pdf"), 0);
        assertEquals("gone.pdf", missing.getString("name"));
        assertEquals("unreadable", missing.getString("issue"));
        assertEquals(1, Provider.opened.size());
        // A file URI is not read; it gets the fallback shared_2 for index 1 instead of a name from
        // its path.
        JSONObject plainFile = resolve(Uri.parse("file:///sdcard/x.pdf"), 1);
        assertEquals("shared_2", plainFile.getString("name"));
        assertEquals("unreadable", plainFile.getString("issue"));
        // Neither failure leaves a file in dir, whether or not dir was created.
        assertEquals(0, dir.exists() ? dir.list().length : 0);
    }
}
