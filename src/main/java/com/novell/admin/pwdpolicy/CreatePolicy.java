/*
 * Creates a password policy object under the "Password Policies.Security" container and fills it
 * with rules, forgotten-password and configuration data, then writes it with ns.update. With the
 * default flag, each map class supplies its default data. Otherwise values come from the wizard's
 * session cache, which can also create or select a challenge set and store policy assignments. A
 * missing or wrongly typed container is reported through m_pi.setError and nothing is created. Any
 * exception is reported to the task context and rethrown.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.utils.Utils;

import java.util.HashMap;
import java.util.ResourceBundle;

/*-----------------------------------------------------------------------------

Performs the actual task of creating a password policy object and all dependent
objects

------------------------------------------------------------------------------*/
public class CreatePolicy {
    WizPanelInfo m_pi;
    String m_name;
    String m_desc;
    String m_message;
    boolean m_bDefault = false;
    ResourceBundle m_res = null;					// (Resource bundle for internationalization.)

    public CreatePolicy (String name, String desc, String message,
                         String dflt, WizPanelInfo pi) {
        this.m_pi = pi;
        this.m_name = name;
        this.m_desc = desc;
        this.m_message = message;
        // Boolean parsing is true only for "true" in any letter case, and null or any other string
        // gives false.
        this.m_bDefault = new Boolean(dflt).booleanValue();
		// The field initializer makes m_res null here, so the bundle is always loaded for the task
		// context's locale, and m_pi must not be null.
		if (m_res == null)
		{
			m_res = ResourceBundle.getBundle("PolicyResources", m_pi.m_taskContext.getLocale());
		}
    }

    //Begins the task of creating a password policy
    public void execute() throws Exception {
        doCreatePolicy();
    }

    //Creates the policy object and adds all dependent information. If default,
    //uses default values for everything else. Otherwise uses values from the
    //wizard panel session info. Display error if failure occurs.
    private void doCreatePolicy() throws Exception {
        ObjectEntry nsEntry;

        try {
            // The auth broker supplies the NDS namespace entry, and the policy container is then
            // looked up relative to it.
            nsEntry = (ObjectEntry)m_pi.m_authBroker.getAPIObject(
				                        "NDSNamespace");

            NDSNamespace ns = (NDSNamespace)nsEntry.getNamespace();
            nsEntry = ns.getObjectEntry(nsEntry, "Password Policies.Security");
            if (nsEntry == null) {
                m_pi.setError("-1", "Create.ContainerNotFound");
                return;
            }

            // The container must be of the password policy container class, or the policy is not
            // created.
            if (!nsEntry.getObjectType().getName().equals("nspmPasswordPolicyContainer")) {
                m_pi.setError("-1", "Create.NotAContainer");
                return;
            }

            //Create policy
            NSObject object = PolicyUtil.createObject (nsEntry, m_name,
                                         "nspmPasswordPolicy", "CN", ns, m_res);

            RulesMap rulesMap = new RulesMap(m_pi.m_taskContext);
            ForgotMap forgotMap = new ForgotMap();
            ChallengeMap challMap = new ChallengeMap();
            Assignments assignMap = new Assignments(m_pi.m_taskContext);
            ConfigMap configMap = new ConfigMap();
			HashMap map = null;

            // The default path stores rules, forgotten-password and configuration defaults
            // (options 852) but no assignments.
            if (m_bDefault == true) {
                map = (HashMap)rulesMap.getDefaultData();
                map.put("Description", m_desc);
                map.put("nspmChangePasswordMessage", m_message);
                rulesMap.store(object, map);
                map = (HashMap)forgotMap.getDefaultData();
                forgotMap.store(object, map);
                configMap.store(object, (HashMap)configMap.getDefaultData());
                ns.update(object);
            } else {
            	//set rules map
            	map = (HashMap) m_pi.m_sessionCache.get("RulesMap");
                // The cached rules map is changed in place, so the description and message are
                // also left in the session copy.
                map.put("Description", m_desc);
                map.put("nspmChangePasswordMessage", m_message);
                rulesMap.store(object, map);
                //set forgot map
                String valu = PolicyUtil.get(m_pi.m_sessionCache, "Forgotten");
                // Any value other than "true" falls to the default forgotten-password data.
                if (valu.equals("true")) {
                    String newName = "None";
                    String challStr = PolicyUtil.get(m_pi.m_sessionCache,
                                                     "RequireCS");
                    String useChall = PolicyUtil.get(m_pi.m_sessionCache,
                                                     "challengeset_opt");
                    NSObject cs = null;
                    String forgot = PolicyUtil.get(m_pi.m_sessionCache,
                                                   "forgot");

                    // When a challenge set is required, a non-empty new_CS_Name creates a new set.
                    // Otherwise the URL-decoded name from challengeset_opt selects an existing
                    // one.
                    if (challStr.equals("true")) {
                        String val3 = PolicyUtil.get(m_pi.m_sessionCache,
                                                     "new_CS_Name");
                        if (!val3.equals("")) {
                            //Create new challenge set
                            cs = PolicyUtil.createObject (nsEntry,
                                                      val3, "nsimChallengeSet",
                                                      "CN", ns, m_res);
							HashMap cMap = null;
                            // Questions entered in the wizard are used when present; otherwise the
                            // default challenge data comes from the locale's resource bundle.
                            if (m_pi.m_sessionCache.get("RealChallengeMap") != null) {
                                cMap = (HashMap)m_pi.m_sessionCache.get(
									                    "RealChallengeMap");
                            } else {
                                cMap = (HashMap)challMap.getDefaultData(
									ResourceBundle.getBundle("PolicyResources", m_pi.m_taskContext.getLocale()));
                            }
                            // The challenge set is written before the policy, and its unrooted
                            // name is what the forgotten-password data refers to.
                            if (cs != null) {
                                challMap.store(cs, cMap);
                                PolicyUtil.update(cs);
                                newName = ns.getUnrootedName(cs.getObjectEntry());
                            }

                        } else {
                            //Use selected challenge set
                            newName = Utils.urlDecode (useChall, "UTF-8");
                            cs = challMap.getNSObject(m_pi.m_taskContext, newName);
                        }
                        // If no challenge set was found or created, the forgotten-password data is
                        // stored with "None".
                        if (cs != null) {
                            forgotMap.store(object, (HashMap)forgotMap.getData(valu,
                                            newName, forgot));
							// The policy is passed as a one-element array, and this happens only
							// when a challenge set is linked.
							NSObject[] objs = new NSObject[1];
                            objs[0] = object;
                            if (objs != null) {
                                PolicyUtil.writeGUID(objs);
                            }
                        } else {
                            forgotMap.store(object, (HashMap)forgotMap.getData(valu,
                                            "None", forgot));
                        }
                    } else {
                        forgotMap.store(object, (HashMap)forgotMap.getData(valu,
                                        "None", forgot));
                    }
                } else {
                    forgotMap.store(object, (HashMap)forgotMap.getDefaultData());
                }
                // The Policy_Assign cache entry is passed straight to Assignments.store.
                String[] allAssign = (String[])m_pi.m_sessionCache.get(
					                      "Policy_Assign");
                assignMap.store (object, allAssign);
                HashMap advMap = (HashMap)m_pi.m_sessionCache.get("ConfigMap");
                // ConfigMap.store writes every key in the cached map, adding, replacing or
                // deleting attributes.
                configMap.store(object, advMap);
                // The policy is updated once, after all maps are stored. Objects created before a
                // failure, including a new challenge set, stay in place.
                ns.update(object);
            }
        } catch (Exception e) {
            // Objects created before the failure are not removed here.
            eMFrameUtils.setErrorMessage(e, m_pi.m_taskContext);
            // The exception is rethrown after the message is set, so callers still see the
            // failure.
            throw e;
        }
    }
}
