// Stands in for japi.pki NPKITcertificate: the toolbox that encodes certificate extensions.
package com.novell.security.japi.pki;

import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;

public class NPKITcertificate {
    public NPKITcertificate() {
    }

    public void createContext() {
    }

    /** out[0] gets the DER Extension; usages 1 any, 2 server, 4 client, 8 code, 0x10 mail, 0x20 time stamp, 0x40 OCSP. */
    public void encodeExtendedKeyUsageExtension(int usages, int critical, byte[][] out) throws NPKI_Exception {
        List<KeyPurposeId> l = new ArrayList<KeyPurposeId>();
        for (int i = 0; i < NPKIUtil.EKU.length; i++)
            if (0 != (usages & (1 << i))) l.add(NPKIUtil.EKU[i]);
        if (l.isEmpty()) throw new NPKI_Exception(-1201, "no extended key usage");
        try {
            NPKIUtil.put(out, new Extension(Extension.extendedKeyUsage, 0 != critical,
                new ExtendedKeyUsage(l.toArray(new KeyPurposeId[0])).getEncoded()).getEncoded());
        } catch (Exception e) {
            throw NPKIUtil.err(e);
        }
    }
}
