/*
 * Converts date-times between fixed-layout text and java.util.Calendar, choosing the layout by one
 * of the DTF_ string keys. parseDateTime cuts a string at fixed character positions into a
 * Calendar. formatCalendar breaks a Calendar into zero-padded pieces, and formatDateTime joins
 * those pieces in the chosen layout; getNow sends the current time through the same padding and
 * joining. getDateElement, getPaddedDateElement, addToDate and isAfter all start from
 * parseDateTime, so they accept exactly the formats it accepts. Each method catches Exception
 * itself, hands it to TraceLog and returns a fixed error value: '', -1, false or null.
 */
package velsavan.datetime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Holds no instance fields, only constants, so one instance can serve any number of calls.
 */
public class DateUtils
{
    //
    // getDateElement
    //
    //	DESCRIPTION:
    //	Obtains one element of the date represented by 'sDateTime'.
    //
    //	COMMENTS:
    //	- See those of the function 'parseDateTime'. 
    //	- The 'Calendar.MONTH' element start value is equals to '0'; in this function,
    //	  if 'nDateTimeElement' is equals to 'Calendar.MONTH', result value is incremented in '1'.
    //
    //  EXCEPTIONS:
    //  - In case of error, the function returns '-1'.
    //
    public int getDateElement(String sDateTime, String sDateTimeFormat, int nDateTimeElement)
    {
        // -1 is the error result; it stays when parsing fails or get throws.
        int result = -1;

        try
        {
            // parseDateTime returns null for an unparseable string or for DTF_NORMAL_STR_TIME, so
            // get then throws NullPointerException and the catch below leaves -1. nDateTimeElement
            // is used as a Calendar field index; an index outside the field range makes get throw
            // as well.
            result = parseDateTime(sDateTime, sDateTimeFormat).get(nDateTimeElement);

            // if nDateTimeElement is 'Calendar.MONTH', it start value is '0'
            if (nDateTimeElement == Calendar.MONTH)
                result = result + 1;
        }
        catch (Exception oError)
        {
            // The error is only traced; the caller sees nothing but -1.
            TraceLog.trace(
                            TraceLog.LEVEL_EXCEPTION,
                            this,
                            "",
                            oError);
        }

        return result;
    }//getDateElement

    //
    // getNow
    //
    //	DESCRIPTION:
    //	Obtains the system current DateTime in the format indicated by 'sDateTimeFormat'.
    //
    //	COMMENTS:
    //	- 'sTimeEnvironment' must be 'DTL_LOCAL' or 'DTL_GMT'.
    //
    //  EXCEPTIONS:
    //  - In case of error, the function returns ''.
    //
    public String getNow(String sTimeEnvironment, String sDateTimeFormat)
    {
        // Stays '' for a null or unrecognised environment, and for a null or unknown format,
        // because formatDateTime returns '' in those cases.
        String result = "";

        try
        {
            Calendar oCalendar = null;

            // Only the two DTL_ keys are recognised: DTL_LOCAL uses the default time zone and
            // DTL_GMT a Gregorian calendar in GMT. Any other value leaves oCalendar null, so the
            // first get below throws and the method returns ''. A null sTimeEnvironment throws
            // here with the same outcome.
            if (sTimeEnvironment.equals(DTL_LOCAL))
                oCalendar = Calendar.getInstance();
            else
            {
                if (sTimeEnvironment.equals(DTL_GMT))
                    oCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            }

            // Every piece is zero-padded to the width that formatDateTime and parseDateTime
            // assume, e.g. day 5 becomes '05'; without this the fixed positions parseDateTime
            // reads would shift.
            String sDay = "" + oCalendar.get(Calendar.DAY_OF_MONTH);
            if (sDay.length() == 1)
                sDay = "0" + sDay;

            //calendar months value start in 0
            String sMonth = "" + (oCalendar.get(Calendar.MONTH) + 1);
            if (sMonth.length() == 1)
                sMonth = "0" + sMonth;

            // The year is not padded, so a year below 1000 would come out shorter than four
            // digits.
            String sYear = new Integer(oCalendar.get(Calendar.YEAR))
                            .toString();

            String sHour = "" + oCalendar.get(Calendar.HOUR_OF_DAY);
            if (sHour.length() == 1)
                sHour = "0" + sHour;

            String sMinute = "" + oCalendar.get(Calendar.MINUTE);
            if (sMinute.length() == 1)
                sMinute = "0" + sMinute;

            String sSecond = "" + oCalendar.get(Calendar.SECOND);
            if (sSecond.length() == 1)
                sSecond = "0" + sSecond;

            // Milliseconds need three digits: 7 becomes '007' and 45 becomes '045'. Values 0 to
            // 999 never give more than three.
            String sMilis = "" + oCalendar.get(Calendar.MILLISECOND);
            if (sMilis.length() == 2)
                sMilis = "0" + sMilis;
            else if (sMilis.length() == 1)
                sMilis = "00" + sMilis;

            // Both time environments produce the same layout; only the wall-clock values differ.
            result = formatDateTime(sDay, sMonth, sYear, sHour, sMinute, sSecond,
                            sMilis, sDateTimeFormat);
        }
        catch (Exception oError)
        {
            TraceLog.trace(
                            TraceLog.LEVEL_EXCEPTION,
                            this,
                            "",
                            oError);
        }

        return result;
    }// getNow

    //
    // addToDate
    //
    //	DESCRIPTION:
    //	Adds to one element of the date represented by 'sDateTime' an integer value
    //
    //	COMMENTS:
    //	- 'nDateTimeElement' must be one of the field constants defined in the Java class
    //    'java.util.Calendar'.
    //  - The result date will fit 'sDateTimeFormat'. 
    //
    // 	EXCEPTIONS:
    //  - In case of error, the function returns ''.
    //
    public String addToDate(String sDateTime1, String sDateTimeFormat,
                    int nDateTimeElement, int nToAdd)
    {
        // '' is returned when parsing, adding or formatting fails.
        String result = "";

        try
        {
            // The date is read and written back in the same format, so fields that format lacks
            // are lost. With DTF_DB_STR_DATE, adding 25 to HOUR_OF_DAY moves the day forward, but
            // the hour itself does not appear in the result.
            Calendar oCalendar = parseDateTime(sDateTime1, sDateTimeFormat);
            // Calendar.add carries over into larger fields: adding 90 to Calendar.MINUTE at 10:45
            // gives 12:15, and a negative nToAdd subtracts. If parseDateTime returned null, this
            // line throws and the result stays ''.
            oCalendar.add(nDateTimeElement, nToAdd);
            result = formatCalendar(oCalendar, sDateTimeFormat);
        }
        catch (Exception oError)
        {
            TraceLog.trace(
                            TraceLog.LEVEL_EXCEPTION,
                            this,
                            "",
                            oError);
        }

        return result;
    }//addToDate

    //
    // formatDateTime
    //
    //	DESCRIPTION:
    //	Builds a DateTime string from its elements, which fits the format 'sDateTimeFormat'.
    //
    //	COMMENTS:
    //  - For an unknown 'sDateTimeFormat' the function returns ''.
    //
    //  EXCEPTIONS:
    //  - In case of error, the function returns ''.
    //
    public String formatDateTime(String sDay, String sMonth,
                    String sYear, String sHour, String sMinute, String sSecond,
                    String sMilis, String sDateTimeFormat)
    {
        // Starts and ends as '' when the format matches no branch, so an unknown key quietly
        // yields ''.
        String sDateTime = "";

        try
        {
            sDateTime = "";

            // The branches compare against the DTF_ keys, not against patterns. Each branch only
            // joins the given pieces, so the caller must pass them already padded, as getNow and
            // formatCalendar do. A null piece appears as 'null' in the text.
            if (sDateTimeFormat.equals(DTF_NORMAL_STR_DATE_TIME))
            {
                sDateTime = sDateTime + sDay;
                sDateTime = sDateTime + "/";
                sDateTime = sDateTime + sMonth;
                sDateTime = sDateTime + "/";
                sDateTime = sDateTime + sYear;
                sDateTime = sDateTime + " ";
                sDateTime = sDateTime + sHour;
                sDateTime = sDateTime + ":";
                sDateTime = sDateTime + sMinute;
                sDateTime = sDateTime + ":";
                sDateTime = sDateTime + sSecond;
                sDateTime = sDateTime + ".";
                sDateTime = sDateTime + sMilis;
            }
            else if (sDateTimeFormat.equals(DTF_NORMAL_STR_DATE))
            {
                sDateTime = sDateTime + sDay;
                sDateTime = sDateTime + "/";
                sDateTime = sDateTime + sMonth;
                sDateTime = sDateTime + "/";
                sDateTime = sDateTime + sYear;
            }
            else if (sDateTimeFormat.equals(DTF_MILLIS))
            {
                Long oLong;
                Date oDate;

                // The pieces are first joined in the DTF_NORMAL_STR_DATE_TIME layout so that
                // SimpleDateFormat can read them back.
                sDateTime = sDay + "/" + sMonth + "/" + sYear + " " + sHour + ":"
                                + sMinute + ":" + sSecond + "." + sMilis;

                SimpleDateFormat oSDF = new SimpleDateFormat(
                                "dd/MM/yyyy HH:mm:ss.SSS");
                // The pieces are read as UTC wall-clock values, the same zone parseDateTime uses
                // when it splits an epoch value, so the number produced does not depend on the
                // device zone.
                oSDF.setTimeZone(TimeZone.getTimeZone("UTC"));

                // A non-numeric piece makes parse throw ParseException, and the catch below then
                // returns ''. The formatter is lenient by default, so an out-of-range piece such
                // as minute '75' rolls over instead of failing.
                oDate = oSDF.parse(sDateTime);
                oLong = oDate.getTime();

                // Long.toString keeps the sign, so times before the epoch give a negative number.
                sDateTime = oLong.toString();
            }
            else if (sDateTimeFormat.equals(DTF_DEC))
            {
                // DTF_DEC has no separators. Its seventeen characters are year, month, day, hour,
                // minute, second and three millisecond digits, which parseDateTime reads from
                // positions 0, 4, 6, 8, 10, 12 and 14.
                sDateTime = sDateTime + sYear;
                sDateTime = sDateTime + sMonth;
                sDateTime = sDateTime + sDay;
                sDateTime = sDateTime + sHour;
                sDateTime = sDateTime + sMinute;
                sDateTime = sDateTime + sSecond;
                sDateTime = sDateTime + sMilis;
            }
            else if (sDateTimeFormat.equals(DTF_DEC_IN_MINUTES))
            {
                // Same as DTF_DEC but cut after the minutes: twelve characters.
                sDateTime = sDateTime + sYear;
                sDateTime = sDateTime + sMonth;
                sDateTime = sDateTime + sDay;
                sDateTime = sDateTime + sHour;
                sDateTime = sDateTime + sMinute;
            }
            else if (sDateTimeFormat.equals(DTF_FILE))
            {
                // Seconds and milliseconds are dropped, so parseDateTime restores them as 0.
                sDateTime = sDateTime + sYear;
                sDateTime = sDateTime + "-";
                sDateTime = sDateTime + sMonth;
                sDateTime = sDateTime + "-";
                sDateTime = sDateTime + sDay;
                sDateTime = sDateTime + "_";
                sDateTime = sDateTime + sHour;
                sDateTime = sDateTime + "-";
                sDateTime = sDateTime + sMinute;
            }
            else if (sDateTimeFormat.equals(DTF_DB_STR_DATE))
            {
                // Date only; parseDateTime sets the time of a DTF_DB_STR_DATE value to
                // 00:00:00.000.
                sDateTime = sDateTime + sYear;
                sDateTime = sDateTime + "-";
                sDateTime = sDateTime + sMonth;
                sDateTime = sDateTime + "-";
                sDateTime = sDateTime + sDay;
            }
            else if (sDateTimeFormat.equals(DTF_DB_STR_DATE_TIME))
            {
                // The 'T' sits at index 10, between the date and the time, which matches
                // parseDateTime reading the hour from index 11.
                sDateTime = sDateTime + sYear;
                sDateTime = sDateTime + "-";
                sDateTime = sDateTime + sMonth;
                sDateTime = sDateTime + "-";
                sDateTime = sDateTime + sDay;
                sDateTime = sDateTime + "T";
                sDateTime = sDateTime + sHour;
                sDateTime = sDateTime + ":";
                sDateTime = sDateTime + sMinute;
                sDateTime = sDateTime + ":";
                sDateTime = sDateTime + sSecond;
            }
            else if (sDateTimeFormat.equals(DTF_UTC))
            {
                // ' T ' with its spaces and the trailing ' UTC' are literal text. The pieces are
                // written unchanged, whatever zone they came from, and the spaces are why
                // parseDateTime reads the hour at index 13 and the minute at 16.
                sDateTime = sDateTime + sYear;
                sDateTime = sDateTime + "-";
                sDateTime = sDateTime + sMonth;
                sDateTime = sDateTime + "-";
                sDateTime = sDateTime + sDay;
                sDateTime = sDateTime + " T ";
                sDateTime = sDateTime + sHour;
                sDateTime = sDateTime + ":";
                sDateTime = sDateTime + sMinute;
                sDateTime = sDateTime + " UTC";
            }
            else if (sDateTimeFormat.equals(DTF_DB_POSTGRESQL_STR_DATE_TIME))
            {
                // Like DTF_DB_STR_DATE_TIME, with a space instead of 'T'; parseDateTime reads the
                // same positions for both.
                sDateTime = sDateTime + sYear;
                sDateTime = sDateTime + "-";
                sDateTime = sDateTime + sMonth;
                sDateTime = sDateTime + "-";
                sDateTime = sDateTime + sDay;
                sDateTime = sDateTime + " ";
                sDateTime = sDateTime + sHour;
                sDateTime = sDateTime + ":";
                sDateTime = sDateTime + sMinute;
                sDateTime = sDateTime + ":";
                sDateTime = sDateTime + sSecond;
            }
            else if (sDateTimeFormat.equals(DTF_ONTOINSTANCE_STR_DATE_TIME))
            {
                // The time digits follow 'T' with no separators, so parseDateTime reads hour,
                // minute and second at 11, 13 and 15.
                sDateTime = sDateTime + sYear;
                sDateTime = sDateTime + "-";
                sDateTime = sDateTime + sMonth;
                sDateTime = sDateTime + "-";
                sDateTime = sDateTime + sDay;
                sDateTime = sDateTime + "T";
                sDateTime = sDateTime + sHour;
                sDateTime = sDateTime + sMinute;
                sDateTime = sDateTime + sSecond;
            }
            else if (sDateTimeFormat.equals(DTF_NORMAL_STR_TIME))
            {
                // Time only. parseDateTime refuses this format, so a DTF_NORMAL_STR_TIME string
                // cannot be fed back into the other methods.
                sDateTime = sDateTime + sHour;
                sDateTime = sDateTime + ":";
                sDateTime = sDateTime + sMinute;
                sDateTime = sDateTime + ":";
                sDateTime = sDateTime + sSecond;
            }
        }
        catch (Exception oError)
        {
            TraceLog.trace(
                            TraceLog.LEVEL_EXCEPTION,
                            this,
                            "",
                            oError);
            // Discards any partly built text, so a failure yields ''.
            sDateTime = "";
        }

        return sDateTime;
    }// formatDateTime

    //
    // formatCalendar
    //
    //	DESCRIPTION:
    //	Obtains the calendar represented by 'oCalendar', as a date string, which fits
    //	the format 'sDateFormat'
    //
    //	COMMENTS:
    //	- See those of the 'formatDateTime' function.
    //
    public String formatCalendar(Calendar oCalendar, String sDateFormat)
    {
        // Returned as '' for a null calendar or on failure; on success the try block returns
        // directly.
        String sDateTime = "";

        try
        {
            // A null calendar is traced at error level rather than as an exception.
            if (oCalendar == null)
            {
                TraceLog.trace(
                                TraceLog.LEVEL_ERROR,
                                this,
                                "Calendar object is null.");
            }
            else
            {
                // Same padding as getNow; the two must stay in step because formatDateTime relies
                // on fixed widths.
                String sDay = ""
                                + oCalendar
                                .get(Calendar.DAY_OF_MONTH);
                if (sDay.length() == 1)
                    sDay = "0" + sDay;

                //calendar months value start in 0
                String sMonth = ""
                                + (oCalendar.get(Calendar.MONTH) + 1);
                if (sMonth.length() == 1)
                    sMonth = "0" + sMonth;

                String sYear = new Integer(
                                oCalendar.get(Calendar.YEAR)).toString();

                String sHour = ""
                                + oCalendar.get(Calendar.HOUR_OF_DAY);
                if (sHour.length() == 1)
                    sHour = "0" + sHour;

                String sMinute = ""
                                + oCalendar.get(Calendar.MINUTE);
                if (sMinute.length() == 1)
                    sMinute = "0" + sMinute;

                String sSecond = ""
                                + oCalendar.get(Calendar.SECOND);
                if (sSecond.length() == 1)
                    sSecond = "0" + sSecond;

                String sMilis = ""
                                + oCalendar.get(Calendar.MILLISECOND);
                if (sMilis.length() == 2)
                    sMilis = "0" + sMilis;
                else if (sMilis.length() == 1)
                    sMilis = "00" + sMilis;

                // The format key is passed on unchanged, so an unknown key gives ''.
                return formatDateTime(sDay, sMonth, sYear, sHour, sMinute,
                                sSecond, sMilis, sDateFormat);
            }
        }
        catch (Exception oError)
        {
            TraceLog.trace(
                            TraceLog.LEVEL_EXCEPTION,
                            this,
                            "",
                            oError);
            sDateTime = "";
        }

        return sDateTime;
    }// formatCalendar

    //
    // isAfter
    //
    //	DESCRIPTION:
    //	This function checks whether a Date is after than other.
    //
    //	EXCEPTIONS:
    //	- In case of error, the function returns 'False'.
    //
    //	RETURN:
    //	  The function returns 'True' if the first parameter denotes a date after the second one,
    // 	otherwise it returns 'False'.
    //
    public boolean isAfter(String sDate1, String sDateTime1Format,
                    String sDate2, String sDateTime2Format)
    {
        // false is also the answer for equal moments, because Calendar.after is strict.
        boolean bIsIt = false;

        try
        {
            // The two strings may use different formats; both become Calendars in the default time
            // zone and are compared as instants. If either fails to parse, its Calendar is null,
            // the comparison throws and the result stays false, which callers cannot tell apart
            // from 'not after'.
            Calendar hDateTime1 = parseDateTime(sDate1, sDateTime1Format);
            Calendar hDateTime2 = parseDateTime(sDate2, sDateTime2Format);

            bIsIt = hDateTime1.after(hDateTime2);
        }
        catch (Exception oError)
        {
            TraceLog.trace(
                            TraceLog.LEVEL_EXCEPTION,
                            this,
                            "",
                            oError);
        }

        return bIsIt;
    }// isAfter

    //
    // getPaddedDateElement
    //
    //	DESCRIPTION:
    //	Obtains an element of the date represented by 'sDateTime', as an string, which length allways
    //	is of 2 (or 3 in the case of miliseconds) digits; the year is not padded.
    //
    //	COMMENTS:
    //	- See those of the function 'getDateElement' and 'parseDateTime'. 
    //
    //  EXCEPTIONS:
    //  - In case of error, the function returns ''.
    //
    public String getPaddedDateElement(String sDateTime,
                    String sDateTimeFormat, int nDateTimeElement)
    {
        // '' covers both a failed lookup and an exception.
        String sResult = "";

        try
        {
            // getDateElement has already turned MONTH into 1..12, so no shift is needed here.
            // Its error value -1 leaves the result ''.
            int nElement = getDateElement(sDateTime, sDateTimeFormat, nDateTimeElement);
            // For example, day 5 gives '5', which is padded below to '05'. After a failed lookup
            // sResult stays '' and no padding applies, because its length is 0.
            if (nElement != -1)
                sResult = Integer.valueOf(nElement).toString();

            // The widths match formatCalendar: two digits for day, month, hour, minute and second,
            // and three for milliseconds.
            if (nDateTimeElement == Calendar.DAY_OF_MONTH)
            {
                if (sResult.length() == 1)
                    sResult = "0" + sResult;
            }
            else if (nDateTimeElement == Calendar.MONTH)
            {
                // if nDateTimeElement is 'Calendar.MONTH', it start value is '0'
                if (sResult.length() == 1)
                    sResult = "0" + sResult;
            }
            else if (nDateTimeElement == Calendar.YEAR)
            {
                // the year is returned as it is
            }
            else if (nDateTimeElement == Calendar.HOUR_OF_DAY)
            {
                if (sResult.length() == 1)
                    sResult = "0" + sResult;
            }
            else if (nDateTimeElement == Calendar.MINUTE)
            {
                if (sResult.length() == 1)
                    sResult = "0" + sResult;
            }
            else if (nDateTimeElement == Calendar.SECOND)
            {
                if (sResult.length() == 1)
                    sResult = "0" + sResult;
            }
            else if (nDateTimeElement == Calendar.MILLISECOND)
            {
                // Three digits, as in formatCalendar and getNow.
                if (sResult.length() == 2)
                    sResult = "0" + sResult;
                else if (sResult.length() == 1)
                    sResult = "00" + sResult;
            }
            else
            {
                // For any other field, the unpadded number computed above is still returned; an
                // error is only traced.
                TraceLog.trace(
                                TraceLog.LEVEL_ERROR,
                                this,
                                "The value '"
                                                + nDateTimeElement
                                                + "' is not a valid value for the parameter 'nDateTimeElement'.");
            }
        }
        catch (Exception oError)
        {
            // Cleared so an exception never returns a partly padded value.
            sResult = "";
            TraceLog.trace(
                            TraceLog.LEVEL_EXCEPTION,
                            this,
                            "",
                            oError);
        }

        return sResult;
    }//getPaddedDateElement

    //
    // parseDateTime
    //
    //	DESCRIPTION:
    //	Transforms a String representing a Date and a DateFormat to a Calendar.  	
    //
    //	COMMENTS:
    //	- A 'DTF_NORMAL_STR_TIME' DateTime can not be converted.
    //	- For an unknown format all the elements are set to '0'.
    //
    //	EXCEPTIONS:
    //	- In case of error, the function returns 'null'.
    //
    public Calendar parseDateTime(String sDateTime, String sDateTimeFormat)
    {
        // null is the result for DTF_NORMAL_STR_TIME, for a string that does not fit its format,
        // and for any later failure.
        Calendar dtDateTime = null;
        // Each branch assigns all seven. The month is 1..12 as written in the text, and the shift
        // to Calendar's 0-based month happens only when the fields are set below.
        int year, month, day, hour, minute, second, milis;

        try
        {
            // The inner try separates text that does not fit the format, which is reported
            // together with the string and the format, from failures while building the Calendar,
            // which the outer handler catches.
            try
            {
                // Fields are cut at fixed character positions, so the input must be zero-padded
                // exactly as formatDateTime writes it. In 'dd/MM/yyyy HH:mm:ss.SSS' the day is
                // 0-2, month 3-5, year 6-10, hour 11-13, minute 14-16, second 17-19 and
                // milliseconds 20-23, with exclusive ends. A short string makes substring throw
                // and a non-digit makes the Integer constructor throw; the inner catch handles
                // both. Separators are never checked.
                if (sDateTimeFormat.equals(DTF_NORMAL_STR_DATE_TIME))
                {
                    day = new Integer(sDateTime.substring(0, 2)).intValue();
                    month = new Integer(sDateTime.substring(3, 5)).intValue();
                    year = new Integer(sDateTime.substring(6, 10)).intValue();
                    hour = new Integer(sDateTime.substring(11, 13)).intValue();
                    minute = new Integer(sDateTime.substring(14, 16)).intValue();
                    second = new Integer(sDateTime.substring(17, 19)).intValue();
                    milis = new Integer(sDateTime.substring(20, 23)).intValue();
                }
                else if (sDateTimeFormat.equals(DTF_NORMAL_STR_DATE))
                {
                    day = new Integer(sDateTime.substring(0, 2)).intValue();
                    month = new Integer(sDateTime.substring(3, 5)).intValue();
                    year = new Integer(sDateTime.substring(6, 10)).intValue();
                    hour = 0;
                    minute = 0;
                    second = 0;
                    milis = 0;
                }
                else if (sDateTimeFormat.equals(DTF_MILLIS))
                {
                    // The epoch value is turned into text in UTC and then cut at the same
                    // positions as DTF_NORMAL_STR_DATE_TIME, so the fields below are UTC
                    // wall-clock values. A non-numeric string makes new Long throw.
                    Date oDateTime = new Date((new Long(sDateTime)).longValue());
                    SimpleDateFormat oSDF = new SimpleDateFormat(
                                    "dd/MM/yyyy HH:mm:ss.SSS");
                    oSDF.setTimeZone(TimeZone.getTimeZone("UTC"));

                    String sDateTimeStr = oSDF.format(oDateTime);

                    day = new Integer(sDateTimeStr.substring(0, 2)).intValue();
                    month = new Integer(sDateTimeStr.substring(3, 5)).intValue();
                    year = new Integer(sDateTimeStr.substring(6, 10)).intValue();
                    hour = new Integer(sDateTimeStr.substring(11, 13)).intValue();
                    minute = new Integer(sDateTimeStr.substring(14, 16)).intValue();
                    second = new Integer(sDateTimeStr.substring(17, 19)).intValue();
                    milis = new Integer(sDateTimeStr.substring(20, 23)).intValue();
                }
                else if (sDateTimeFormat.equals(DTF_DEC))
                {
                    // Only the positions listed are read, so characters after the last one are
                    // ignored, here and in every branch.
                    year = new Integer(sDateTime.substring(0, 4)).intValue();
                    month = new Integer(sDateTime.substring(4, 6)).intValue();
                    day = new Integer(sDateTime.substring(6, 8)).intValue();
                    hour = new Integer(sDateTime.substring(8, 10)).intValue();
                    minute = new Integer(sDateTime.substring(10, 12)).intValue();
                    second = new Integer(sDateTime.substring(12, 14)).intValue();
                    milis = new Integer(sDateTime.substring(14, 17)).intValue();
                }
                else if (sDateTimeFormat.equals(DTF_DEC_IN_MINUTES))
                {
                    year = new Integer(sDateTime.substring(0, 4)).intValue();
                    month = new Integer(sDateTime.substring(4, 6)).intValue();
                    day = new Integer(sDateTime.substring(6, 8)).intValue();
                    hour = new Integer(sDateTime.substring(8, 10)).intValue();
                    minute = new Integer(sDateTime.substring(10, 12)).intValue();
                    second = 0;
                    milis = 0;
                }
                else if (sDateTimeFormat.equals(DTF_FILE))
                {
                    // Reads 'yyyy-MM-dd_HH-mm'; seconds and milliseconds become 0.
                    year = new Integer(sDateTime.substring(0, 4)).intValue();
                    month = new Integer(sDateTime.substring(5, 7)).intValue();
                    day = new Integer(sDateTime.substring(8, 10)).intValue();
                    hour = new Integer(sDateTime.substring(11, 13)).intValue();
                    minute = new Integer(sDateTime.substring(14, 16)).intValue();
                    second = 0;
                    milis = 0;
                }
                else if (sDateTimeFormat.equals(DTF_DB_STR_DATE))
                {
                    year = new Integer(sDateTime.substring(0, 4)).intValue();
                    month = new Integer(sDateTime.substring(5, 7)).intValue();
                    day = new Integer(sDateTime.substring(8, 10)).intValue();
                    hour = 0;
                    minute = 0;
                    second = 0;
                    milis = 0;
                }
                else if (sDateTimeFormat.equals(DTF_DB_STR_DATE_TIME))
                {
                    // Same positions as DTF_DB_POSTGRESQL_STR_DATE_TIME. The character at index 10
                    // is not checked, so either key parses both layouts.
                    year = new Integer(sDateTime.substring(0, 4)).intValue();
                    month = new Integer(sDateTime.substring(5, 7)).intValue();
                    day = new Integer(sDateTime.substring(8, 10)).intValue();
                    hour = new Integer(sDateTime.substring(11, 13)).intValue();
                    minute = new Integer(sDateTime.substring(14, 16)).intValue();
                    second = new Integer(sDateTime.substring(17, 19)).intValue();
                    milis = 0;
                }
                else if (sDateTimeFormat.equals(DTF_UTC))
                {
                    year = new Integer(sDateTime.substring(0, 4)).intValue();
                    month = new Integer(sDateTime.substring(5, 7)).intValue();
                    day = new Integer(sDateTime.substring(8, 10)).intValue();
                    // The hour starts at 13 because of the ' T ' separator at indices 10-12. The '
                    // UTC' suffix is not read, and the values are not shifted from UTC.
                    hour = new Integer(sDateTime.substring(13, 15)).intValue();
                    minute = new Integer(sDateTime.substring(16, 18)).intValue();
                    second = 0;
                    milis = 0;
                }
                else if (sDateTimeFormat.equals(DTF_DB_POSTGRESQL_STR_DATE_TIME))
                {
                    year = new Integer(sDateTime.substring(0, 4)).intValue();
                    month = new Integer(sDateTime.substring(5, 7)).intValue();
                    day = new Integer(sDateTime.substring(8, 10)).intValue();
                    hour = new Integer(sDateTime.substring(11, 13)).intValue();
                    minute = new Integer(sDateTime.substring(14, 16)).intValue();
                    second = new Integer(sDateTime.substring(17, 19)).intValue();
                    milis = 0;
                }
                else if (sDateTimeFormat.equals(DTF_ONTOINSTANCE_STR_DATE_TIME))
                {
                    year = new Integer(sDateTime.substring(0, 4)).intValue();
                    month = new Integer(sDateTime.substring(5, 7)).intValue();
                    day = new Integer(sDateTime.substring(8, 10)).intValue();
                    hour = new Integer(sDateTime.substring(11, 13)).intValue();
                    // Hour, minute and second are adjacent digit pairs after 'T': 11-13, 13-15 and
                    // 15-17.
                    minute = new Integer(sDateTime.substring(13, 15)).intValue();
                    second = new Integer(sDateTime.substring(15, 17)).intValue();
                    milis = 0;
                }
                else if (sDateTimeFormat.equals(DTF_NORMAL_STR_TIME))
                {
                    // Refused outright; the caller receives null.
                    TraceLog.trace(
                                    TraceLog.LEVEL_ERROR,
                                    this,
                                    "The DateTime '"
                                                    + sDateTime
                                                    + "', which format is '"
                                                    + sDateTimeFormat
                                                    + "', can not be converted to Calendar.");
                    return dtDateTime;
                }
                else
                {
                    // An unknown format key raises no error here: every field is zero, and the
                    // caller gets a Calendar built from these zeros.
                    year = 0;
                    month = 0;
                    day = 0;
                    hour = 0;
                    minute = 0;
                    second = 0;
                    milis = 0;
                }
            }
            catch (Exception oError)
            {
                // Traced at error level rather than as an exception; the caller only sees null.
                TraceLog.trace(
                                TraceLog.LEVEL_ERROR,
                                this,
                                "The DateTime '"
                                                + sDateTime
                                                + "' does not fit the DateTime format '"
                                                + sDateTimeFormat + "'.");
                return dtDateTime;
            }

            // getInstance starts from the current moment in the default time zone. Every field
            // from year down to milliseconds is overwritten, so nothing of the current time is
            // left.
            dtDateTime = Calendar.getInstance();

            dtDateTime.set(Calendar.YEAR, year);
            // Text months are 1..12 while Calendar.MONTH is 0-based, so '03' becomes 2.
            // Out-of-range values are not rejected; the lenient Calendar rolls them over when
            // fields are next computed.
            dtDateTime.set(Calendar.MONTH, month - 1);
            dtDateTime.set(Calendar.DAY_OF_MONTH, day);
            dtDateTime.set(Calendar.HOUR_OF_DAY, hour);
            dtDateTime.set(Calendar.MINUTE, minute);
            dtDateTime.set(Calendar.SECOND, second);
            dtDateTime.set(Calendar.MILLISECOND, milis);
        }
        catch (Exception oError)
        {
            TraceLog.trace(
                            TraceLog.LEVEL_EXCEPTION,
                            this,
                            "",
                            oError);
            // Discards a partly set Calendar.
            return null;
        }

        return dtDateTime;
    }// parseDateTime

    // ================================================================================
    // DTF_ DateTime Format Constants
    // ================================================================================

    //	yyyyMMddHHmmssSSS
    public static final String		DTF_DEC								= "DTF_DEC";

    //	yyyyMMddHHmm
    public static final String		DTF_DEC_IN_MINUTES					= "DTF_DEC_IN_MINUTES";

    //	yyyy-MM-dd_HH-mm
    public static final String		DTF_FILE							= "DTF_FILE";

    //	yyyy-MM-ddTHH:mm:ss
    public static final String		DTF_DB_STR_DATE_TIME				= "DTF_DB_STR_DATE_TIME";

    //  only milis since January 1, 1970, 00:00:00 GMT
    public static final String		DTF_MILLIS							= "DTF_MILLIS";

    //	dd/MM/yyyy HH:mm:ss.SSS
    public static final String		DTF_NORMAL_STR_DATE_TIME			= "DTF_NORMAL_STR_DATE_TIME";

    //	dd/MM/yyyy
    public static final String		DTF_NORMAL_STR_DATE					= "DTF_NORMAL_STR_DATE";

    //	HH:mm:ss
    public static final String		DTF_NORMAL_STR_TIME					= "DTF_NORMAL_STR_TIME";

    //	yyyy-MM-dd HH:mm:ss
    public static final String		DTF_DB_POSTGRESQL_STR_DATE_TIME		= "DTF_DB_POSTGRESQL_STR_DATE_TIME";

    //	yyyy-MM-ddTHHmmss
    public static final String		DTF_ONTOINSTANCE_STR_DATE_TIME		= "DTF_ONTOINSTANCE_STR_DATE_TIME";

    //	yyyy-MM-dd
    public static final String		DTF_DB_STR_DATE						= "DTF_DB_STR_DATE";

    //	yyyy-MM-dd T HH:mm UTC
    public static final String		DTF_UTC								= "DTF_UTC";

    // ================================================================================
    // DTL_ DateTime Locale Constants
    // ================================================================================
    public static final String		DTL_GMT								= "DTL_GMT";
    /**
     * getNow compares its environment argument with DTL_LOCAL and DTL_GMT only; any other string
     * makes it return ''.
     */
    public static final String		DTL_LOCAL							= "DTL_LOCAL";

}//DateUtils
