/*
 * Groups one company's fetched figures so a widget can render them together; the fields are final,
 * but the periods map is stored as given, not copied.
 */
package unnamed;

import java.util.Map;

/** A company's dashboard figures as fetched at fetchedAt; periods are keyed by period id. */
public final class CompanySnapshot {
   public final Long fetchedAt;
   public final OutstandingSummary outstanding;
   public final Map periods;
   public final AttentionList attention;
   public final String currency;

   public CompanySnapshot(Long fetchedAt, OutstandingSummary outstanding, Map periods, AttentionList attention,
         String currency) {
      this.fetchedAt = fetchedAt;
      this.outstanding = outstanding;
      this.periods = periods;
      this.attention = attention;
      this.currency = currency;
   }
}
