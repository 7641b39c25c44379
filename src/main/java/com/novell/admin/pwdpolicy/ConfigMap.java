/*
 * Converts password-policy configuration between three forms: a bit-flag integer stored as a
 * decimal string in nspmConfigurationOptions plus a true/false nsimPwdRuleEnforcement value, the
 * form's HTTP request parameters, and a Properties list keyed by the form's field names. getData
 * builds a two-entry map from the request, and getDefaultData builds the same map from fixed
 * defaults. show expands a stored or cached map back into form properties. store writes such a map
 * onto the directory object, adding, replacing or deleting attributes. The flag bits handled are
 * 1, 2, 4, 16, 32, 64, 256 and 512, and on the edit path any other bits already stored are carried
 * through unchanged.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/*-----------------------------------------------------------------------------

Properties map and parsing utility holding configuration parameters for password
policy

------------------------------------------------------------------------------*/
public class ConfigMap {

    //Adds options based on request arguments
    public Object getData(HttpServletRequest request, NSObject nsObj) {
        // The option number is merged into the value already stored on the object, so stored bits
        // outside the ones the form controls survive the edit.
        int configOptions = getOptions(request, nsObj);
        HashMap retData = new HashMap();
        retData.put("nspmConfigurationOptions", String.valueOf(configOptions));
        // Only the exact string "true" enables rule enforcement; any other parameter value stores
        // "false".
        if (PolicyUtil.getParameter(request, "login_Verify").equals("true")) {
            retData.put("nsimPwdRuleEnforcement", "true");
        } else {
            retData.put("nsimPwdRuleEnforcement", "false");
        }
        return retData;
    }

    //Adds options based on request arguments -- create, no base option data to use
    public Object getData(HttpServletRequest request) {
        // On the create path there is no stored value, so the result holds only the bits the form
        // parameters turn on.
        int options = getOptions(request);
        HashMap retData = new HashMap();
        retData.put("nspmConfigurationOptions", String.valueOf(options));
        if (PolicyUtil.getParameter(request, "login_Verify").equals("true")) {
            retData.put("nsimPwdRuleEnforcement", "true");
        } else {
            retData.put("nsimPwdRuleEnforcement", "false");
        }
        return retData;
    }

    //Configuration information, default values -- create
    public Object getDefaultData() {
        HashMap retData = new HashMap();
        // Defaults to 4 + 16 + 64 + 256 + 512 = 852, with rule enforcement off.
        retData.put("nspmConfigurationOptions", String.valueOf(getDefaultOptions()));
        retData.put("nsimPwdRuleEnforcement", "false");
        return retData;
    }

    //Reads configuration information from the API object, places into property list
    public void show(Properties props, NSObject nsObj) throws Exception {
        String value1;

        //Get options
        ObjectAttribute attr1 = nsObj.getAttribute("nspmConfigurationOptions");
        if (attr1 != null) {
            // Only the first value component is read, and setOptions later throws
            // NumberFormatException if it is not an integer string.
            value1 = attr1.getValueComponents().nextElement().toString();
            setOptions(props, value1);
        }
        // When the attribute is absent, login_Verify is not written, so any value already in props
        // is left as it was.
        ObjectAttribute attr = nsObj.getAttribute("nsimPwdRuleEnforcement");
        if (attr != null) {
            value1 = attr.getValueComponents().nextElement().toString();
            if (value1.equals("true")) {
                props.put("login_Verify", value1);
            } else {
                props.put("login_Verify", "false");
            }
        }
    }

    //Puts configuration information in property list -- edit, no object available
    public void show(Properties props, HashMap data) throws Exception {
        String value1;

        //Show options
        value1 = (String)data.get("nspmConfigurationOptions");
        if (value1 != null) {
            setOptions(props, value1);
        }
        value1 = (String)data.get("nsimPwdRuleEnforcement");
        if (value1 != null) {
            if (value1.equals("true")) {
                props.put("login_Verify", value1);
            } else {
                props.put("login_Verify", "false");
            }
        }
    }

    //Returns configuration option number -- based on request parameters
    private int getOptions(HttpServletRequest request, NSObject nsObj) {
        int options = 0;
        ObjectAttribute attr1;
        String val;

        //Get original
        attr1 = nsObj.getAttribute("nspmConfigurationOptions");
        // A missing attribute is treated as 0, which gives the same result as the create path.
        if (attr1 == null) {
            val = "0";
        } else {
            val = attr1.getValueComponents().nextElement().toString();
        }
        options = Integer.parseInt(val);
        // Each block forces one bit to match its parameter by adding the bit only when it is clear
        // and subtracting it only when it is set, so repeated edits never carry into a
        // neighbouring bit. For example, stored 5 with remove_NDS not "true" becomes 4, and then
        // sync_Simple "true" subtracts 4, giving 0.
        if (PolicyUtil.getParameter(request, "remove_NDS").equals("true")) {
            if ((options & 1) != 1) {
                options++;
            }
        } else {
            if ((options & 1) == 1) {
                options--;
            }
        }
        // This bit is inverted: bit 2 set means NDS password sync is off, so the bit is set when
        // the parameter is "false". Bit 4 for sync_Simple works the same way.
        if (PolicyUtil.getParameter(request, "sync_NDS").equals("false")) {
            if ((options & 2) != 2) {
                options += 2;
            }
        } else {
            if ((options & 2) == 2) {
                options -= 2;
            }
        }
        if (PolicyUtil.getParameter(request, "sync_Simple").equals("false")) {
            if ((options & 4) != 4) {
                options += 4;
            }
        } else {
            if ((options & 4) == 4) {
                options -= 4;
            }
        }
        // Bits 16, 32 and 64 follow the parameters directly: "true" sets the bit and anything else
        // clears it.
        if (PolicyUtil.getParameter(request, "self_Retrieval").equals("true")) {
            if ((options & 16) != 16) {
                options += 16;
            }
        } else {
            if ((options & 16) == 16) {
                options -= 16;
            }
        }
        if (PolicyUtil.getParameter(request, "admin_Retrieval").equals("true")) {
            if ((options & 32) != 32) {
                options += 32;
            }
        } else {
            if ((options & 32) == 32) {
                options -= 32;
            }
        }
        if (PolicyUtil.getParameter(request, "agent_Retrieval").equals("true")) {
            if ((options & 64) != 64) {
                options += 64;
            }
        } else {
            if ((options & 64) == 64) {
                options -= 64;
            }
        }
        // Bit 256 enables universal password; setOptions skips every other flag when it is clear.
        if (PolicyUtil.getParameter(request, "enable_UP").equals("true")) {
            if ((options & 256) != 256) {
                options += 256;
            }
        } else {
            if ((options & 256) == 256) {
                options -= 256;
            }
        }
        if (PolicyUtil.getParameter(request, "enable_Policy").equals("true")) {
            if ((options & 512) != 512) {
                options += 512;
            }
        } else {
            if ((options & 512) == 512) {
                options -= 512;
            }
        }
        return options;
    }

    //Returns configuration option number -- based on request parameters -- create
    private int getOptions(HttpServletRequest request) {
        // The same bit rules as the edit variant, starting from 0, so each else branch leaves
        // options unchanged.
        int options = 0;

        //Get original
        options = Integer.parseInt("0");
        if (PolicyUtil.getParameter(request, "remove_NDS").equals("true")) {
            if ((options & 1) != 1) {
                options++;
            }
        } else {
            if ((options & 1) == 1) {
                options--;
            }
        }
        if (PolicyUtil.getParameter(request, "sync_NDS").equals("false")) {
            if ((options & 2) != 2) {
                options += 2;
            }
        } else {
            if ((options & 2) == 2) {
                options -= 2;
            }
        }
        if (PolicyUtil.getParameter(request, "sync_Simple").equals("false")) {
            if ((options & 4) != 4) {
                options += 4;
            }
        } else {
            if ((options & 4) == 4) {
                options -= 4;
            }
        }
        if (PolicyUtil.getParameter(request, "self_Retrieval").equals("true")) {
            if ((options & 16) != 16) {
                options += 16;
            }
        } else {
            if ((options & 16) == 16) {
                options -= 16;
            }
        }
        if (PolicyUtil.getParameter(request, "admin_Retrieval").equals("true")) {
            if ((options & 32) != 32) {
                options += 32;
            }
        } else {
            if ((options & 32) == 32) {
                options -= 32;
            }
        }
        if (PolicyUtil.getParameter(request, "agent_Retrieval").equals("true")) {
            if ((options & 64) != 64) {
                options += 64;
            }
        } else {
            if ((options & 64) == 64) {
                options -= 64;
            }
        }
        if (PolicyUtil.getParameter(request, "enable_UP").equals("true")) {
            if ((options & 256) != 256) {
                options += 256;
            }
        } else {
            if ((options & 256) == 256) {
                options -= 256;
            }
        }
        if (PolicyUtil.getParameter(request, "enable_Policy").equals("true")) {
            if ((options & 512) != 512) {
                options += 512;
            }
        } else {
            if ((options & 512) == 512) {
                options -= 512;
            }
        }
        return options;
    }

    //Default options value -- create
    private int getDefaultOptions() {
        int options = 0;

        //Configure:
        //   Remove NDS password                No
        //   Synchronize NDS password           Yes
        //   Synchronize simple password        No
        //   Allow self password retrieval...   Yes
        //   Allow admin password retrieval...  No
        //   Allow agent password retrieval...  Yes
        //   Enable universal password          Yes
        //   Enable policy-specific password    Yes
        options += 4;    //No simple password sync
        options += 16;   //Self
        options += 64;   //Agent
        options += 256;   //Universal password
        options += 512;   //Policy-specific passwords
        return options;
    }

    //Reads option number for configuration values -- broken into set properties
    private void setOptions(Properties props, String value) {
        // Non-numeric input throws NumberFormatException before any property is written.
        int options = Integer.parseInt(value);
        boolean universalPass = false;

        //Universal passwords must be selected
        if ((options & 256) == 256) {
            props.put("enable_UP", "true");
            universalPass = true;
        } else {
            props.put("enable_UP", "false");
        }
        // When bit 256 is clear, only enable_UP is written, and the other keys keep whatever props
        // already held.
        if (!universalPass) {
            return;
        }

        //Remove NDS
        if ((options & 1) == 1) {
            props.put("remove_NDS", "true");
        } else {
            props.put("remove_NDS", "false");
        }

        //Sync NDS password
        if ((options & 2) == 2) {
            // Inverted, matching getOptions: a set bit 2 reads as sync_NDS "false".
            props.put("sync_NDS", "false");
        } else {
            props.put("sync_NDS", "true");
        }

        //Sync simple password
        if ((options & 4) == 4) {
            props.put("sync_Simple", "false");
        } else {
            props.put("sync_Simple", "true");
        }

        //Get self retrieval
        if ((options & 16) == 16) {
            props.put("self_Retrieval", "true");
        } else {
            props.put("self_Retrieval", "false");
        }

        //Get admin retrieval
        if ((options & 32) == 32) {
            props.put("admin_Retrieval", "true");
        } else {
            props.put("admin_Retrieval", "false");
        }

        //Get agent retrieval
        if ((options & 64) == 64) {
            props.put("agent_Retrieval", "true");
        } else {
            props.put("agent_Retrieval", "false");
        }

        //Enable policy-specific passwords
        if ((options & 512) == 512) {
            props.put("enable_Policy", "true");
        } else {
            props.put("enable_Policy", "false");
        }
    }

    //Add/change/remove attributes from API object
    public void store(NSObject nsObj, HashMap data)
                    throws NamespaceException, SPIException, SnapinVetoException,
                    ComponentCreationException {
        AttributeDefinition ad;
        ObjectAttribute attr;
        ValueComponent vc;
        NDSSyntax nds;
        ObjectEntry nsEntry;

        // Every key in the map is treated as an attribute name on nsObj. The object itself is
        // changed here, and callers follow with a namespace update.
        Set set = data.keySet();
        nsEntry = nsObj.getObjectEntry();
        NDSNamespace ns = (NDSNamespace)nsEntry.getObjectType().getNamespace();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            String value = (String)data.get(key);
            // An empty value means delete. An empty value for an attribute that does not exist
            // does nothing, and so does a non-empty value whose cases fall through.
            attr = nsObj.getAttribute(key);

            //add attribute -- does not exist in nds
            if ((attr == null) && (!value.equals(""))) {
                // For a new attribute, the definition is looked up by key in the object's NDS
                // namespace and its syntax converts the string into a value component.
                ad = ns.getAttributeDefinition(nsEntry, key);
                nds = (NDSSyntax)ad.getSyntax();
                vc = nds.createValueComponent(value);
                ObjectAttribute newAttr = new ObjectAttribute(ad);
                newAttr.addComponent(vc);
                nsObj.addAttribute(newAttr);
            } else if ((attr != null) && (!value.equals(""))) {
                //change attribute
                ad = attr.getAttributeDefinition();
                nds = (NDSSyntax)ad.getSyntax();
                vc = nds.createValueComponent(value);
                // Only the first existing value component is replaced, and any further values on
                // the attribute stay.
                attr.replaceComponent((ValueComponent)attr.getValueComponents().nextElement(),
                                       vc);
            } else if ((!(attr == null)) && (value.equals(""))) {
                //delete attribute
                nsObj.deleteAttribute(key);
            }
        }
    }
}
