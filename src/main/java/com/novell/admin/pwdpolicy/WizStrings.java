package com.novell.admin.pwdpolicy;

import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.text.MessageFormat;

/******************************************************************************
 *
 *  Static interface that provides functions to help extract strings from the
 *  Wizard resources bundle.
 *
 *****************************************************************************/
public class WizStrings
{

    public static final String EXCEPTION_HEADER = "Wiz.Java.EXCEPTION_HEADER";
    public static final String SPI_EXCEPTION = "Wiz.Java.SPI_EXCEPTION";



    /**
     * The localized string is used as a MessageFormat pattern, e.g. "Failed: {0}" with {"abc"}
     * gives "Failed: abc"; a single quote in the resource must be written '' to appear, and a
     * malformed pattern throws IllegalArgumentException.
     */
    public static String getFormattedString( String resID, Object[] objects, TaskContext taskContext )
    {
        String result = getString( resID, taskContext );
        MessageFormat mf = new MessageFormat( result );

        result = mf.format( objects );

        return( result );
    }   // getFormattedString( String resID, Object[] objects, TaskContext taskContext )


    // ************************** M E M B E R   F U N C T I O N S ****************************

    public static String getString( String resID, TaskContext taskContext )
    {
        // Every lookup uses the PolicyResources bundle and the task context's locale handling.
        return( eMFrameUtils.getLocalizedString( WizConstants.WIZ_RESOURCES, resID, taskContext ) );
    }   // getString( String resID, TaskContext taskContext )



};   // class WizStrings
