/*
 * Keeps the file exchange between the app and its widgets in one class. The app writes dashboard
 * JSON with write, and widgets read it back through load and DashboardJsonParser. Widgets queue
 * their taps with save, and the app lists them with takeCommands. Every write goes through
 * writeAtomically, and command names start with the command time, so a plain name sort yields the
 * oldest first.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Files shared by the app and its widgets, under no-backup files/home_widgets: the dashboard JSON
 * the app writes, and in commands/ the start and stop taps queued for the app to carry out.
 */
public final class CommandStore {
   /**
    * The one shared instance: write and save are instance methods, while the readers are static.
    */
   public static final CommandStore INSTANCE = new CommandStore();

   /**
    * A queued command's file name: its "at" as 13 digits (so names sort oldest first), a random
    * UUID and ".json". Ids from Dart are used as file names only when they fully match.
    */
   public static final PatternHolder fileIdHolder =
         new PatternHolder(Pattern.compile("[0-9]{13}-[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\\.json"));

   /** Holds the compiled file id pattern. */
   public static final class PatternHolder {
      public final Pattern pattern;

      PatternHolder(Pattern pattern) {
         this.pattern = pattern;
      }
   }

   private static File root(Context context) {
      // No-backup storage keeps these files out of device backups and restores.
      return new File(context.getNoBackupFilesDir(), "home_widgets");
   }

   /** Stores the dashboard JSON from the app; readers see the old or the new file, never half of one. */
   public void write(Context context, String json) {
      writeAtomically(context, new File(root(context), "dashboard.json"), json);
   }

   /** Queues a command for the app as commands/<fileId>. */
   public void save(Context context, JSONObject command) {
      String fileId;
      try {
         // Locale.ROOT keeps ASCII digits whatever the device language, as the pattern needs;
         // %013d zero-pads, so times of up to 13 digits sort correctly by name.
         fileId = String.format(Locale.ROOT, "%013d-%s.json", command.getLong("at"), UUID.randomUUID());
      } catch (JSONException e) {
         // A missing or non-numeric "at" fails here, before any file is touched.
         throw rethrow(e);
      }
      writeAtomically(context, new File(new File(root(context), "commands"), fileId), command.toString());
   }

   /** The dashboard the app last wrote; null when there is none or it cannot be read. */
   public static WidgetState load(Context context) {
      try {
         // A missing file raises IOException and unparsable text raises JSONException; both mean
         // there is no dashboard.
         return DashboardJsonParser.parseDashboard(new JSONObject(read(new File(root(context), "dashboard.json"))));
      } catch (IOException | JSONException e) {
         return null;
      }
   }

   /** A start tap, shaped like the stop command WidgetCommandReceiver builds. */
   public static JSONObject createStartCommand(String id, String userId, String companyId, String taskId, long at) {
      try {
         return new JSONObject().put("v", 1).put("id", id).put("kind", "start").put("userId", userId)
               .put("companyId", companyId).put("taskId", taskId).put("at", at);
      } catch (JSONException e) {
         throw rethrow(e);
      }
   }

   /** Every queued command as {fileId, json}, oldest first; they stay queued until deleteCommand. */
   public static List takeCommands(Context context) {
      List commands = new ArrayList();
      // listFiles gives null when commands/ does not exist or cannot be listed, which is treated
      // as an empty queue.
      File[] files = new File(root(context), "commands").listFiles();
      if (files == null) {
         return commands;
      }
      // File compares by path, and the names share one directory and start with zero-padded times,
      // so this orders the commands oldest first.
      Arrays.sort(files);
      try {
         for (File file : files) {
            // One unreadable file aborts the whole listing with its IOException.
            commands.add(MapUtils.mapOf(new Pair("fileId", file.getName()), new Pair("json", read(file))));
         }
      } catch (IOException e) {
         throw rethrow(e);
      }
      return commands;
   }

   private static String read(File file) throws IOException {
      return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
   }

   // The text goes to a temporary file beside commands/ and is then renamed into place, so a
   // reader (or takeCommands) never meets a half-written file.
   private static void writeAtomically(Context context, File target, String text) {
      File root = root(context);
      // Creates commands/ on first use; the result is ignored, and any failure surfaces when the
      // temporary file cannot be opened.
      target.getParentFile().mkdirs();
      // Named after its target, so writes to different targets use different temporary files.
      File tmp = new File(root, target.getName() + ".tmp");
      try {
         try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            // sync forces the bytes to storage before the rename, so the renamed file cannot
            // expose text still held only in memory.
            out.getFD().sync();
         }
         // When the rename fails, the temporary file is removed and the failure is raised as an
         // IOException.
         if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot write " + target);
         }
      } catch (IOException e) {
         throw rethrow(e);
      }
   }

   /** Rethrows any throwable unchanged, checked ones included (as Kotlin callers expect). */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is erased at run time, so the throwable leaves unchanged; the RuntimeException
      // return type only lets callers write throw rethrow(e).
      throw (T) thrown;
   }
}
