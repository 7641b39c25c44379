package com.novell.admin.sharedcontentv1;

import java.text.DateFormat;
import java.util.Date;

/**
 * The data of a directory time stamp (twin of CommonTimeStamp).
 */
public class SharedTimeStamp
{
    /** Timestamp in seconds. */
    public long m_seconds;

    /** Replica number. */
    public int m_replica;

    /** Event number. */
    public int m_event;

    public SharedTimeStamp(int seconds, int replica, int event)
    {
        super();
        m_seconds = (long) seconds;
        m_replica = replica;
        m_event = event;
    }

    /**
     * Builds a string of the timestamp's date and time in the default time zone, using the
     * specified DateFormat style.
     */
    public String displayDateTime(final int dateTimeStyle)
    {
        return DateFormat.getDateTimeInstance(dateTimeStyle, dateTimeStyle).format(new Date(m_seconds * 1000));
    }
}
