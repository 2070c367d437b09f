/*
 * The parsed dashboard snapshot the app left for the widgets: the sign-in state, display
 * preferences, app-supplied texts and the companies. Widgets read texts through text, which falls
 * back when a key is missing, and choose a company through findCompany. The state is built once
 * per load and not changed afterwards.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The dashboard the app last wrote for the widgets (see {@link CommandStore#load}). */
public final class WidgetState {
   public final int version;
   public final boolean newer;
   public final long refreshedAt;
   public final boolean signedIn;
   public final String userId;
   /**
    * This is the dashboard's flag; the test expects the app's appLock field to set it.
    */
   public final boolean hideAmounts;
   public final boolean rtl;
   public final String activeCompanyId;
   public final Map strings;
   public final ArrayList companies;

   public WidgetState(int version, boolean newer, long refreshedAt, boolean signedIn, String userId,
         boolean hideAmounts, boolean rtl, String activeCompanyId, Map strings, List companies) {
      this.version = version;
      this.newer = newer;
      this.refreshedAt = refreshedAt;
      this.signedIn = signedIn;
      this.userId = userId;
      this.hideAmounts = hideAmounts;
      this.rtl = rtl;
      this.activeCompanyId = activeCompanyId;
      this.strings = strings;
      // The company list is copied, so later changes to the caller's list do not reach this state;
      // the strings map is kept as given.
      this.companies = new ArrayList(companies);
   }

   /** The app's text for key, or the fallback when the app sent none. */
   public String text(String key, String fallback) {
      Object value = strings.get(key);
      // A missing key, a null value or a value that is not a String all give the fallback.
      return value instanceof String ? (String) value : fallback;
   }

   /** The company with that id, else the active one, else the first; null with no companies. */
   public CompanyState findCompany(String id) {
      CompanyState active = null;
      // A single pass looks for the exact id and remembers the first active company along the way,
      // so an exact match wins even when the active company came earlier. With ids [a, b, c] and b
      // active, asking for x gives b and asking for c gives c.
      for (Object item : companies) {
         CompanyState company = (CompanyState) item;
         // equals is called on the company's id, so a null id never matches and falls through to
         // the active or first company.
         if (company.id.equals(id)) {
            return company;
         }
         if (active == null && company.id.equals(activeCompanyId)) {
            active = company;
         }
      }
      if (active != null) {
         return active;
      }
      return companies.isEmpty() ? null : (CompanyState) companies.get(0);
   }
}
