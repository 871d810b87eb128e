/*
 * Stores and reads time-arrange schedules through database procedures, each call building its own
 * TDBfCInterClient. A schedule is five strings: months, week days, month days, hours and minutes.
 * Every method first calls session.setUserActivity(), binds named parameters into a select over a
 * procedure, runs it, and maps the procedure's output columns (ending in _out) onto client types.
 * Reading yields one Item per row. Writing yields a one-element Result array holding an ok flag
 * and a message. The text form yields a single string. Exceptions go to report and become null, a
 * failed Result, or an empty string.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.mng.base.client.common.TimeArrangeSerial;
import com.zenreren.dbfc.mng.base.client.common.TimeArrangeSerial.Item;
import com.zenreren.dbfc.mng.base.client.common.TimeArrangeSerial.Result;
import com.zenreren.dbfc.mng.base.client.common.TimeArrangeService;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

public class TimeArrangeServiceImpl extends DbfcRemoteService implements TimeArrangeService
{

  private static final long serialVersionUID = 3477019514427145816L;

  /**
   * Returns null when an exception is thrown, an empty array when the procedure gives no rows, and
   * otherwise the rows in cursor order.
   */
  @Override
  public TimeArrangeSerial.Item[] getTimeArrangeParams(int idDbfcTimeArrange)
  {
    session.setUserActivity();
    Item[] ret = null;
    try
    {
      TDBfCInterClient interExe = new TDBfCInterClient();
      String sqlQuery = " select *  ";
      sqlQuery += "   from " + "DBFC_MNG_TIME_ARRANGE_GET_1" + "(:id_dbfc_time_arrange) ";
      interExe.setSQL(sqlQuery);
      interExe.paramByName("id_dbfc_time_arrange").asInteger(idDbfcTimeArrange);
      interExe.setCharsetID(0);
      TDBfCRecords rec = interExe.execute();
      if ((rec != null) && (rec.rowCount() > 0))
      {
        // The array is sized by rowCount and the loop runs until eof, so r stays in bounds only
        // while both agree on the number of rows.
        ret = new Item[rec.rowCount()];
        int r = 0;
        while (!rec.eof())
        {
          ret[r] = new Item();
          ret[r].setIdDbfcTimeArrange(rec.fieldByName("id_dbfc_time_arrange_out").asInteger());
          ret[r].set(rec.fieldByName("months_out").asString(), rec.fieldByName("week_days_out").asString(), rec
              .fieldByName("month_days_out").asString(), rec.fieldByName("hours_out").asString(), rec.fieldByName(
              "minutes_out").asString());
          r++;
          rec.next();
        }
        // Returns early from inside the try, so the empty-array assignment below runs only when
        // there are no rows.
        return ret;
      }
      ret = new Item[0];
    } catch (Exception e)
    {
      report(e);
      ret = null;
    }
    return ret;
  }

  /**
   * Always returns exactly one Result, whose res starts false and whose error starts empty.
   */
  @Override
  public Result[] setTimeArrangeParams(Item ta)
  {
    session.setUserActivity();
    Result[] res = new Result[1];
    res[0] = new Result();
    res[0].res = false;
    res[0].error = "";
    if (ta != null)
    {
      try
      {
        TDBfCInterClient interExe = new TDBfCInterClient();
        String sqlQuery = " select * from DBFC_MNG_TIME_ARRANGE_SET_1( ";
        sqlQuery += "   :id_dbfc_time_arrange, ";
        sqlQuery += "   :months, :week_days, :month_days, :hours, :minutes ";
        sqlQuery += "  ) ";
        interExe.setSQL(sqlQuery);
        // A non-positive id is sent as SQL NULL. For example, an Item with id 0 binds
        // id_dbfc_time_arrange as null, while id 7 binds 7.
        if (ta.getIdDbfcTimeArrange() > 0)
          interExe.paramByName("id_dbfc_time_arrange").asInteger(ta.getIdDbfcTimeArrange());
        else
          interExe.paramByName("id_dbfc_time_arrange").setNull();
        interExe.paramByName("months").asString(ta.getMonths());
        interExe.paramByName("week_days").asString(ta.getWeekDays());
        interExe.paramByName("month_days").asString(ta.getMonthDays());
        interExe.paramByName("hours").asString(ta.getHours());
        interExe.paramByName("minutes").asString(ta.getMinutes());
        TDBfCRecords rec = interExe.execute();
        // Only the first returned row is read, and msg_out is copied only when ok_out is false.
        if ((rec != null) && (!rec.eof()))
        {
          res[0].res = rec.fieldByName("ok_out").asBoolean();
          if (!res[0].res)
            res[0].error = rec.fieldByName("msg_out").asString();
        } else
        {
          // When no row comes back, the error text is taken from the inter-client response rather
          // than from the procedure output.
          res[0].res = false;
          res[0].error = interExe.getResponse().getError();
        }
      } catch (Exception e)
      {
        res[0].res = false;
        res[0].error = e.getMessage();
        report(e);
      }
    } else
    {
      res[0].res = false;
      res[0].error = "ci!=null";
    }
    return res;
  }

  /**
   * Returns time_arrange_txt_out from the first row only, or an empty string when there are no
   * rows or the call fails.
   */
  @Override
  public String getTimeArrangeAsText(int idDbfcTimeArrange)
  {
    session.setUserActivity();
    String ret = "";
    try
    {
      TDBfCInterClient interExe = new TDBfCInterClient();
      String sqlQuery = " select *  ";
      sqlQuery += "   from " + "DBFC_MNG_TIME_ARRANGE_AS_TXT_1" + "(:id_dbfc_time_arrange) ";
      interExe.setSQL(sqlQuery);
      interExe.paramByName("id_dbfc_time_arrange").asInteger(idDbfcTimeArrange);
      TDBfCRecords rec = interExe.execute();
      if ((rec != null) && (rec.rowCount() > 0))
      {
        if (!rec.eof())
          ret = rec.fieldByName("time_arrange_txt_out").asString();
      }
    } catch (Exception e)
    {
      report(e);
    }
    return ret;
  }
}
