/*
 * Turns a JSON dashboard snapshot into an immutable WidgetState tree. parseDashboard reads the
 * top-level flags and the "strings" map, then builds each company from its timers, optional
 * figures (periods, outstanding totals, attention lists), recent tasks and today summary.
 * parseFigure and parseInvoice build the nested values, and parseObjects supplies the object-only
 * lists that every loop walks. Nothing is stored between calls, so the methods can be called in
 * any order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static parsing helpers, so the lifecycle hooks have no state to clear or release.
 */
public abstract class DashboardJsonParser implements StatefulComponent {

  @Override
  public void clearState() {
    // noop
  }

  @Override
  public void release() {
    // noop
  }

  // Tolerant of missing or wrong-typed fields: absent values fall back to
  // defaults or null instead of failing the whole parse.
  public static WidgetState parseDashboard(JSONObject json) {
    // A missing version reads as 0, which also leaves the version > 1 flag false.
    final int version = json.optInt("v", 0);

    // Only string values of the "strings" object are copied.
    final Map<String, String> strings = new LinkedHashMap<>();
    // A missing or non-object "strings" value reads as null here, which leaves the map empty;
    // LinkedHashMap keeps the keys in the order the iterator returns them.
    final JSONObject stringsObj = json.optJSONObject("strings");
    if (stringsObj != null) {
      final Iterator<String> keys = stringsObj.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        Object value = stringsObj.opt(key);
        if (value instanceof String) {
          strings.put(key, (String) value);
        }
      }
    }

    // parseObjects only adds JSONObject entries, which is why the raw list can be cast to
    // List<JSONObject> below; a missing or non-array "companies" gives no companies.
    final List companyObjs = parseObjects(json.optJSONArray("companies"));
    final List<CompanyState> companies = new ArrayList<>(SizeHints.sizeOrDefault(companyObjs));
    for (JSONObject companyObj : (List<JSONObject>) companyObjs) {
      // Timers without a start time are skipped.
      final List<RunningTimer> timers = new ArrayList<>();
      for (JSONObject timer : (List<JSONObject>) parseObjects(companyObj.optJSONArray("timers"))) {
        // A key that holds JSON null counts as absent: {"runningSince": null} skips the timer,
        // while {"runningSince": 0} keeps it with a start of 0.
        final Long runningSince = timer.has("runningSince") && ! timer.isNull("runningSince")
            ? timer.optLong("runningSince") : null;
        if (runningSince != null) {
          timers.add(new RunningTimer(
              timer.optString("taskId", ""),
              timer.optString("description", ""),
              timer.optString("client", ""),
              runningSince,
              timer.optLong("priorSeconds", 0L),
              timer.optBoolean("canStop", false)
          ));
        }
      }

      // Without a "figures" object the company carries null figures rather than an empty snapshot.
      final JSONObject figuresObj = companyObj.optJSONObject("figures");
      CompanySnapshot figures = null;
      if (figuresObj != null) {
        final Map<String, PeriodSummary> periods = new LinkedHashMap<>();
        final JSONObject periodsObj = figuresObj.optJSONObject("periods");
        if (periodsObj != null) {
          final Iterator<String> keys = periodsObj.keys();
          while (keys.hasNext()) {
            final String key = keys.next();
            // Period entries that are not objects are skipped; each invoice, payment or expense
            // figure stays null unless its own object is present.
            final JSONObject period = periodsObj.optJSONObject(key);
            if (period != null) {
              periods.put(key, new PeriodSummary(
                  period.optString("label", ""),
                  period.optString("name", ""),
                  period.optString("endsOn", ""),
                  period.has("fetchedAt") && ! period.isNull("fetchedAt") ? period.optLong("fetchedAt") : null,
                  Optional.ofNullable(period.optJSONObject("invoices")).map(DashboardJsonParser::parseFigure).orElse(null),
                  Optional.ofNullable(period.optJSONObject("payments")).map(DashboardJsonParser::parseFigure).orElse(null),
                  Optional.ofNullable(period.optJSONObject("expenses")).map(DashboardJsonParser::parseFigure).orElse(null)
              ));
            }
          }
        }

        // The summary is dropped when the outstanding amount is missing.
        final JSONObject outstanding = figuresObj.optJSONObject("outstanding");
        OutstandingSummary outstandingSummary = null;
        final JSONObject amount = outstanding != null ? outstanding.optJSONObject("amount") : null;
        if (amount != null) {
          final JSONObject pastDueAmount = outstanding.optJSONObject("pastDueAmount");
          // NaN marks an absent or non-numeric share and becomes null; any other value is passed
          // through Ratios.clampUnit.
          final double share = outstanding.optDouble("pastDueShare", Double.NaN);
          // The compact text falls back to the full text when empty, so text "1 200" with no
          // compact gives "1 200" for both; pastDueExact defaults to true, and pastDueCount is
          // null only when its key is absent.
          outstandingSummary = new OutstandingSummary(
              new Amount(
                  amount.optString("text", ""),
                  amount.optString("compact", "").length() != 0 ? amount.optString("compact", "") : amount.optString("text", "")
              ),
              outstanding.optInt("unpaidCount", 0),
              outstanding.has("pastDueCount") ? outstanding.optInt("pastDueCount") : null,
              outstanding.optBoolean("pastDueExact", true),
              pastDueAmount != null ? new Amount(
                  pastDueAmount.optString("text", ""),
                  pastDueAmount.optString("compact", "").length() != 0 ? pastDueAmount.optString("compact", "") : pastDueAmount.optString("text", "")
              ) : null,
              Double.isNaN(share) ? null : Ratios.clampUnit(share)
          );
        }

        final JSONObject attentionObj = figuresObj.optJSONObject("attention");
        AttentionList attention = null;
        if (attentionObj != null) {
          final List<InvoiceItem> pastDue = new ArrayList<>();
          // parseInvoice returns null for rows without an id, so such rows are filtered out of
          // both the past-due and due-soon lists.
          for (JSONObject item : (List<JSONObject>) parseObjects(attentionObj.optJSONArray("pastDue"))) {
            final InvoiceItem row = parseInvoice(item);
            if (row != null) {
              pastDue.add(row);
            }
          }
          final List<InvoiceItem> dueSoon = new ArrayList<>();
          for (JSONObject item : (List<JSONObject>) parseObjects(attentionObj.optJSONArray("dueSoon"))) {
            final InvoiceItem row = parseInvoice(item);
            if (row != null) {
              dueSoon.add(row);
            }
          }
          // nextDue is null when its object is absent or its row has no id.
          attention = new AttentionList(
              pastDue,
              dueSoon,
              Optional.ofNullable(attentionObj.optJSONObject("nextDue")).map(DashboardJsonParser::parseInvoice).orElse(null)
          );
        }

        // fetchedAt is null when the key is missing or holds JSON null, the same rule as the
        // per-period stamp.
        figures = new CompanySnapshot(
            figuresObj.has("fetchedAt") && ! figuresObj.isNull("fetchedAt") ? figuresObj.optLong("fetchedAt") : null,
            outstandingSummary,
            periods,
            attention,
            figuresObj.optString("inCurrency", "")
        );
      }

      // Never report fewer running timers than were parsed.
      final int runningCount = Math.max(companyObj.optInt("runningCount", timers.size()), timers.size());

      final List taskObjs = parseObjects(companyObj.optJSONArray("recentTasks"));
      final List<RecentTask> recentTasks = new ArrayList<>(SizeHints.sizeOrDefault(taskObjs));
      // Recent tasks are kept as given, with no filtering; missing fields become empty strings.
      for (JSONObject task : (List<JSONObject>) taskObjs) {
        recentTasks.add(new RecentTask(
            task.optString("taskId", ""),
            task.optString("description", ""),
            task.optString("client", "")
        ));
      }

      // Today is null without the object or with an empty date; a negative doneSeconds is raised
      // to 0, so -30 becomes 0 while 3600 stays 3600.
      final TodaySummary today = Optional.ofNullable(companyObj.optJSONObject("today")).map(
          t -> {
            final String date = t.optString("date", "");
            if (date.length() == 0) {
              return null;
            }
            long done = t.optLong("doneSeconds", 0);
            return new TodaySummary(date, Math.max(done, 0));
          }
      ).orElse(null);

      companies.add(new CompanyState(
          companyObj.optString("id", ""),
          companyObj.optString("name", ""),
          companyObj.optString("accent", ""),
          companyObj.optBoolean("canViewDashboard", false),
          figures,
          timers,
          runningCount,
          recentTasks,
          today
      ));
    }

    // The second argument is derived from the version: v of 2 gives true and v of 1 gives false;
    // writtenAt defaults to 0.
    return new WidgetState(
        version,
        version > 1,
        json.optLong("writtenAt", 0),
        json.optBoolean("signedIn", false),
        json.optString("userId", ""),
        json.optBoolean("appLock", false),
        json.optBoolean("rtl", false),
        json.optString("activeCompanyId", ""),
        strings,
        companies
    );
  }

  /**
   * Builds one figure from its object; deltaPct and good are null when their keys are absent, and
   * compact falls back to text when empty.
   */
  public static Figure parseFigure(JSONObject obj) {
    return new Figure(
        new Amount(
            obj.optString("text", ""),
            obj.optString("compact", "").length() != 0 ? obj.optString("compact", "") : obj.optString("text", "")
        ),
        obj.has("deltaPct") ? obj.optInt("deltaPct") : null,
        obj.has("good") ? obj.optBoolean("good") : null
    );
  }

  /**
   * Serves both the attention lists and nextDue; a missing amount object yields an Amount of two
   * empty strings.
   */
  public static InvoiceItem parseInvoice(JSONObject obj) {
    // Rows without an id are dropped; other missing fields fall back to defaults.
    final String id = obj.optString("id", "");
    if (id.isEmpty()) {
      return null;
    }
    // lateSince and dueOn become null when absent, JSON null or empty, so callers never receive an
    // empty date string.
    return new InvoiceItem(
        id,
        obj.optString("number", ""),
        obj.optString("client", ""),
        Optional.ofNullable(obj.optJSONObject("amount")).map(
            o -> new Amount(
                o.optString("text", ""),
                o.optString("compact", "").length() != 0 ? o.optString("compact", "") : o.optString("text", "")
            )
        ).orElse(new Amount("", "")),
        obj.has("lateSince") && ! obj.isNull("lateSince") && obj.optString("lateSince").length() > 0 ? obj.optString("lateSince") : null,
        obj.has("dueOn") && ! obj.isNull("dueOn") && obj.optString("dueOn").length() > 0 ? obj.optString("dueOn") : null
    );
  }

  /**
   * Collects the object elements of the array in index order; strings, numbers, nulls and nested
   * arrays are skipped.
   */
  public static List parseObjects(JSONArray arr) {
    if (arr == null) {
      // A missing array yields the shared Lists.EMPTY instead of a new list.
      return Lists.EMPTY;
    }
    final List result = new ArrayList();
    // Indices run from 0 to length - 1 inclusive, in steps of 1.
    final IntIterator indices = (IntIterator) new IntRange(0, arr.length() - 1, 1).iterator();
    while (indices.hasNext) {
      final JSONObject obj = arr.optJSONObject(indices.nextInt());
      if (obj != null) {
        result.add(obj);
      }
    }
    return result;
  }
}
