/*
 * A PageException whose header is the localized Wiz.Java.EXCEPTION_HEADER text from the wizard
 * bundle and whose detail is the caller's message.
 */
package com.novell.admin.pwdpolicy;

import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.TaskContext;

public class WizException
        extends PageException
{
    public static final int WIZ_EXCEPTION_ = 1;



    // constructor
    public WizException( String msg, TaskContext taskContext )
    {
        super( WizStrings.getString( WizStrings.EXCEPTION_HEADER, taskContext ), msg );
    }   // constructor( String msg, TaskContext taskContext )



}   // WizException
