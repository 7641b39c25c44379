/*
 * A property page that shows and saves three server-policy attributes on the page's primary
 * directory object: the cache refresh interval, the read-timestamp flag and the master-password
 * flag. Both show and save wrap the target in SSSServerPolicies when its class is
 * sssServerPolicies, and otherwise in SSSServerPolicyOverride, then use it through the
 * SSSServerPolicies type. Each attribute is written only when the user's rights for it read RW,
 * and a single update call commits every change. shouldRun gates the page on a management service
 * set and an extended schema.
 */
package com.novell.admin.secretstore;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.ManagementServiceSet;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.TaskContext;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class GeneralPage extends DirPropertyBookPage
{
	public static void shouldRun(HttpServletRequest req, String taskIdentifier) throws Exception
	{
		ManagementServiceSet mss = ManagementServiceSet.getManagementServiceSet(req.getSession());
		if (mss != null)
		{
			// check if schema is installed
			ObjectEntry treeOE = (ObjectEntry)
				mss.getAuthenticationBroker().getAPIObject("NDSNamespace");

			SSSchemaVerifier verifier = new SSSchemaVerifier(treeOE);
			if (!verifier.verifySchema())
			{
				throw new Exception();
			}
			// Management service set ok, authentication ok
		}
		else
		{
			// No mgmt service set
			throw new Exception();
		}
	}	// end of shouldRun()

	public void save(TaskContext context, Properties resultStrings) throws PageException
	{
		HttpServletRequest req = context.getHttpServletRequest();

		NSObject primary = getDirPropertyBook().getPrimaryTarget();
		ObjectEntry oe = primary.getObjectEntry();
		String objclassType = oe.getObjectType().getName();

		// Policy object or policy override, both used as SSSServerPolicies
		Object policy;

		// The class-name match is exact and case-sensitive, so every other object class is handled
		// as an override.
		if (objclassType.equals("sssServerPolicies"))
			policy = new SSSServerPolicies(primary);
		else
			policy = new SSSServerPolicyOverride(primary);

		try
		{
			String[] attrs = {"sssCacheRefreshInterval", "sssEnableReadTimestamps", "sssDisableMasterPasswords"};
			Properties properties = new Properties();
			// The checks below read rights from properties under the key Rights. followed by the
			// attribute name; an absent key defaults to the empty string, which is not RW, so that
			// attribute is left unchanged.
			SSSPluginUtil.getRights(oe, attrs, context, properties);

			// Set by any attribute that is actually written, so update runs once at the end and is
			// skipped when the user may write none of the three.
			boolean updateNeeded = false;

            //	Set the Refresh Interval value.
			String rightsKey = "Rights.sssCacheRefreshInterval";
			String accessRights = properties.getProperty(rightsKey, "");
			if (accessRights.equals("RW"))
			{
				String cacheRefresh = req.getParameter(attrs[0]);
				// A null or empty value leaves the interval unchanged. A non-numeric value such as
				// 12x makes parseInt throw; the request is then flagged with INVALIDSIZE, and the
				// remaining attributes are still processed.
				if ( (cacheRefresh != null) && (cacheRefresh.length() > 0) )
				{
					try
					{
						((SSSServerPolicies) policy).setCacheLife(Integer.parseInt(cacheRefresh));
						updateNeeded = true;
					}
					catch (Exception ex)
					{
						context.getHttpServletRequest().setAttribute("INVALIDSIZE", "true");
					}
				}	// end of if cacheRefresh != null
			}	// end of if AccessRights


            // Now set the Enable Read Time Stamps Flag

			rightsKey = "Rights.sssEnableReadTimestamps";
			accessRights = properties.getProperty(rightsKey, "");
			if (accessRights.equals("RW"))
			{
				// Browsers leave an unchecked checkbox out of the form, so a null parameter means
				// off, and only the exact value on turns the flag on.
				String enableReadTmStmp = req.getParameter(attrs[1]);
				((SSSServerPolicies) policy).setEnableReadTimeStampsFlag( (enableReadTmStmp != null) && (enableReadTmStmp.equals("on")) );
				updateNeeded = true;
			}	// end of if AccessRights

            //	 Now set the Disable Master Passwords Flag.
			rightsKey = "Rights.sssDisableMasterPasswords";
			accessRights = properties.getProperty(rightsKey, "");
			if (accessRights.equals("RW"))
			{
				// Same checkbox rule as above: an absent value, or anything other than on, clears
				// the flag.
				String disableMaster = req.getParameter(attrs[2]);
				((SSSServerPolicies) policy).setDisableMasterPasswordsFlag( (disableMaster != null) && (disableMaster.equals("on")) );
				updateNeeded = true;
			}	// end of if AccessRights

            if (updateNeeded)
			{
				((SSSServerPolicies) policy).update();
			}	// end of if updateNeeded
		}
		catch (ComponentCreationException cce)
		{
			// Each directory-layer exception is logged and rethrown as a PageException that
			// carries the exception type name and its message.
			D.log(cce);
			throw new PageException("ComponentCreationException", cce.getMessage());
		}
		catch (SPIException spie)
		{
			D.log(spie);
			throw new PageException("SPIException", spie.getMessage());
		}
		catch (NamespaceException nase)
		{
			D.log(nase);
			throw new PageException("NamespaceException", nase.getMessage());
		}
		catch (SnapinVetoException sve)
		{
			D.log(sve);
			throw new PageException("SnapinVetoException", sve.getMessage());
		}
	}	//	end of save()

	public void show(TaskContext context, Properties resultStrings) throws PageException
	{
		NSObject primary = getDirPropertyBook().getPrimaryTarget();
		ObjectEntry oe = primary.getObjectEntry();
		String objclassType = oe.getObjectType().getName();

		String attrs[] = {"sssCacheRefreshInterval", "sssEnableReadTimestamps", "sssDisableMasterPasswords"};
		// Rights entries go straight into resultStrings, next to the attribute values set below.
		SSSPluginUtil.getRights(oe, attrs, context, resultStrings);

		// Policy object or policy override, both used as SSSServerPolicies
		Object policy;

		if (objclassType.equals("sssServerPolicies"))
			policy = new SSSServerPolicies(primary);
		else
			policy = new SSSServerPolicyOverride(primary);

		try
		{
			String age = String.valueOf(((SSSServerPolicies) policy).getCacheLife());
			resultStrings.setProperty(attrs[0], age);

			boolean enableRdTm = ((SSSServerPolicies) policy).getEnableReadTimeStampsFlag();
			// Booleans are shown as the literal strings true and false, while save expects the
			// checkbox value on.
			resultStrings.setProperty(attrs[1], (enableRdTm)? "true" : "false");

			boolean disableMstrPwd = ((SSSServerPolicies) policy).getDisableMasterPasswordsFlag();
			resultStrings.setProperty(attrs[2], (disableMstrPwd)? "true" : "false");
		}
		catch (SPIException spie)
		{
			D.log(spie);
			throw new PageException("SPIException", spie.getMessage());
		}
	}	// end of show()

	public String getHelpFilename()
	{
		return "SecretStore/modify_policy_general.html";
	}
}	//  end of class GeneralPage
