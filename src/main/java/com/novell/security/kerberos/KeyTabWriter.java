package com.novell.security.kerberos;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import sun.security.krb5.KrbException;
import sun.security.krb5.PrincipalName;
import sun.security.krb5.RealmException;
import sun.security.krb5.internal.KerberosTime;
import sun.security.krb5.internal.util.KrbDataOutputStream;

public class KeyTabWriter {

 String m_keyTabFileName = null;
 String[] m_princName = null;
 sun.security.krb5.Realm m_realm = null;
 PrincipalName m_principalNameObject = null;
 byte[] m_secretKey = null;
 KrbDataOutputStream writeKT = null;
   //default for a file w/ 2 length
 int m_keyTabMagicNumber = 0x0502;
 KerberosTime m_kTime = null;
 int m_KVNO = 1;
 int m_encType = 16;

 FileInputStream m_FileInputStream = null;
 BufferedInputStream m_BufferedInputStream = null;
 int m_ktRecLength = -1;
 OutputStream m_outStream = null;



 /*
  * Constructor
  *
  * @param String sPrincNameOnly : the name of the princ for which the entry is to
  *  be made. eg : krbtgt (without realm name)
  * @param String sPrincNameWithRealmName : the realm name of the princ for which the entry is to
  *  be made
  * @param byte[] keyData : the secret key data
  * @param int keyVersion : VNO of the key
  * @param int encType : encryption type of the key
  * @param OutputStream outStream - to recieve the KeyTab entries
  */

    public KeyTabWriter(String sPrincNameOnly, String sPrincNameWithRealmName, byte[] keyData, int keyVersion, int encType, OutputStream outStream) {

    m_princName = new String[1];
    m_princName[0] = new String(sPrincNameOnly);
    // A failure here is rethrown as an IllegalArgumentException.
    try {
        m_principalNameObject = new PrincipalName (sPrincNameOnly + "@" + new sun.security.krb5.Realm(sPrincNameWithRealmName), PrincipalName.KRB_NT_PRINCIPAL);
    } catch (Exception ioe) {
        throw new IllegalArgumentException(ioe);
    }

    try {
        m_realm = new sun.security.krb5.Realm(sPrincNameWithRealmName);
    } catch (RealmException re) {
        re.printStackTrace();
    }
    m_secretKey = keyData;
    m_KVNO = keyVersion;
    m_encType = encType;
    m_outStream = outStream;

  }

  /*
   * Writes KeyTab entry in the KeyTabWrite OutputStream m_outStream
   *
   * !!! MAKE SURE YOU DO A close() on the outstream
   * !!! after calling this method.
   *
   */

  public void writeKeyTabEntry() throws IOException {

    // A new writer is made on every call, so each call writes the magic number again ahead of its
    // entry.
    writeKT = new KrbDataOutputStream(m_outStream);
    System.out.println("WriteKeyTabEntry....Writing Maginc number");
    writeKT.write16(m_keyTabMagicNumber);

    //Set the realm of the principal if it has none
    try {
        // A realm already on the principal wins over the one given to the constructor. m_realm is
        // then re-read from the principal, so both stay the same.
        if (m_principalNameObject.getRealm() == null) {
            m_principalNameObject = new PrincipalName(m_princName, m_realm.toString());
        }
    } catch (KrbException ke) {
        ke.printStackTrace();
    }
    m_realm = m_principalNameObject.getRealm();
    m_kTime = new KerberosTime(System.currentTimeMillis());

    //write length of KT record
    int recLen = getKTRecordLength();
    m_ktRecLength = recLen;
    System.out.println("WriteKeyTabEntry....Writing Rec Length" + recLen);

    writeKT.write32(recLen);

    String[] principalNames = m_principalNameObject.getNameStrings();

   //write lenght of principals
    int i = principalNames.length;
    System.out.println("WriteKeyTabEntry....Writing len of Princs " +  i);

    // With the default 0x0502 the plain component count is written. Only 0x0501 adds one to it.
    if (m_keyTabMagicNumber == 0x0501) {
        writeKT.write16(i+1);
    } else {
        writeKT.write16(i);
    }

        //write the realm
    byte realmBytes[] = null;

    try {
        realmBytes = m_realm.toString().getBytes("8859_1");
    }catch (UnsupportedEncodingException uee) {
    }

    System.out.println("WriteKeyTabEntry....Writing Realm Len" +  realmBytes.length);
    writeKT.write16(realmBytes.length);
    System.out.println("WriteKeyTabEntry....Writing Realm" +  realmBytes);
    writeKT.flush();
    writeKT.write(realmBytes);

       //write all the principal names
    for (int j = 0; j < i; j++){
        try{
            System.out.println("WriteKeyTabEntry....Princ Length");
            writeKT.write16(principalNames[j].getBytes("8859_1").length);
            System.out.println("WriteKeyTabEntry....Princs");
            writeKT.write(principalNames[j].getBytes("8859_1"));
        }catch (UnsupportedEncodingException uee){
        }
    }

    //write principal type
    System.out.println("WriteKeyTabEntry....nameType");
    writeKT.write32(m_principalNameObject.getNameType());

    //write time stamp
    System.out.println("WriteKeyTabEntry....Ktime");
    // Milliseconds are divided down to whole seconds. For example, 1,700,000,000,123 ms gives
    // 1,700,000,000.
    writeKT.write32((int)(m_kTime.getTime()/1000));

    //write KVNO
    System.out.println("WriteKeyTabEntry....KVNO");
    writeKT.write8(m_KVNO);

    //write key type
    System.out.println("WriteKeyTabEntry....VNO");
    writeKT.write16(m_encType);

    //write length of secret key
    System.out.println("WriteKeyTabEntry....secretKey len");
    writeKT.write16(m_secretKey.length);

    //write secret key
    System.out.println("WriteKeyTabEntry....secretkey");
    writeKT.write(m_secretKey);

    writeKT.flush();

  }

/*
 * gets the total length of KeyTabrecord to be written
 * in the output stream
 */
 public int getKTRecordLength () {
    //get len of all princs

    int i = 0;
    // Each principal component counts 2 plus its ISO-8859-1 byte length, and the realm counts its
    // byte length. Any change to the fields or their sizes in writeKeyTabEntry must be matched in
    // this sum.
    String[] principalNames = m_principalNameObject.getNameStrings();
    for (int j = 0; j < principalNames.length; j++){
        try {
            i+= 2 + principalNames[j].getBytes("8859_1").length;
        } catch (UnsupportedEncodingException uee) {
        }
    }

    int k = 0;
    try {
        k = m_realm.toString().getBytes("8859_1").length;
    } catch (UnsupportedEncodingException uee) {
    }

    // Example: one component "krbtgt" (6 bytes), realm "TEST.REALM" (10 bytes) and a 16-byte key
    // give 4 + 10 + 8 + 4 + 4 + 1 + 2 + 2 + 16 = 51.
    int l = 4 +         //for length
            k +
            i +
            4 + 4 +
            1 + 2 + 2 + m_secretKey.length;
    System.out.println(">>> KeyTabEntry: key tab entry size is " + l);
    return l;

 }

 public void foo() {}

}
