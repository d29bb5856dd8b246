package com.lansadex.externaloperations.savedsearchmailer;

import com.lansadex.openfoundation.util.XPDateTime;

import java.text.DateFormat;
import java.util.Date;

/**
 * Turns free text into an XPDateTime by trying java.text date-time styles in the default locale.
 */
class DateParser
{
   /**
    * The first style that parses wins, so the order decides how ambiguous text is read. Returns
    * null if no style matches, and also for null input, since every failure is swallowed.
    */
   static XPDateTime parse(String s)
   {
       XPDateTime result = null;
       Date d = null;

       // attempt to parse the date as a default date-time

       if (result == null)
       {
	   try
	   {
              DateFormat df = DateFormat.getDateTimeInstance();

              // DateFormat.parse reads from the start and ignores trailing text, so matching a
              // prefix is enough.
              d = df.parse(s);
              result = new XPDateTime(d);
	   }
           catch (Exception e)
           {
           }
       }

       // attempt to parse the date as a long date-time

       if (result == null)
       {
	   try
	   {
              DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);

              d = df.parse(s);
              result = new XPDateTime(d);
	   }
           catch (Exception e)
           {
	   }
       }

       // attempt to parse the date as a medium long date-time

       if (result == null)
       {
	   try
	   {
              DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);

              d = df.parse(s);
              result = new XPDateTime(d);
	   }
	   catch (Exception e)
	   {
	   }
       }

       // attempt to parse the date as a long medium date-time

       if (result == null)
       {
	   try
	   {
              DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);

              d = df.parse(s);
              result = new XPDateTime(d);
	   }
           catch (Exception e)
           {
           }
       }

       // attempt to parse the date as a medium medium date-time

       if (result == null)
       {
	   try
	   {
              DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

              d = df.parse(s);
              result = new XPDateTime(d);
	   }
           catch (Exception e)
           {
           }
       }

       // attempt to parse the date as a medium short date-time

       if (result == null)
       {
	   try
	   {
              DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

              d = df.parse(s);
              result = new XPDateTime(d);
	   }
           catch (Exception e)
           {
           }
       }

       // attempt to parse the date as a short medium date-time

       if (result == null)
       {
	   try
	   {
              DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

              d = df.parse(s);
              result = new XPDateTime(d);
	   }
           catch (Exception e)
           {
           }
       }

       // attempt to parse the date as a short short date-time

       if (result == null)
       {
	   try
	   {
              DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

              d = df.parse(s);
              result = new XPDateTime(d);
	   }
           catch (Exception e)
           {
           }
       }

       // give up

       return result;
   }
}
