/*
 * Runs a multi-page web wizard that gathers password policy settings across requests and then
 * creates the policy. On each request, execute builds a WizPanelInfo, reads the posted panel ID
 * and navigation button, and sends the request to a forward or back handler for that panel. Most
 * handlers first copy the submitted form fields into the session cache (the cache* methods), then
 * call getCachedInfo to refill the request properties and m_JSPDataObject from that cache, and
 * return the name of the next page. The summary handler builds the policy from the cached values
 * and, on success, clears the cache.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.nps.utils.Utils;

import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class Wizard extends Task
{
	public static final boolean WIZ_DUMPALL = false;
	
	public Wizard() {
	}//Contructor
	
	/**
	 * Returns false only when building the panel info fails or a handler throws; every other path,
	 * including the early exit for panels 0 and 1, returns true.
	 */
	public boolean execute( TaskContext taskContext,
							Properties requestProperties )
	{

		
		// Stays null when no handler picked a page; it is then taken from the request parameter
		// named by mergeFileKey.
		String retPage = null;
		// Default request parameter that names the page to show; the unknown-panel branch switches
		// it to "Wiz.MergeFile".
		String mergeFileKey = "merge";
		WizPanelInfo wizInfo= null;
		
		try{
			wizInfo = WizPanelInfo.buildPanelInfo( this, taskContext, requestProperties);
			// Reset on every request so page data built for an earlier request does not carry over
			// into this one.
			m_JSPDataObject = new Properties();
		}catch(Throwable tr2){
			return( false );
		}

		// Drops any error left from an earlier request, so only errors raised while handling this
		// request are shown.
		wizInfo.clearError();
		
		try{
		
			String navBtn = wizInfo.m_httpRequest.getParameter( "Wiz_Hidden_PB_Navigation" );
			
			boolean hasNavBtn   = WizUtil.hasString( navBtn );
			String strPanelID = wizInfo.m_httpRequest.getParameter( "Wiz_Hidden_PanelID" );
			boolean setupTask = WizUtil.hasString( strPanelID );
			// Panel IDs 0 and 1 end the request here with true, and no page is written.
			int panelID = WizConstants.panelNameToID( strPanelID );
			
			if ( (0 == panelID) || (1 == panelID)) {
				
				return( true );
			}
			
			// Each back handler saves the current panel's fields before choosing the earlier page,
			// so the values are still there when the user moves forward again.
			if ( hasNavBtn && navBtn.equalsIgnoreCase( "WizPB_Back" ) ) {
				
				switch(panelID){

					case 3:{
						// The start panel has no earlier page; this marker page name is passed on
						// to isTaskClosing like any other page name.
						retPage = "*Dummy*";
						break;
					}
					case 12:{
						retPage = handlePanel_Config_Back(wizInfo);
						break;
					}
					case 4:{
						retPage = handlePanel_Rules_Back(wizInfo);
						break;
					}
					case 5:{
						retPage = handlePanel_Forgot_Back(wizInfo);
						break;
					}
					case 6:{
						retPage = handlePanel_ChooseCS_Back(wizInfo);
						break;
					}
					case 8:{
						retPage = handlePanel_QuestionsCS_Back(wizInfo);
						break;
					}
					case 9:{
						retPage = handlePanel_ActionCS_Back(wizInfo);
						break;
					}
					case 10:{
						retPage = handlePanel_Assign_Back(wizInfo);
						break;
					}
					case 11:{
						retPage = handlePanel_Summary_Back(wizInfo);
						break;
					}
						case 2:{
							retPage = handlePanel_Finish_Back(wizInfo);
							break;
						}

					default:{
						break;
					}
				}
				
			}else if ( hasNavBtn && navBtn.equalsIgnoreCase( "WizPB_Close" ) ) {
							
					retPage = "*Dummy*";

					
			}else{

					// Any request that is not Back or Close, including one with no button value,
					// is treated as a forward step from the posted panel.
					switch(panelID)
					{
						case 3:{
								retPage = handlePanel_Start(wizInfo);
								break;
						}
						case 12:{
							retPage = handlePanel_Config(wizInfo);
							break;
						}
						case 4:{
							retPage = handlePanel_Rules(wizInfo);
							break;
						}
						case 5:{
							retPage = handlePanel_Forgot(wizInfo);
							break;
						}
						case 6:{
							retPage = handlePanel_ChooseCS(wizInfo);
							break;
						}
						case 8:{
							retPage = handlePanel_QuestionsCS(wizInfo);
							break;
						}
						case 9:{
							retPage = handlePanel_ActionCS(wizInfo);
							break;
						}
						case 10:{
							retPage = handlePanel_Assign(wizInfo);
							break;
						}
						case 11:{
							retPage = handlePanel_Summary(wizInfo);
							break;
						}
						default:{
							/*
							 * We we don't know where we are then send us back to the beginning.
							 */
							if (!setupTask) {
							
								mergeFileKey = "Wiz.MergeFile";
								retPage = "pwdpolicy.PolicyNameWiz";
							}
							break;
						}
					}
			}
				
			if ( null == retPage ) {
			
				// Uses the page name the form itself posted. If that is missing too, an error is
				// set and the name page is shown.
				retPage = wizInfo.m_httpRequest.getParameter( mergeFileKey );
				
				if ( null == retPage ) {
				
					wizInfo.setError( "Wiz.InternalError.MergeFileMissing" );
										
					retPage = "pwdpolicy.PolicyNameWiz";
				}
			}//end if retPage is null

			// isTaskClosing decides from the key and page whether to end the task or to write the
			// chosen page.
			if ( wizInfo.isTaskClosing( mergeFileKey, retPage, this ) ) {
				
			
				wizInfo.closeTask( this );
				
			}else{
								
				wizInfo.writeServletRequest( mergeFileKey, retPage );
			}
			
			return( true );
			
			
		}catch( Exception gen2 ){
			// wizInfo is non-null here, because a failure to build it has already returned. The
			// error is recorded and false is returned.
			wizInfo.setError( "PwdPolicyWiz.GenErr", gen2.toString() );
		}//end try
		
		return( false );
	
	}//end execute()
	
	/**
	 * <P>Determines if the task can run; throws an exception if it cannot.</P>
	 * 
	 * <P>See PolicyUtil.shouldTaskRun() for more information on the mechanics behind
	 * this method.</P>
	 * 
	 * @param httpRequest
	 *          The HTTP request.
	 * @param taskMode
	 *          The task mode passed on to PolicyUtil.shouldTaskRun().
	 */
	public static void shouldRun(HttpServletRequest httpRequest, String taskMode) throws Exception{
		try{
			
			// Any exception from PolicyUtil.shouldTaskRun reaches the caller unchanged.
			PolicyUtil.shouldTaskRun(httpRequest, taskMode);
			
		}catch( Exception err ){
			throw( err );
		}
		
	}//end shouldRun
	
	/**
	 * Caches the fields first, so a failed check still shows the form with what the user typed.
	 * The name is checked for being empty, then already in use, then for invalid characters; after
	 * that the description and message lengths are checked. The first failing check sets its error
	 * and returns the name page.
	 */
	private String handlePanel_Start(WizPanelInfo panelInfo) throws Exception
	{
		try{
			// retrieve any values for JSP
			String oID;
			String desc;
			String message;
			String createPolicy;

			// This order matters: getCachedInfo reads the session, so the cache step must run
			// first for the page to show this submission.
			cacheStartPage(panelInfo);
			getCachedInfo(panelInfo);
			oID = PolicyUtil.getParameter(panelInfo.m_httpRequest, "Input_name");
			desc = PolicyUtil.getParameter(panelInfo.m_httpRequest, "Input_Desc");
			message = PolicyUtil.getParameter(panelInfo.m_httpRequest, "Input_Message");
			createPolicy = PolicyUtil.getParameter(panelInfo.m_httpRequest, "Default_Create");

			try{
				if(oID == null || oID.equals(""))
				{
					panelInfo.setError( "PwdPolicy.Error.NoName" );
					return "pwdpolicy.PolicyNameWiz";
				}

				if(!PolicyUtil.isObjectNameValid(panelInfo.m_taskContext,oID))
				{
					panelInfo.setError( "PwdPolicy.Error.NameExists" );
					return "pwdpolicy.PolicyNameWiz";
				}

				if(!PolicyUtil.isValidCharacters(oID))
				{
					panelInfo.setError( "PwdPolicy.Error.inValidCharacters" );
					return "pwdpolicy.PolicyNameWiz";
				}

				if(!PolicyUtil.isValidLength(desc))
				{
					panelInfo.setError( "PwdPolicy.Error.DescToLong" );
					return "pwdpolicy.PolicyNameWiz";
				}
				if(!PolicyUtil.isValidLength(message))
				{
					panelInfo.setError( "PwdPolicy.Error.MessageToLong" );
					return "pwdpolicy.PolicyNameWiz";
				}
				// Any value other than "true" leads to the config page. SimplePwdWarning is
				// "false" when checkForSimplePasswordModule finds the module and "true" otherwise.
				if(!createPolicy.equals("true"))
				{
					if(PolicyUtil.checkForSimplePasswordModule(panelInfo.m_taskContext))
					{
						m_JSPDataObject.put( "SimplePwdWarning", "false" );
						return "pwdpolicy.PolicyConfigWiz";
					}

					m_JSPDataObject.put( "SimplePwdWarning", "true" );
					return "pwdpolicy.PolicyConfigWiz"; 
				}
				// the user wants a default policy: fill in default data and go straight to the summary
				ProfileMap profMap = new ProfileMap(panelInfo.m_taskContext);				
				RulesMap rules = new RulesMap(panelInfo.m_taskContext);
				ForgotMap forgot = new ForgotMap();
				ConfigMap cMap = new ConfigMap();
				try
				{
					// A default policy skips the config, rules, forgotten-password and assign
					// pages. Each map is seeded with its defaults, with an empty assignment map,
					// and the summary is shown at once.
					panelInfo.m_sessionCache.put("RulesMap",rules.getDefaultData());
					panelInfo.m_sessionCache.put("ForgottenMap",forgot.getDefaultData());
					panelInfo.m_sessionCache.put("ConfigMap",cMap.getDefaultData());
					panelInfo.m_sessionCache.put("AssignMap",new HashMap());
					profMap.show(m_JSPDataObject, panelInfo.m_sessionCache);
					return "pwdpolicy.PolicySummaryWiz";
				}catch(Exception e)
				{
					panelInfo.setError("PwdPolicyWiz.GenErr",e.getMessage());
					return "pwdpolicy.PolicyNameWiz";
				}
			}catch(Exception e)
			{
				// Validation or setup failures keep the user on the name page with the exception
				// message, and are not thrown further.
				panelInfo.setError("PwdPolicyWiz.GenErr",e.getMessage());
				return "pwdpolicy.PolicyNameWiz";
			}

		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//handle start panel
	
	/**
	 * When either enable_UP or enable_Policy is "false", the rules page is skipped and the rules
	 * map is reset to defaults. For example, enable_UP="true" with enable_Policy="false" still
	 * goes straight to the forgotten-password page.
	 */
	private String handlePanel_Config(WizPanelInfo panelInfo) throws Exception
	{
		try{
			cacheConfigPage(panelInfo);
			getCachedInfo(panelInfo);

			String uPEnabled;
			String pEnabled;

			uPEnabled = PolicyUtil.getParameter(panelInfo.m_httpRequest, "enable_UP");
			pEnabled = PolicyUtil.getParameter(panelInfo.m_httpRequest, "enable_Policy");
			if(uPEnabled.equals("false") || pEnabled.equals("false"))
			{
				RulesMap rules = new RulesMap(panelInfo.m_taskContext);
				panelInfo.m_sessionCache.put("RulesMap",rules.getDefaultData());
				return "pwdpolicy.PolicyForgottenWiz";
			}
			return "pwdpolicy.PolicyRulesWiz";

		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_Config
	
	/**
	 * Saves the rules form into the session, then always moves on to the forgotten-password page.
	 */
	private String handlePanel_Rules(WizPanelInfo panelInfo) throws Exception
	{
		try{
			cacheRulesPage(panelInfo);
			getCachedInfo(panelInfo);

			return "pwdpolicy.PolicyForgottenWiz";

		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_Rules
	
	/**
	 * When Forgotten is "true", the challenge-set list is loaded for the choose page. Otherwise
	 * the challenge-set pages are skipped and ForgottenMap is reset to defaults.
	 */
	private String handlePanel_Forgot(WizPanelInfo panelInfo) throws Exception
	{
		try{
			cacheForgotPage(panelInfo);
			getCachedInfo(panelInfo);

			if(PolicyUtil.getParameter(panelInfo.m_httpRequest, "Forgotten").equals("true"))
			{
				ChallengeMap cSet = new ChallengeMap();
				cSet.showList(panelInfo.m_taskContext, m_JSPDataObject);
				return "pwdpolicy.PolicyChooseCSWiz";
			}
			panelInfo.m_sessionCache.remove("ForgottenMap");
			ForgotMap forgot = new ForgotMap();
			panelInfo.m_sessionCache.put("ForgottenMap", forgot.getDefaultData());
			return "pwdpolicy.PolicyAssignWiz";

		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_Forgot
	
	/**
	 * If a new challenge-set name was typed, it is checked: not already in use, not the same as
	 * the policy name, and valid characters. Then the questions page opens to define its
	 * challenges. With no new name, the info page shows the selected set when asked, and otherwise
	 * the wizard moves on to the action page.
	 */
	private String handlePanel_ChooseCS(WizPanelInfo panelInfo) throws Exception
	{
		try{
			cacheChooseCSPage(panelInfo);
			getCachedInfo(panelInfo);

			// may have choosen to add new cs
			String newChallenge = PolicyUtil.getParameter(panelInfo.m_httpRequest, "new_CS_Name");

			if(!newChallenge.equals(""))
			{
				ChallengeMap cSet = new ChallengeMap();
				// The list is loaded before the checks, so the choose page can be shown again with
				// its list when a check fails.
				cSet.showList(panelInfo.m_taskContext, m_JSPDataObject);

				if(!PolicyUtil.isObjectNameValid(panelInfo.m_taskContext,newChallenge))
				{
					panelInfo.setError("PwdPolicy.Error.NameExists"); 
					return "pwdpolicy.PolicyChooseCSWiz";
				}

				String policyName = PolicyUtil.get(panelInfo.m_sessionCache,"Input_name");
				if(newChallenge.equals(policyName))
				{
					panelInfo.setError("PwdPolicy.Error.NameExists"); 
					return "pwdpolicy.PolicyChooseCSWiz";
				}

				if(!PolicyUtil.isValidCharacters(newChallenge))
				{
					panelInfo.setError("PwdPolicy.Error.inValidCharacters"); 
					return "pwdpolicy.PolicyChooseCSWiz";
				}

				// take them to challenge set page so that they can define challenges
				return "pwdpolicy.PolicyQuestionsCSWiz";
			}
			else
			{
				if(PolicyUtil.getParameter(panelInfo.m_httpRequest, "showChallengeSetInfo").equals("true"))
				{

					String quest = PolicyUtil.getParameter(panelInfo.m_httpRequest, "challengeset_opt");
					// The option value is URL-encoded; handlePanel_QuestionsCS stores it that way
					// after creating a set, so it is decoded before the lookup.
					String challengeSetOpt =
						Utils.urlDecode(quest, "utf-8" );
					ChallengeMap cSet = new ChallengeMap();
					NSObject challengeSet = cSet.getNSObject(panelInfo.m_taskContext,challengeSetOpt);
					cSet.show(panelInfo.m_taskContext,m_JSPDataObject, challengeSet);
					cSet.showList(panelInfo.m_taskContext, m_JSPDataObject);
					return "pwdpolicy.PolicyChallengeSetInfo";
				}
			}
			return "pwdpolicy.PolicyActionCSWiz";

		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_ChooseCS
	
	/**
	 * Stays on the questions page on a duplicate question, on a request to add a question type
	 * (NewQDefType), or when there is no question. Otherwise, if a new set name is pending, it
	 * creates the challenge-set object, stores the challenges, and selects it. It always ends on
	 * the choose page.
	 */
	private String handlePanel_QuestionsCS(WizPanelInfo panelInfo) throws Exception
	{
		try{
			// code 1 marks a validation error that keeps the user on this page. check is false
			// only after a duplicate and is passed to the cache step.
			int code = 0;
			boolean check=true;
			// check for duplication questions
			if(PolicyUtil.checkForDuplicateQuestion(panelInfo.m_httpRequest))
			{
				code = 1;
				panelInfo.setError("PwdPolicy.ChallengeSet.Err.DupQuestion");
				check=false;
			}
			cacheQuestionsCSPage(panelInfo,check);

			getCachedInfo(panelInfo);

			// A non-empty NewQDefType means the form is adding a question, so the page comes back
			// before the empty-question check runs.
			if(!PolicyUtil.getParameter(panelInfo.m_httpRequest, "NewQDefType").equals(""))
			{

				return "pwdpolicy.PolicyQuestionsCSWiz";
			}
			if(!PolicyUtil.checkForQuestion(panelInfo.m_httpRequest))
			{
				code = 1;
				panelInfo.setError("PwdPolicy.ChallengeSet.Err.NoQuestion");
			}
			if(code==1){
				return "pwdpolicy.PolicyQuestionsCSWiz";
			}

			ChallengeMap cSet = new ChallengeMap();
			HashMap realMap;
			// Uses the challenges just cached from the form, and falls back to the locale's
			// defaults when none are in the session.
			if(panelInfo.m_sessionCache.get("RealChallengeMap") != null)
			{
				realMap = (HashMap) panelInfo.m_sessionCache.get("RealChallengeMap");
			}
			else
			{
				ResourceBundle resource = ResourceBundle.getBundle("PolicyResources",panelInfo.m_taskContext.getLocale());
				realMap = (HashMap) cSet.getDefaultData(resource);
			}
			String csName = PolicyUtil.get(panelInfo.m_sessionCache,"new_CS_Name");
			if(!csName.equals(""))
			{
				ResourceBundle resource = ResourceBundle.getBundle("PolicyResources",panelInfo.m_taskContext.getLocale());
				ObjectEntry obj = (ObjectEntry)panelInfo.m_authBroker.getAPIObject("NDSNamespace");
				NDSNamespace ns = (NDSNamespace)obj.getNamespace();
				// Creates an nsimChallengeSet object named csName under the "Password
				// Policies.Security" container, with a CN naming attribute. Its unrooted name,
				// URL-encoded, becomes the selected challenge set.
				NSObject newObj = PolicyUtil.createObject(ns.getObjectEntry(obj,"Password Policies.Security"),csName,"nsimChallengeSet","CN",ns, resource);
				cSet.store(newObj,realMap);
				PolicyUtil.update(newObj);
				String entry = ns.getUnrootedName(newObj.getObjectEntry());
				String csOpt = Utils.urlEncode(entry, "utf-8" );
				panelInfo.m_sessionCache.put("challengeset_opt", csOpt);

				cSet.showList(panelInfo.m_taskContext, m_JSPDataObject);
				// Removing the pending name lets handlePanel_ActionCS_Back return to the choose
				// page instead of the questions page. getCachedInfo then refreshes the request
				// properties from the updated session.
				panelInfo.m_sessionCache.remove("new_CS_Name");
				getCachedInfo(panelInfo);
			}
			return "pwdpolicy.PolicyChooseCSWiz";

		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_QuestionsCS
	
	/**
	 * Saves the forgotten-password action and builds ForgottenMap, then always moves on to the
	 * assign page.
	 */
	private String handlePanel_ActionCS(WizPanelInfo panelInfo) throws Exception
	{
		try{
			cacheActionCSPage(panelInfo);
			getCachedInfo(panelInfo);

			return "pwdpolicy.PolicyAssignWiz";

		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_ActionCS
	
	private String handlePanel_Assign(WizPanelInfo panelInfo) 
	{
		// This handler does not throw. Any failure is recorded as an error and the assign page is
		// returned.
		try{
			// Assigned objects are checked twice: first that they are valid objects, then that the
			// assignment itself is allowed. Either check returns non-empty error text, which is
			// shown on the assign page.
			cacheAssignPage(panelInfo);
			String[] oidArray =(String[]) panelInfo.m_sessionCache.get("Policy_Assign");

			StringBuffer invalidObjects = PolicyUtil.isObjectsValid(panelInfo.m_taskContext,oidArray);  
			if(invalidObjects != null && invalidObjects.length() > 0)
			{
				panelInfo.setError("PwdPolicy.Assign.InvalidObjects", invalidObjects.toString());
				return "pwdpolicy.PolicyAssignWiz";
			}			
			
			StringBuffer value = PolicyUtil.isAssignPageValid(panelInfo.m_taskContext,oidArray);
			if(value != null && value.length() > 0)
			{
				panelInfo.setError("PwdPolicy.Assign.AssignError", value.toString());
				return "pwdpolicy.PolicyAssignWiz";
			}
			ProfileMap profMap = new ProfileMap(panelInfo.m_taskContext);
			// Renders every cached setting for the summary page.
			profMap.show(m_JSPDataObject, panelInfo.m_sessionCache);
			return "pwdpolicy.PolicySummaryWiz";
		}catch(Exception err){
			
			panelInfo.setError("PwdPolicyWiz.GenErr", err.toString());
		}
		
		return "pwdpolicy.PolicyAssignWiz";
		
	}//end handlePanel_Assign
	
	/**
	 * Reads the policy values from the session, not from the request. On success it clears the
	 * cache. On failure it records the error but still shows the finish page and keeps the cache,
	 * so Back from the finish page can return to a populated summary.
	 */
	private String handlePanel_Summary(WizPanelInfo panelInfo)
	{

		String oID;
		String desc;
		String message;
		String createPolicy;

		oID = PolicyUtil.get(panelInfo.m_sessionCache,"Input_name");
		desc = PolicyUtil.get(panelInfo.m_sessionCache,"Input_Desc");
		message = PolicyUtil.get(panelInfo.m_sessionCache,"Input_Message"); 
		createPolicy = PolicyUtil.get(panelInfo.m_sessionCache,"Default_Create");
		CreatePolicy create = new CreatePolicy(oID, desc, message, createPolicy, panelInfo);
		try{
			create.execute();
			clearCache(panelInfo);
		}catch(Exception e){
			
			panelInfo.setError("PwdPolicyWiz.GenErr", e.toString());
			
		}
		
		return( "pwdpolicy.WizFinish" );
		
	}//end handlePanel_Summary
	
	/**
	 * Saves the config form before going back, so its values come back when the user returns
	 * forward.
	 */
	private String handlePanel_Config_Back(WizPanelInfo panelInfo) throws Exception
	{
		try{
			
			cacheConfigPage(panelInfo);
			getCachedInfo(panelInfo);
			return "pwdpolicy.PolicyNameWiz";
	
		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_Config_Back
	
	/**
	 * Sets SimplePwdWarning the same way handlePanel_Start does, because the config page is being
	 * shown again.
	 */
	private String handlePanel_Rules_Back(WizPanelInfo panelInfo) throws Exception
	{
		try{
			cacheRulesPage(panelInfo);
			getCachedInfo(panelInfo);
			if(PolicyUtil.checkForSimplePasswordModule(panelInfo.m_taskContext))
			{ 
				m_JSPDataObject.put( "SimplePwdWarning", "false" );
			}
			else 
				m_JSPDataObject.put( "SimplePwdWarning", "true" );
			return "pwdpolicy.PolicyConfigWiz";
	
		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_Rules_Back
	
	/**
	 * Uses the same rule as handlePanel_Config, read from the session: the rules page is skipped
	 * on the way back when either enable flag is "false".
	 */
	private String handlePanel_Forgot_Back(WizPanelInfo panelInfo) throws Exception
	{
		try{
			cacheForgotPage(panelInfo);
			getCachedInfo(panelInfo);
			String uPEnabled = PolicyUtil.get(panelInfo.m_sessionCache,"enable_UP"); 
			String pEnabled = PolicyUtil.get(panelInfo.m_sessionCache,"enable_Policy");
			if(uPEnabled.equals("false") || pEnabled.equals("false"))  
				return "pwdpolicy.PolicyConfigWiz";
			return "pwdpolicy.PolicyRulesWiz";
	
		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_Forgot_Back
	
	/**
	 * Saves the challenge-set choice, then goes back to the forgotten-password page.
	 */
	private String handlePanel_ChooseCS_Back(WizPanelInfo panelInfo) throws Exception
	{
		try{
			cacheChooseCSPage(panelInfo);
			getCachedInfo(panelInfo);
			return "pwdpolicy.PolicyForgottenWiz";
	
		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_ChooseCS_Back
	
	/**
	 * Caches with check true, since no duplicate test runs on Back. A pending NewQDefType still
	 * keeps the user on the questions page.
	 */
	private String handlePanel_QuestionsCS_Back(WizPanelInfo panelInfo) throws Exception
	{
		try{
			cacheQuestionsCSPage(panelInfo, true);
			getCachedInfo(panelInfo);
			if(!PolicyUtil.getParameter(panelInfo.m_httpRequest, "NewQDefType").equals(""))
				return "pwdpolicy.PolicyQuestionsCSWiz";
			ChallengeMap cSet = new ChallengeMap();
			cSet.showList(panelInfo.m_taskContext, m_JSPDataObject);
			return "pwdpolicy.PolicyChooseCSWiz";
	
		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_QuestionsCS_Back
	
	/**
	 * A challenge-set name still in the session means the set was never created, so Back returns
	 * to the questions page to finish defining it.
	 */
	private String handlePanel_ActionCS_Back(WizPanelInfo panelInfo) throws Exception
	{
		try{
			cacheActionCSPage(panelInfo);
			getCachedInfo(panelInfo);
			if(!PolicyUtil.get(panelInfo.m_sessionCache,"new_CS_Name").equals(""))
			{ 
				return "pwdpolicy.PolicyQuestionsCSWiz";
			}
			ChallengeMap cSet = new ChallengeMap();
			cSet.showList(panelInfo.m_taskContext, m_JSPDataObject);
			return "pwdpolicy.PolicyChooseCSWiz";
	
		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_ActionCS_Back
	
	/**
	 * Matches the forward skip: the action page only exists on the path where Forgotten is "true".
	 */
	private String handlePanel_Assign_Back(WizPanelInfo panelInfo) throws Exception
	{
		try{
			cacheAssignPage(panelInfo);
			getCachedInfo(panelInfo);
			if(PolicyUtil.get(panelInfo.m_sessionCache,"Forgotten").equals("true"))
				return "pwdpolicy.PolicyActionCSWiz";
			return "pwdpolicy.PolicyForgottenWiz";
	
		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_Assign_Back
	
	/**
	 * Does not cache anything, since the summary has no form fields. A default policy goes back to
	 * the name page because the middle pages were skipped.
	 */
	private String handlePanel_Summary_Back(WizPanelInfo panelInfo) throws Exception
	{
		try{
			
			getCachedInfo(panelInfo);
			if(PolicyUtil.get(panelInfo.m_sessionCache,"Default_Create").equals("true"))
				return "pwdpolicy.PolicyNameWiz";
			return "pwdpolicy.PolicyAssignWiz";
	
		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_Summary_Back
	
	/**
	 * Goes back from the finish page to the summary page using the cached values.
	 */
	private String handlePanel_Finish_Back(WizPanelInfo panelInfo) throws Exception
	{
		try{
		
			getCachedInfo(panelInfo);
			return "pwdpolicy.PolicySummaryWiz";
	
		}catch( Exception gen2 ){
			throw (gen2);
		}//end try
		
	}//end handlePanel_Finish_Back
	
	/**
	 * Copies each cached plain value into the request properties so the pages can show it again.
	 * Each page map is rendered into m_JSPDataObject, using its defaults when the session has
	 * none. Assignments are rendered only when present. The challenge defaults come from the
	 * "PolicyResources" bundle for the task's locale.
	 */
	private void getCachedInfo(WizPanelInfo panelInfo) throws Exception
	{
		// start page	
		panelInfo.m_requestProperties.put("Input_name",PolicyUtil.get(panelInfo.m_sessionCache,"Input_name"));
		panelInfo.m_requestProperties.put("Input_Desc",PolicyUtil.get(panelInfo.m_sessionCache,"Input_Desc"));
		panelInfo.m_requestProperties.put("Input_Message",PolicyUtil.get(panelInfo.m_sessionCache,"Input_Message"));
		panelInfo.m_requestProperties.put("Default_Create",PolicyUtil.get(panelInfo.m_sessionCache,"Default_Create"));
		// config page
		if(panelInfo.m_sessionCache.get("ConfigMap") != null)
		{ 
			HashMap configData =(HashMap)panelInfo.m_sessionCache.get("ConfigMap");
			ConfigMap configMap = new ConfigMap();
			configMap.show(m_JSPDataObject, configData);
		}
		else
		{
			ConfigMap configMap = new ConfigMap();
			HashMap defValues = (HashMap)configMap.getDefaultData();
			configMap.show(m_JSPDataObject, defValues);
		}
		// Rules page
		if(panelInfo.m_sessionCache.get("RulesMap") != null)
		{
			HashMap ruleData =(HashMap)panelInfo.m_sessionCache.get("RulesMap");
			RulesMap rules = new RulesMap(panelInfo.m_taskContext);
			rules.show(m_JSPDataObject, ruleData);
		}
		else
		{
			RulesMap rules = new RulesMap(panelInfo.m_taskContext);
			HashMap defValues = (HashMap)rules.getDefaultData();
			rules.show(m_JSPDataObject, defValues);
		}
		// forgotten page
		panelInfo.m_requestProperties.put("Forgotten",PolicyUtil.get(panelInfo.m_sessionCache,"Forgotten"));
		// choosecs page
		panelInfo.m_requestProperties.put("challengeset_opt",PolicyUtil.get(panelInfo.m_sessionCache,"challengeset_opt"));
		panelInfo.m_requestProperties.put("RequireCS",PolicyUtil.get(panelInfo.m_sessionCache,"RequireCS"));
		panelInfo.m_requestProperties.put("new_CS_Name",PolicyUtil.get(panelInfo.m_sessionCache,"new_CS_Name"));

		// questions page
		if(panelInfo.m_sessionCache.get("ChallengeMap") != null)
		{
			HashMap questionData = (HashMap)panelInfo.m_sessionCache.get("ChallengeMap");
			ChallengeMap cMap = new ChallengeMap();
			cMap.show(m_JSPDataObject, questionData);
		}
		else
		{
			ResourceBundle resource = ResourceBundle.getBundle("PolicyResources",panelInfo.m_taskContext.getLocale());
			ChallengeMap cMap = new ChallengeMap();
			HashMap defValues = (HashMap)cMap.getDefaultData(resource);
			cMap.show(m_JSPDataObject, defValues);
		}
		// action assign page
		panelInfo.m_requestProperties.put("forgot",PolicyUtil.get(panelInfo.m_sessionCache,"forgot"));

		// assign page
		if(panelInfo.m_sessionCache.get("Policy_Assign") != null)
		{
			String[] objects =(String[]) panelInfo.m_sessionCache.get("Policy_Assign");
			Assignments assign = new Assignments(panelInfo.m_taskContext);
			assign.show(m_JSPDataObject, objects);
		}
	}

	/**
	 * Each cache method copies one page's fields from the request into the session and overwrites
	 * earlier values for the same keys.
	 */
	private void cacheStartPage(WizPanelInfo panelInfo)
	{
		panelInfo.m_sessionCache.put("Input_name", PolicyUtil.getParameter(panelInfo.m_httpRequest, "Input_name"));
		panelInfo.m_sessionCache.put("Input_Desc", PolicyUtil.getParameter(panelInfo.m_httpRequest, "Input_Desc"));
		panelInfo.m_sessionCache.put("Input_Message", PolicyUtil.getParameter(panelInfo.m_httpRequest, "Input_Message"));
		panelInfo.m_sessionCache.put("Default_Create", PolicyUtil.getParameter(panelInfo.m_httpRequest, "Default_Create"));
	}
	
	private void cacheConfigPage(WizPanelInfo panelInfo)
	{
		// ConfigMap parses its fields from the request. The two enable flags are also stored as
		// plain values so the skip checks can read them.
		HashMap configmap =(HashMap)new ConfigMap().getData(panelInfo.m_httpRequest);  
		panelInfo.m_sessionCache.put("enable_UP", PolicyUtil.getParameter(panelInfo.m_httpRequest, "enable_UP"));
		panelInfo.m_sessionCache.put("enable_Policy", PolicyUtil.getParameter(panelInfo.m_httpRequest, "enable_Policy"));
		panelInfo.m_sessionCache.put("ConfigMap", configmap);
	}
	
	private void cacheRulesPage(WizPanelInfo panelInfo)
	{
		RulesMap rules = new RulesMap(panelInfo.m_taskContext);
		HashMap rhash =(HashMap)rules.getData(panelInfo.m_httpRequest);
		panelInfo.m_sessionCache.put("RulesMap", rhash);
	}
	
	private void cacheForgotPage(WizPanelInfo panelInfo)
	{
		panelInfo.m_sessionCache.put("Forgotten", PolicyUtil.getParameter(panelInfo.m_httpRequest, "Forgotten"));
	}
	 
	private void cacheChooseCSPage(WizPanelInfo panelInfo)
	{
		panelInfo.m_sessionCache.put("RequireCS", PolicyUtil.getParameter(panelInfo.m_httpRequest, "RequireCS"));
		panelInfo.m_sessionCache.put("challengeset_opt", PolicyUtil.getParameter(panelInfo.m_httpRequest, "challengeset_opt"));  
		panelInfo.m_sessionCache.put("new_CS_Name", PolicyUtil.getParameter(panelInfo.m_httpRequest, "new_CS_Name"));
	}
	
	private void cacheQuestionsCSPage(WizPanelInfo panelInfo,boolean check)
	{
		ChallengeMap cSet = new ChallengeMap();
		// Both a display map and a real map are stored. The display map feeds the page, and the
		// real map is what gets written to a new challenge set.
		HashMap dispMap =(HashMap)cSet.getDisplayData(panelInfo.m_httpRequest,check); 
		HashMap realMap =(HashMap)cSet.getRealData(panelInfo.m_httpRequest,check);
		panelInfo.m_sessionCache.put("ChallengeMap", dispMap);
		panelInfo.m_sessionCache.put("RealChallengeMap", realMap);
	}
	
	/**
	 * Depends on Forgotten, RequireCS and challengeset_opt having been cached by the forgotten and
	 * choose panels. The set is recorded only when RequireCS is "true". For example, RequireCS
	 * "false" gives id "None" even if a set was selected.
	 */
	private void cacheActionCSPage(WizPanelInfo panelInfo)
	{
		panelInfo.m_sessionCache.put("forgot",PolicyUtil.getParameter(panelInfo.m_httpRequest, "forgot"));
		ForgotMap fMap = new ForgotMap();
		String bForgotten = PolicyUtil.get(panelInfo.m_sessionCache,"Forgotten");
		HashMap forgotHash;
		if(bForgotten.equals("true"))
		{
			String csName = PolicyUtil.get(panelInfo.m_sessionCache,"challengeset_opt");
			String id = "None";
			String forgot = PolicyUtil.get(panelInfo.m_sessionCache,"forgot");
			if(PolicyUtil.get(panelInfo.m_sessionCache,"RequireCS").equals("true"))
			id = csName;
			forgotHash=(HashMap)fMap.getData(bForgotten,id,forgot);
			panelInfo.m_sessionCache.put("ForgottenMap", forgotHash);
		}
		else
		{
			panelInfo.m_sessionCache.put("ForgottenMap",fMap.getDefaultData());
		}
	}
	
	private void cacheAssignPage(WizPanelInfo panelInfo)
	{
		Assignments assign = new Assignments(panelInfo.m_taskContext);
		String[] oidArray =(String[])assign.getData(panelInfo.m_httpRequest);
		// A null result is stored as an empty array, so the String[] casts and the validity checks
		// in handlePanel_Assign always get an array.
		panelInfo.m_sessionCache.put("Policy_Assign", oidArray == null ? new String[0] : oidArray);
	}
	
	/**
	 * Called only after a successful policy creation, so the next run of the wizard starts without
	 * values from this one.
	 */
	private void clearCache(WizPanelInfo panelInfo)
	{
		panelInfo.m_sessionCache.remove("Policy_Assign");
		panelInfo.m_sessionCache.remove("RulesMap");
		panelInfo.m_sessionCache.remove("ForgotMap");
		panelInfo.m_sessionCache.remove("Forgotten");
		panelInfo.m_sessionCache.remove("challengeset_opt");
		panelInfo.m_sessionCache.remove("RequireCS");
		panelInfo.m_sessionCache.remove("new_CS_Name");
		panelInfo.m_sessionCache.remove("ChallengeMap");
		panelInfo.m_sessionCache.remove("RealChallengeMap");
		panelInfo.m_sessionCache.remove("ForgottenMap");
		panelInfo.m_sessionCache.remove("ConfigMap");
		panelInfo.m_sessionCache.remove("forgot");
		panelInfo.m_sessionCache.remove("Default_Create");
		panelInfo.m_sessionCache.remove("Input_Message");
		panelInfo.m_sessionCache.remove("Input_Desc");
		panelInfo.m_sessionCache.remove("Input_name");
		panelInfo.m_sessionCache.remove("enable_UP");
		panelInfo.m_sessionCache.remove("enable_Policy");
	}
}
