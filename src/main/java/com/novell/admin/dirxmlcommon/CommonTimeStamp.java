package com.novell.admin.dirxmlcommon;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class contains the data for a timestamp, and methods to
 * display a timestamp in a string, in varying date and time
 * formats.
 */
public class CommonTimeStamp
{
    /**
     * Timestamp in seconds.
     *
     * @is.field name="m_seconds" description="Timestamp in seconds."
     */
    public long m_seconds;

    /**
     * Replica number.
     *
     * @is.field name="m_replica" description="Replica number."
     */
    public int m_replica;

    /**
     * Event number.
     *
     * @is.field name="m_event" description="Event number."
     */
    public int m_event;


    /**
     * Common timestamp constructor.
     *
     * @is.constr description="Common timestamp constructor"
     * @is.constrarg name="seconds" description="Timestamp seconds"
     * @is.constrarg name="replica" description="Timestamp replica number"
     * @is.constrarg name="event" description="Timestamp event number"
     */
    public CommonTimeStamp(int seconds, int replica, int event)
    {
        super();
        m_seconds = (long) seconds;
        m_replica = replica;
        m_event = event;
    }


    /**
     * Builds a string of the timestamp's date, using "long" date style.
     *
     * @is.method description="Builds a string of the timestamp's date, using
     *            'long' date style."
     * @is.ret description="A string of the timestamp's date, using 'long' date
     *         style."
     */
    public String displayDate()
    {
        return displayDate(DateFormat.LONG);
    }


    /**
     * Builds a string of the timestamp's date, using the specified date style.
     *
     * @is.method description="Builds a string of the timestamp's date, using
     *            the specified date style."
     * @is.arg name="dateStyle" description="date style for the string"
     * @is.ret description="A string of the timestamp's date, using the
     *         specified date style."
     */
    public String displayDate(final int dateStyle)
    {
        final DateFormat dateFormat = DateFormat.getDateInstance(dateStyle);
        dateFormat.setTimeZone(TimeZone.getDefault());

        return dateFormat.format(buildCalendar().getTime());
    }


    /**
     * Builds a string of the timestamp's time stamp, using the "long" date and
     * time style.
     *
     * @is.method description="Builds a string of the timestamp's time stamp,
     *            using the 'long' date and time style."
     * @is.ret description="A string of the timestamp's time stamp, using the
     *         'long' date and time style."
     */
    public String displayDateTime()
    {
        return displayDateTime(DateFormat.LONG);
    }


    /**
     * Builds a string of the timestamp's date and time, using the specified
     * date and time style.
     *
     * @is.method description="Builds a string of the timestamp's date and time,
     *            using the specified date and time style."
     * @is.arg name="dateTimeStyle" description="date and time style for the
     *         string"
     * @is.ret description="A string of the timestamp's date and time, using the
     *         specified date and time style."
     */
    public String displayDateTime(final int dateTimeStyle)
    {
        final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(dateTimeStyle, dateTimeStyle);
        dateTimeFormat.setTimeZone(TimeZone.getDefault());

        return dateTimeFormat.format(buildCalendar().getTime());
    }


    /**
     * Builds a string of the timestamp's time, using the "long" time style.
     *
     * @is.method description="Builds a string of the timestamp's time, using
     *            the 'long' time style."
     * @is.ret description="A string of the timestamp's time, using the 'long'
     *         time style."
     */
    public String displayTime()
    {
        return displayTime(DateFormat.LONG);
    }


    /**
     * Builds a string of the timestamp's time, using the specified time style.
     *
     * @is.method description="Builds a string of the timestamp's time, using
     *            the specified time style."
     * @is.arg name="timeStyle" description="time style for the string"
     * @is.ret description="A string of the timestamp's time, using the
     *         specified time style."
     */
    public String displayTime(final int timeStyle)
    {
        final DateFormat timeFormat = DateFormat.getTimeInstance(timeStyle);
        timeFormat.setTimeZone(TimeZone.getDefault());

        return timeFormat.format(buildCalendar().getTime());
    }


    /**
     * Builds a calendar initialized to the timestamp date and time value.
     *
     * @is.method description="Builds a calendar initialized to the timestamp
     *            date and time value."
     * @is.ret description="A calendar initialized to the timestamp date and
     *         time value."
     */
    private Calendar buildCalendar()
    {
        // Create a calendar object which references the default time zone and
        // is set to the default locale.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        // Build a Date object to refer to.  Convert the timestamp seconds value
        // to milliseconds.
        calendar.setTime(new Date(m_seconds * 1000));

        return calendar;
    }
}
