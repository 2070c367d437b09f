/*
 * File-system helper that deletes a whole tree depth-first.
 */
package unnamed;

import java.io.File;

public abstract class Files {
   /** Deletes the file or the directory with everything in it; true when nothing is left. */
   public static boolean deleteRecursively(File file) {
      boolean deleted = true;
      File[] children = file.listFiles();
      if (children != null) {
         for (File child : children) {
            deleted &= deleteRecursively(child);
         }
      }
      // Children go first because a directory must be empty before it can be deleted; a file that
      // is already gone counts as deleted.
      return (file.delete() || !file.exists()) && deleted;
   }
}
