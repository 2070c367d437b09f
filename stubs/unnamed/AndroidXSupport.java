// Stand-in for the androidx (core, fragment) pieces the kept code calls (libraries we do not have).
package unnamed;

import android.os.ext.SdkExtensions;

import java.util.HashSet;
import java.util.Set;

/** A view transition that runs while its owner's manager tracks it. */
final class ViewTransitionTask {
   final TransitionOwner owner;

   ViewTransitionTask(TransitionOwner owner) {
      this.owner = owner;
   }
}

final class TransitionOwner {
   final TransitionTracker manager;

   TransitionOwner(TransitionTracker manager) {
      this.manager = manager;
   }
}

/** The transitions still running; an ended one is dropped. */
final class TransitionTracker {
   final Set<ViewTransitionTask> running = new HashSet<>();

   void end(ViewTransitionTask task) {
      running.remove(task);
   }
}

final class SdkExtensionVersions {
   /** The version of an SDK extension on this device (API 30 and up). */
   static int get(int extension) {
      return SdkExtensions.getExtensionVersion(extension);
   }
}
