/*
 * The four string choices of one placed widget, which WidgetStore reads and writes as a unit.
 */
package unnamed;

import java.util.List;

/** One placed widget's choices (see {@link WidgetStore}). */
public final class WidgetSettings {
   /** The periods a snapshot widget can show, in the order offered. */
   public static final List<String> PERIODS = Arguments.asList(new String[]{"this_month", "last30_days", "this_year"});

   public final String companyId;
   public final String period;
   public final String figure;
   public final String hideAmounts;

   public WidgetSettings(String companyId, String period, String figure, String hideAmounts) {
      this.companyId = companyId;
      this.period = period;
      this.figure = figure;
      this.hideAmounts = hideAmounts;
   }
}
