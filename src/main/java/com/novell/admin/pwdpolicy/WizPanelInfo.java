package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.nps.gadgetManager.BaseGadgetInstance;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/******************************************************************************
 *
 *  Data about the panel being executed.  Instances are normally built by
 *  the static method buildPanelInfo().
 *
 *****************************************************************************/
public class WizPanelInfo
{
    /**
     * All fields are set once, by initializeDataMembers() in the constructor.
     */
    public AuthenticationBroker m_authBroker;
    public BaseGadgetInstance m_baseGadgetInstance;
    public boolean m_returningToOSAnchor;
    public HttpServletRequest m_httpRequest;
    public NDSNamespace m_ndsNS;
    public ObjectEntry m_rootOE;
    public ObjectEntry m_treeOE;
    public ObjectEntry m_userOE;
    public Properties m_providerProperties;
    public Properties m_requestProperties;
    public TaskContext m_taskContext;
    public Hashtable m_sessionCache;



    /***************************************************************************
     *
     *  Constructor.
     *
     **************************************************************************/
    public WizPanelInfo( BaseGadgetInstance baseGadgetInstance,
                         HttpServletRequest httpRequest,
                         TaskContext taskContext,
                         Properties requestProperties,
                         Properties providerProperties,
                         Hashtable sessionCache )
            throws SPIException
    {
        initializeDataMembers( baseGadgetInstance,
                               httpRequest,
                               taskContext,
                               requestProperties,
                               providerProperties,
                               sessionCache );
    }   // constructor


    /***************************************************************************
     *
     *  Add an object to the history
     *
     **************************************************************************/
    public void addHistory( ObjectEntry entry )
    {
        // With no task context the entry is dropped without any error.
        if ( null != m_taskContext )
        {
            m_taskContext.addToHistory( entry );
        }
    }   // addHistory( ObjectEntry entry )


    /***************************************************************************
     *
     *  Add an object to the history
     *
     **************************************************************************/
    public void addHistory( String objName, String objectType )
    {
        if ( null != m_taskContext )
        {
            m_taskContext.addToHistory( objName, objectType );
        }
    }   // addHistory( String objName, String objectType )


    /***************************************************************************
     *
     *  Build a WizPanelInfo.
     *
     **************************************************************************/
    public static WizPanelInfo buildPanelInfo( BaseGadgetInstance baseGadgetInstance,
            TaskContext taskContext,
            Properties properties )
            throws SPIException
    {
        HttpServletRequest httpRequest = null;

        // taskContext must not be null; every member read here would throw a NullPointerException.
        httpRequest = taskContext.getHttpServletRequest();

        Properties providerProperties = taskContext.geteMFrameConfigProperties();

        Hashtable sessionCache = taskContext.getSessionCache();

        WizPanelInfo wizPanelInfo =
                new WizPanelInfo( baseGadgetInstance,
                                  httpRequest,
                                  taskContext,
                                  properties,
                                  providerProperties,
                                  sessionCache );
        return( wizPanelInfo );
    }   // buildPanelInfo( BaseGadgetInstance, TaskContext, Properties )


    /***************************************************************************
     *
     *  Clear an error.
     *
     **************************************************************************/
    public void clearError()
    {
        // Only status and message ID are reset; the patch count and patch values from an earlier
        // setError() stay in the properties.
        if ( null != m_requestProperties )
        {
            m_requestProperties.put( WizConstants.WIZ_TAG_ERROR_STATUS,
                                     WizConstants.WIZ_ERR_NOERROR );
            m_requestProperties.put( WizConstants.WIZ_TAG_ERROR_MSG_ID, "" );
        }
    }   // clearError()


    /*************************************************************************
     *
     *   Close the current task.
     *
     ************************************************************************/
    public void closeTask( Task task )
    {
        // The task is marked complete even when there are no request properties; only the frame
        // level depends on them.
        task.taskCompleteFlag = true;

        if ( null != m_requestProperties )
        {
            m_requestProperties.put( WizConstants.WIZ_TAG_TASK_FRAME_LEVEL,
                                     WizConstants.WIZ_VALUE_TASK_FRAME_LEVEL );
        }
    }   // closeTask( Task task )


    /*************************************************************************
     *
     *  Return true if an error is set; false otherwise.
     *
     ************************************************************************/
    public boolean errorSet()
    {
        String errorStatus = null;
        boolean errSet = false;

        if ( null != m_requestProperties )
        {
            // The cast expects a String value under this key; any other type throws
            // ClassCastException.
            errorStatus = ((String) m_requestProperties.get( WizConstants.WIZ_TAG_ERROR_STATUS ));
            // Only "Error", in any case, counts as set; "NoError" or a missing status gives false.
            errSet = (WizUtil.hasString( errorStatus ) && errorStatus.equalsIgnoreCase( WizConstants.WIZ_ERR_ERROR ));
        }

        return( errSet );
    }   // errorSet()


    /***************************************************************************
     +
     +   Return true iff we're in the process of closing the wizard.
     +
     ***************************************************************************/
    public boolean isTaskClosing( String mergeName, String mergeVal, Task task )
    {
        boolean returnVal = false;

        // Closing requires both values to be non-null, a name of "merge" and a value of "*Dummy*",
        // each compared ignoring case.
        returnVal = (null != mergeName) && (null != mergeVal);

        if ( returnVal )
        {
            returnVal = mergeName.equalsIgnoreCase( WizConstants.WIZ_TAG_MERGE )
                         && mergeVal.equalsIgnoreCase( WizConstants.WIZ_TEMPLATE_CLOSE );
        }
        return( returnVal );
    }   // isTaskClosing( String mergeName, String mergeVal, Task task )


    /*************************************************************************
     *
     *   Copy a request parameter into the request properties under the
     *   same name.  A missing parameter is stored as "".  Returns the
     *   copied value, or null if the request or the properties are missing.
     *
     ************************************************************************/
    public String passAlong( String attributeName )
    {
        return( passAlong( attributeName, attributeName ) );

    }   // passAlong


    /*************************************************************************
     *
     *   Copy the request parameter srcName into the request properties as
     *   destName.  A missing parameter is stored as "".  Returns the
     *   copied value, or null if the request or the properties are missing.
     *
     ************************************************************************/
    public String passAlong( String srcName, String destName )
    {
        String val = null;

        if ( (null != m_httpRequest) && (null != m_requestProperties) )
        {
            val = m_httpRequest.getParameter( srcName );

            if ( null == val )
            {
                // Stored as "" because Properties is a Hashtable, and putting a null value throws
                // NullPointerException.
                val = "";
            }   // if ( null == val )

            m_requestProperties.put( destName, val );

        }

        return( val );

    }   // passAlong( String srcName, String destName )


    /*************************************************************************
     *
     *  Record an error message ID without patches.
     *
     ************************************************************************/
    public void setError( String resID )
    {
        // The cast picks the String[] overload; a bare null would make the call ambiguous with
        // setError(String, String).
        setError( resID, (String[]) null );
    }   // setError( String resID )


    /*************************************************************************
     *
     *  Record an error message ID with a single patch value.
     *
     ************************************************************************/
    public void setError( String resID, String patch )
    {
        // A null patch is still wrapped here and becomes "" when stored.
        String patchArr[] =
        {
            patch
        };

        setError( resID, patchArr );
    }   // setError( String resID, String patch )


    /*************************************************************************
     *
     *  Record an error message ID and its patch values in the request
     *  properties; an empty ID clears the error.  Use null for a patch
     *  value if a patch doesn't make sense.
     *
     ************************************************************************/
    public void setError( String resID, String[] patchArr )
    {
        // A null or empty ID clears the error instead of recording one.
        if ( !WizUtil.hasString( resID ) )
        {
            clearError();
        }
        else if ( null != m_requestProperties )
        {
            // A null array records a patch count of "0" and no patch entries.
            int patches = ((null == patchArr) ? 0 : patchArr.length);

            m_requestProperties.put( WizConstants.WIZ_TAG_ERROR_MSG_ID, resID );
            m_requestProperties.put( WizConstants.WIZ_TAG_ERROR_STATUS,
                                     WizConstants.WIZ_ERR_ERROR );

            m_requestProperties.put( WizConstants.WIZ_TAG_ERROR_PATCHES,
                                     (new Integer( patches )).toString() );

            for ( int index = 0; index < patches; index++ )
            {
                String patch = patchArr[ index ];

                if ( null == patch )
                {
                    // Hashtable rejects null values, so a null patch is stored as "".
                    patch = "";
                }   // if ( null == patch )

                // Patches are numbered from 0, e.g. the third is stored under "Wiz.Error.Patch.2".
                String propName = (WizConstants.WIZ_TAG_ERROR_PATCH_BASE + (new Integer( index ).toString()));
                m_requestProperties.put( propName, patch );

            }   // for ( int index = 0; index < patches; index++ )

        }   // else if

    }   // setError( String resID, String[] patchArr )


    /***************************************************************************
     +
     +   Write a value into the HTTP servlet request!
     +
     ***************************************************************************/
    public void writeServletRequest( String attributeName, String value )
    {
        // The request must be an I18NServletRequest; any other type throws ClassCastException.
        if ( null != m_httpRequest )
        {
            ((I18NServletRequest) m_httpRequest).setParameter( attributeName, value );
        }

    }   // writeServletRequest( String attributeName, String value )


    private void initializeDataMembers( BaseGadgetInstance baseGadgetInstance,
                                        HttpServletRequest httpRequest,
                                        TaskContext taskContext,
                                        Properties requestProperties,
                                        Properties providerProperties,
                                        Hashtable sessionCache )
            throws SPIException
    {
        m_baseGadgetInstance = baseGadgetInstance;
        m_httpRequest = httpRequest;
        m_taskContext = taskContext;
        m_requestProperties = requestProperties;
        m_providerProperties = providerProperties;
        m_sessionCache = sessionCache;

        // Reads m_httpRequest, so it has to come after that field is assigned.
        m_returningToOSAnchor = returningToOSAnchor();
        // taskContext must not be null here, or construction fails with a NullPointerException.
        m_authBroker = m_taskContext.getAuthenticationBroker();

        m_treeOE = (ObjectEntry) m_authBroker.getAPIObject( "NDSNamespace" );

        m_ndsNS = (NDSNamespace) m_treeOE.getNamespace();
        m_userOE = m_ndsNS.getAuthenticatedIdentity( m_treeOE );

        // With no authenticated identity, both m_userOE and m_rootOE are null.
        m_rootOE = (null == m_userOE) ? null : m_userOE.getRoot();

    }   // initializeDataMembers


    /***************************************************************************
     *
     *  Return true if the task is returning to the osAnchor.
     *
     **************************************************************************/
    private boolean returningToOSAnchor()
    {
        boolean returnVal = ( null != m_httpRequest );

        if ( returnVal )
        {
            String returningToAnchor = m_httpRequest.getParameter( WizConstants.WIZ_TAG_RETURNING_TO_OS_ANCHOR );

            // Only the value "true", in any case, counts; a missing or empty parameter gives
            // false.
            returnVal = ( WizUtil.hasString( returningToAnchor ) &&
                          returningToAnchor.equalsIgnoreCase( WizConstants.WIZ_VALUE_TRUE ) );
        }
        return( returnVal );
    }   // returningToOSAnchor()


}   // class WizPanelInfo
