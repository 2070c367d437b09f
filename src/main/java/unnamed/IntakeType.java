package unnamed;

/** What an intake handed to the main activity carries. */
public enum IntakeType {
   /** Shared files: the payload is the JSON text of their array. */
   SHARE,
   /** A deep link: the payload is the URL. */
   LINK
}
