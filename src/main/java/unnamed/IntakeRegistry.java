/*
 * Holds process-wide static state shared by the receiver activities, the main activity and the
 * Dart channels, so anything not yet taken lives only as long as the process. pending is a
 * concurrent map because receivers and the main activity may touch it from different threads.
 * ready is guarded by its own lock, since consume appends to it and take drains it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.rentatix.admin.MainActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands shares and links from the receiver activities to the main activity. A receiver stores
 * its item under a fresh token in pending and starts createIntent(token); only the token travels
 * in the intent. The main activity consumes the token, which moves the payload to the ready
 * queue of its type, and Dart takes the ready payloads over its channel.
 */
public final class IntakeRegistry {
   /**
    * The extra key under which createIntent stores the token and the main activity looks for it.
    */
   public static final String EXTRA_TOKEN = "com.rentatix.admin.extra.HANDOFF_TOKEN";
   /** Token -> item not yet consumed; written by receivers, read by the main activity. */
   public static final Map<String, IntakeItem> pending = new ConcurrentHashMap<>();
   // Payloads consumed but not yet taken by Dart, per type, oldest first; guarded by itself.
   private static final EnumMap<IntakeType, ArrayList<String>> ready = new EnumMap<>(IntakeType.class);

   private IntakeRegistry() {
   }

   /** Moves the token's item to the ready queue of its type; its type, or null for a null or unknown token. */
   public static IntakeType consume(String token) {
      if (token == null) return null;
      // remove rather than get makes a token work once: a redelivered intent finds nothing and
      // gets null.
      IntakeItem item = pending.remove(token);
      if (item == null) return null;
      synchronized (ready) {
         // Queues are created when first needed and removed by take, so a missing queue just means
         // nothing is ready.
         ArrayList<String> queue = ready.get(item.type);
         if (queue == null) {
            queue = new ArrayList<>();
            ready.put(item.type, queue);
         }
         queue.add(item.payload);
      }
      return item.type;
   }

   /** The ready payloads of type, oldest first, removed from the queue. */
   public static ArrayList<String> take(IntakeType type) {
      synchronized (ready) {
         // Removing the whole list hands it to the caller without copying; the next consume starts
         // a new one.
         ArrayList<String> queue = ready.remove(type);
         // Never null: an empty list when nothing is ready.
         return queue != null ? queue : new ArrayList<>();
      }
   }

   /** An intent for the main activity carrying token (when not null); a running one gets it in onNewIntent. */
   public static Intent createIntent(Context ctx, String token) {
      Intent intent = new Intent(ctx, MainActivity.class);
      if (token != null) {
         intent.putExtra(EXTRA_TOKEN, token);
      }
      // NEW_TASK because receivers may run in another app's task; CLEAR_TOP with SINGLE_TOP
      // brings a running main activity to the top and delivers the intent to it.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      return intent;
   }
}
