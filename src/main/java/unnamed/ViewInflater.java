/*
 * Creates views by class name through reflection, reusing constructors from a shared cache.
 * createView resolves the class with an optional prefix and calls its (Context, AttributeSet)
 * constructor with constructorArgs. It returns the new view, or null on any failure.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Constructor;

public final class ViewInflater {
   public static final Class[] CONSTRUCTOR_SIGNATURE;
   public static final int[] ON_CLICK_ATTR;
   public static final String[] WIDGET_PACKAGES;
   public static final ConstructorCache CONSTRUCTOR_CACHE;
   public final Object[] constructorArgs;

   public final View createView(Context context, String name, String prefix) {
      ConstructorCache cache = CONSTRUCTOR_CACHE;
      // The cache key is the bare name without the prefix, so a constructor found under one prefix
      // is reused for any later call with that name.
      Constructor constructor = cache.get(name);

      try {
         if (constructor == null) {
            String fullName = prefix != null ? prefix.concat(name) : name;
            // With initialize set to false the class loads without running its static
            // initializers. asSubclass throws if the class is not a View, and the catch turns that
            // into null.
            constructor = Class.forName(fullName, false, context.getClassLoader()).asSubclass(View.class).getConstructor(CONSTRUCTOR_SIGNATURE);
            cache.put(name, constructor);
         }

         constructor.setAccessible(true);
         return (View) constructor.newInstance(this.constructorArgs);
      } catch (Exception e) {
         return null;
      }
   }

   static {
      CONSTRUCTOR_SIGNATURE = new Class[]{Context.class, AttributeSet.class};
      ON_CLICK_ATTR = new int[]{android.R.attr.onClick};
      WIDGET_PACKAGES = new String[]{"android.widget.", "android.view.", "android.webkit."};
      CONSTRUCTOR_CACHE = new ConstructorCache();
   }

   public ViewInflater() {
      // Two slots that match CONSTRUCTOR_SIGNATURE: newInstance passes them in order, so the first
      // must hold a Context and the second an AttributeSet or null.
      this.constructorArgs = new Object[2];
   }
}
