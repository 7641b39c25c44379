package com.novell.admin.sharedcontentv1;

/**
 * A directory time stamp (twin of CommonTimeStamp). Nothing reads its parts, so none is kept.
 */
public class SharedTimeStamp
{
    public SharedTimeStamp(int seconds, int replica, int event)
    {
        super();
    }
}
