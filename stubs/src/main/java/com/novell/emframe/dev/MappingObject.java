// PLACEHOLDER
// Stands in for the host's NDS <-> LDAP name mapping (typeless or typed dotted names); dropped at merge.
package com.novell.emframe.dev;

import com.novell.emframe.fw.DirectoryStandIn;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.RDN;
import java.util.ArrayList;
import java.util.List;

public class MappingObject {
    /** "CA.Security", "CN=x.O=acme", ".x\.y.acme." -> "cn=CA,cn=Security"...; typeless parts take the type of an existing entry. */
    public String NDSNameToLDAPName(String nds) {
        List<String> parts = new ArrayList<String>();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < nds.length(); i++) {
            char c = nds.charAt(i);
            if ('\\' == c && i + 1 < nds.length()) b.append(nds.charAt(++i));
            else if ('.' == c) { if (0 < b.length()) parts.add(b.toString()); b.setLength(0); }
            else b.append(c);
        }
        if (0 < b.length()) parts.add(b.toString());
        DN dn = DN.NULL_DN;
        for (int i = parts.size() - 1; 0 <= i; i--) {
            String p = parts.get(i);
            int eq = p.indexOf('=');
            RDN rdn = null;
            if (0 < eq && p.substring(0, eq).matches("[A-Za-z]+")) rdn = new RDN(p.substring(0, eq), p.substring(eq + 1));
            else for (String t : new String[] {"cn", "ou", "o"}) {
                DN d = new DN(new RDN(t, p), dn);
                try {
                    if (null != DirectoryStandIn.connection().getEntry(d.toString(), "1.1")) { rdn = new RDN(t, p); break; }
                } catch (Exception e) {
                }
            }
            dn = new DN(null != rdn ? rdn : new RDN(dn.isNullDN() ? "o" : "cn", p), dn);
        }
        return dn.toString();
    }

    /** "cn=CA,cn=Security" -> "CA.Security" */
    public static String LDAPNameToNDSName(String ldap) {
        StringBuilder b = new StringBuilder();
        try {
            for (RDN r : new DN(ldap).getRDNs()) {
                if (0 < b.length()) b.append('.');
                b.append(r.getAttributeValues()[0].replace(".", "\\."));
            }
        } catch (Exception e) {
            return ldap;
        }
        return b.toString();
    }
}
