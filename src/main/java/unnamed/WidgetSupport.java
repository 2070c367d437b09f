package unnamed;

public abstract class WidgetSupport {
   /** Null-safe text equality: two nulls are equal. */
   public static boolean equalsText(String a, String b) {
      return a == null ? b == null : a.equals(b);
   }
}
