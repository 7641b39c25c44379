/*
 * Holds the names shared by the password-policy wizard: the resource bundle, error-status values,
 * request-property keys, panel IDs and the template names of those panels. WizPanelInfo records
 * error state under the Wiz.Error keys using the Error and NoError values, and WizStrings takes
 * its bundle name from here. panelIDToName and panelNameToID convert between the int IDs and the
 * template strings, falling back to WIZ_TEMPLATE_UNKNOWN and WIZ_ID_UNKNOWN when nothing matches.
 */
package com.novell.admin.pwdpolicy;

/******************************************************************************
 *
 *  General constant values used within the wizard as a whole.
 *
 *****************************************************************************/
public final class WizConstants
{
    /**
     * The bundle name that WizStrings.getString passes to eMFrameUtils.getLocalizedString;
     * ViewUserPolicy loads the same name directly through ResourceBundle.
     */
    public static final String WIZ_RESOURCES = "PolicyResources";

    /**
     * Values stored under WIZ_TAG_ERROR_STATUS: setError writes "Error", clearError writes
     * "NoError", and errorSet reports an error only when the stored value equals "Error" ignoring
     * case.
     */
    public static final String WIZ_ERR_ERROR = "Error";
    public static final String WIZ_ERR_NOERROR = "NoError";
    public static final String WIZ_ERR_ = "Wiz.Error.";

    public static final String WIZ_HIDDEN_DISPLAYED_ERROR = "Wiz_Hidden_HasErrorDisplayed";
    public static final String WIZ_HIDDEN_PANEL_ID = "Wiz_Hidden_PanelID";
    public static final String WIZ_HIDDEN_PB_NAVIGATION = "Wiz_Hidden_PB_Navigation";

    /**
     * Panel IDs are not contiguous: 7 is never assigned, so panelIDToName(7) falls to the default
     * and returns "*Unknown*". Each ID from BANNER to CONFIG has exactly one template name in the
     * switch below and maps back to itself through panelNameToID.
     */
    public static final int WIZ_ID_BANNER = 0;
    public static final int WIZ_ID_NAVIGATION = 1;
    public static final int WIZ_ID_FINISH = 2;
    public static final int WIZ_ID_START = 3; // Name wizard panel.
    public static final int WIZ_ID_RULES = 4; // Policy Rules wizard panel.
    public static final int WIZ_ID_FORGOT = 5; // Policy Forgotten Password wizard panel.
    public static final int WIZ_ID_CHOOSE_CS = 6; // Choose ChallengeSet wizard panel.
    public static final int WIZ_ID_QUESTIONS_CS = 8; // Questions ChallengeSet wizard panel.
    public static final int WIZ_ID_ACTION_CS = 9; // Action ChallengeSet wizard panel.
    public static final int WIZ_ID_ASSIGN = 10; // Assign wizard panel.
    public static final int WIZ_ID_SUMMARY = 11; // Summary wizard panel.
    public static final int WIZ_ID_CONFIG = 12; // Config wizard panel.
    /**
     * Returned by panelNameToID for a null, empty or unmatched name.
     */
    public static final int WIZ_ID_UNKNOWN = -1; // any unknown panel.

    public static final String WIZ_INTERR_MERGE_FILE_MISSING = "Wiz.InternalError.MergeFileMissing";

    public static final String WIZ_TAG_DUMPALL = "Wiz.Dumpall";
    /**
     * Holds the resource ID of the current error; setError writes it and clearError resets it to
     * "".
     */
    public static final String WIZ_TAG_ERROR_MSG_ID = "Wiz.Error.ErrorMsgID";
    public static final String WIZ_TAG_ERROR_STATUS = "Wiz.Error.Status";
    /**
     * setError stores patch number i under this prefix followed by i, and stores the count under
     * WIZ_TAG_ERROR_PATCHES. For two patches that gives Wiz.Error.Patch.0, Wiz.Error.Patch.1 and
     * Wiz.Error.Patches = "2". A null patch is stored as "".
     */
    public static final String WIZ_TAG_ERROR_PATCH_BASE = "Wiz.Error.Patch.";
    public static final String WIZ_TAG_ERROR_PATCHES = "Wiz.Error.Patches";
    /**
     * isTaskClosing compares the merge name against this value, ignoring case.
     */
    public static final String WIZ_TAG_MERGE = "merge";
    public static final String WIZ_TAG_MERGE_FILE = "Wiz.MergeFile";
    /**
     * Request parameter read by WizPanelInfo; only a value equal to "true", ignoring case, counts
     * as returning to the anchor, and a missing or empty parameter counts as false.
     */
    public static final String WIZ_TAG_RETURNING_TO_OS_ANCHOR = "OS.ReturningToAnchor";
    public static final String WIZ_TAG_RPC_ACTION = "RPCAction";
    /**
     * closeTask writes WIZ_VALUE_TASK_FRAME_LEVEL, which is "1", under this key after setting the
     * task's complete flag.
     */
    public static final String WIZ_TAG_TASK_FRAME_LEVEL = "Task.frameLevel";

    /**
     * A merge value equal to this, ignoring case, together with the merge name "merge", makes
     * isTaskClosing return true. It has no panel ID, so panelNameToID returns -1 for it.
     */
    public static final String WIZ_TEMPLATE_CLOSE = "*Dummy*";
    public static final String WIZ_TEMPLATE_BANNER = "pwdpolicy.WizBanner";
    public static final String WIZ_TEMPLATE_NAVIGATION = "pwdpolicy.WizNavigation";
    public static final String WIZ_TEMPLATE_FINISH = "pwdpolicy.WizFinish";
    public static final String WIZ_TEMPLATE_START = "pwdpolicy.PolicyNameWiz";
    public static final String WIZ_TEMPLATE_RULES = "pwdpolicy.PolicyRulesWiz";
    public static final String WIZ_TEMPLATE_FORGOT = "pwdpolicy.PolicyForgottenWiz";
    public static final String WIZ_TEMPLATE_CHOOSE_CS = "pwdpolicy.PolicyChooseCSWiz";
    public static final String WIZ_TEMPLATE_QUESTIONS_CS = "pwdpolicy.PolicyQuestionsCSWiz";
    public static final String WIZ_TEMPLATE_ACTION_CS = "pwdpolicy.PolicyActionCSWiz";
    public static final String WIZ_TEMPLATE_ASSIGN = "pwdpolicy.PolicyAssignWiz";
    public static final String WIZ_TEMPLATE_SUMMARY = "pwdpolicy.PolicySummaryWiz";
    /**
     * The name panelIDToName returns for any ID outside its switch. panelNameToID maps it back to
     * WIZ_ID_UNKNOWN because no branch tests for it.
     */
    public static final String WIZ_TEMPLATE_UNKNOWN = "*Unknown*";
    /**
     * Neither lookup method mentions this template, so panelNameToID returns -1 for it and no ID
     * produces it.
     */
    public static final String WIZ_TEMPLATE_INFO_CS = "pwdpolicy.PolicyChallengeSetInfo";
    public static final String WIZ_TEMPLATE_CONFIG = "pwdpolicy.PolicyConfigWiz";

    public static final String WIZ_VALUE_FALSE = "false";
    public static final String WIZ_VALUE_SIMPLE_OS = "SimpleOS";
    public static final String WIZ_VALUE_TASK_FRAME_LEVEL = "1";
    /**
     * returningToOSAnchor accepts only this value, compared without regard to case.
     */
    public static final String WIZ_VALUE_TRUE = "true";

    public static final String WIZ_WIDGET_PB_BACK = "WizPB_Back";
    public static final String WIZ_WIDGET_PB_CANCEL = "WizPB_Cancel";
    public static final String WIZ_WIDGET_PB_CLOSE = "WizPB_Close";

    public static final String WIZ_WIDGET_PB_FINISH = "WizPB_Finish";
    public static final String WIZ_WIDGET_PB_NEXT = "WizPB_Next";

    public static final String WIZ_INUT_NAME = "Input_name";
    public static final String WIZ_INPUT_DESC = "Input_Desc";
    public static final String WIZ_INPUT_MESSAGE = "Input_Message";
    public static final String DEFAULT = "Default_Create";

    public static final String ENABLE_UP = "enable_UP";

    public static final String ENABLE_POLICY = "enable_Policy";


    /***************************************************************************
     *
     *   Translate a Panel ID to its corresponding name.
     *
     **************************************************************************/
    public static String panelIDToName( int panelID )
    {
        String panelName;

        // The switch covers the twelve assigned IDs; any other value, including -1 and 7, yields
        // "*Unknown*".
        switch ( panelID )
        {
            case WIZ_ID_BANNER:
                panelName = WIZ_TEMPLATE_BANNER;
                break;

            case WIZ_ID_NAVIGATION:
                panelName = WIZ_TEMPLATE_NAVIGATION;
                break;

            case WIZ_ID_FINISH:
                panelName = WIZ_TEMPLATE_FINISH;
                break;

            case WIZ_ID_START:
                panelName = WIZ_TEMPLATE_START;
                break;

            case WIZ_ID_RULES:
                panelName = WIZ_TEMPLATE_RULES;
                break;

            case WIZ_ID_FORGOT:
                panelName = WIZ_TEMPLATE_FORGOT;
                break;

            case WIZ_ID_CHOOSE_CS:
                panelName = WIZ_TEMPLATE_CHOOSE_CS;
                break;

            case WIZ_ID_QUESTIONS_CS:
                panelName = WIZ_TEMPLATE_QUESTIONS_CS;
                break;

            case WIZ_ID_ACTION_CS:
                panelName = WIZ_TEMPLATE_ACTION_CS;
                break;

            case WIZ_ID_ASSIGN:
                panelName = WIZ_TEMPLATE_ASSIGN;
                break;

            case WIZ_ID_SUMMARY:
                panelName = WIZ_TEMPLATE_SUMMARY;
                break;

            case WIZ_ID_CONFIG:
                panelName = WIZ_TEMPLATE_CONFIG;
                break;

            default:
                panelName = WIZ_TEMPLATE_UNKNOWN;
                break;
        }

        return( panelName );
    }   // panelIDToName()

    /************************************************************************
     *    Translate a Template's name to its panel number.
     ***********************************************************************/
    public static int panelNameToID( String panelName )
    {
        // Starts at -1, so null, "" and unmatched names all fall through unchanged.
        int panelID = WIZ_ID_UNKNOWN;

        // hasString keeps a null name away from the equalsIgnoreCase calls below.
        if ( WizUtil.hasString( panelName ) )
        {
            // Matching ignores case, so "PWDPOLICY.POLICYRULESWIZ" yields 4. All the template
            // names differ, so the order of the tests doesn't change the result.
            if ( panelName.equalsIgnoreCase( WIZ_TEMPLATE_FINISH ) )
            {
                panelID = WIZ_ID_FINISH;
            }
            else if ( panelName.equalsIgnoreCase( WIZ_TEMPLATE_BANNER ) )
            {
                panelID = WIZ_ID_BANNER;
            }
            else if ( panelName.equalsIgnoreCase( WIZ_TEMPLATE_NAVIGATION ) )
            {
                panelID = WIZ_ID_NAVIGATION;
            }
            else if ( panelName.equalsIgnoreCase( WIZ_TEMPLATE_START ) )
            {
                panelID = WIZ_ID_START;
            }
            else if ( panelName.equalsIgnoreCase( WIZ_TEMPLATE_RULES ) )
            {
                panelID = WIZ_ID_RULES;
            }
            else if ( panelName.equalsIgnoreCase( WIZ_TEMPLATE_FORGOT ) )
            {
                panelID = WIZ_ID_FORGOT;
            }
            else if ( panelName.equalsIgnoreCase( WIZ_TEMPLATE_CHOOSE_CS ) )
            {
                panelID = WIZ_ID_CHOOSE_CS;
            }
            else if ( panelName.equalsIgnoreCase( WIZ_TEMPLATE_QUESTIONS_CS ) )
            {
                panelID = WIZ_ID_QUESTIONS_CS;
            }
            else if ( panelName.equalsIgnoreCase( WIZ_TEMPLATE_ACTION_CS ) )
            {
                panelID = WIZ_ID_ACTION_CS;
            }
            else if ( panelName.equalsIgnoreCase( WIZ_TEMPLATE_ASSIGN ) )
            {
                panelID = WIZ_ID_ASSIGN;
            }
            else if ( panelName.equalsIgnoreCase( WIZ_TEMPLATE_SUMMARY ) )
            {
                panelID = WIZ_ID_SUMMARY;
            }
            else if ( panelName.equalsIgnoreCase( WIZ_TEMPLATE_CONFIG ) )
            {
                panelID = WIZ_ID_CONFIG;
            }
        }   // if ( WizUtil.hasString( panelName ) )

        return( panelID );
    }   // panelNameToID( String panelName )

}   // WizConstants
