/*
 * Validates a certificate on behalf of the authenticated directory user and writes the outcome as
 * text to the "PKI.Certificate.Status" output. execute resolves the NDS namespace and the caller's
 * identity, then chooses a validator from the request. The choice is either a Base64 certificate
 * with a declared type, or a fully typed directory name whose object type selects the trusted
 * root, key material or CA validator. Each validator builds an NPKI certificate chain or uses the
 * trusted roots container, and turns success or failure into a status string. readCACertificate
 * relies on m_ndsNamespace, so execute must set that field before any validator runs.
 */
package com.novell.admin.PKI;

import com.novell.admin.ns.HexValue;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.sharedcontentv1.Base64;
import com.novell.admin.sharedcontentv1.PKIException;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.D;
import com.novell.emframe.dev.DirUtils;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.security.japi.pki.NPKITverify;
import com.novell.security.japi.pki.NPKI_CertChain;
import com.novell.security.japi.pki.NPKI_Certificate;
import com.novell.security.japi.pki.NPKI_Exception;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class ValidateCertRPC extends Task
{
  /**
   * Taken from the TaskContext on each execute call; it supplies the namespace object used for
   * every later lookup.
   */
  private AuthenticationBroker m_broker = null;

  /**
   * Set by execute and read again by readCACertificate, which has no namespace parameter of its
   * own.
   */
  private NDSNamespace m_ndsNamespace;
  private ObjectEntry m_userOE;
  private ObjectEntry m_rootOE;

  //---------------------------------------------------------------------------
  public boolean execute ( TaskContext context, Properties outputs )
  //---------------------------------------------------------------------------
  {
    ObjectEntry oe = null;
    boolean ret = false;
    String errMsg = null;
    byte[] certBytes = null;
    String certType = null;

    //get the HttpServletRequest object
    HttpServletRequest request = context.getRequest();
    // Any unexpected exception from lookups or validators lands in the catch below, so execute
    // returns false and reports the exception text instead of a status.
    try
    {
      m_broker = context.getAuthenticationBroker();

      oe = (ObjectEntry) m_broker.getAPIObject("NDSNamespace");
      // Both early returns give false without setting an error message or any status output.
      if (oe == null)
      {
          //Can't find an appropriate namespace
          return false;
      }
      m_ndsNamespace = (NDSNamespace)oe.getNamespace();

      // The authenticated user's entry is passed to every validator, which builds its NPKIAPI_IM
      // session under that identity.
      m_userOE = m_ndsNamespace.getAuthenticatedIdentity(oe);

      if (m_userOE != null)
        m_rootOE = m_userOE.getRoot();
      else
        //Can't authenticate
        return false;

      certType = request.getParameter("PKI.Certificate.Type");
      // The three typed branches read the same Base64 parameter. A missing parameter and a
      // certificate that Base64.decodeCert cannot turn into bytes both end in the same INVALID
      // CERTIFICATE status.
      if (certType != null && certType.equals("UserCertificate"))
      {
        // If we got called with the UserCertificate than we will have called
        // the base64 encoded cert as "PKI.Certificate.Base64Certificate
        String base64Certificate = request.getParameter("PKI.Certificate.Base64Certificate");
        if (base64Certificate != null)
        {
          certBytes = Base64.decodeCert(base64Certificate);
        }
        if (certBytes == null)
        {
          outputs.put("PKI.Certificate.Status", "INVALID CERTIFICATE");
        }
        else
        {
          D.log("Calling validateUserCertificate");
          // Two entries go to this validator: m_userOE opens the NPKIAPI_IM session, and the
          // namespace entry oe is used to locate the tree's CA certificate.
          validateUserCertificate(context, m_ndsNamespace, m_userOE, oe, certBytes, outputs);
        }
      }
      else if (certType != null && certType.equals("TrustedRootCertificate"))
      {
        // If we got called with the TrustedRootCertificate than we will have
        // called the base64 encoded cert as "PKI.Certificate.Base64Certificate
        String base64Certificate = request.getParameter("PKI.Certificate.Base64Certificate");
        if (base64Certificate != null)
        {
          certBytes = Base64.decodeCert(base64Certificate);
        }
        if (certBytes == null)
        {
          outputs.put("PKI.Certificate.Status", "INVALID CERTIFICATE");
        }
        else
        {
          validateTrustedRootCertificate(context, m_ndsNamespace, m_userOE, certBytes, outputs);
        }
      }
      else if (certType != null && certType.equals("SelfSignedCertificate"))
      {
        // If we got called with the SelfSignedCertificate than we will have
        // called the base64 encoded cert as "PKI.Certificate.Base64Certificate
        String base64Certificate = request.getParameter("PKI.Certificate.Base64Certificate");
        if (base64Certificate != null)
        {
          certBytes = Base64.decodeCert(base64Certificate);
        }
        if (certBytes == null)
        {
          outputs.put("PKI.Certificate.Status", "INVALID CERTIFICATE");
        }
        else
        {
          validateCASelfSignedCertificate(context, m_ndsNamespace, m_userOE, certBytes, outputs);
        }
      }
      else
      {
        // Determine if called with CA Trusted Root Obj or KMO DN
        String fullTyped = request.getParameter("PKI.FullyTyped.Name");
        // With no type parameter, the object found under PKI.FullyTyped.Name decides the check. A
        // missing name and a failed lookup both give the NO OE status.
        ObjectEntry objEntry = null;
        if (fullTyped != null)
        {
          objEntry = m_ndsNamespace.getObjectEntry(oe, fullTyped);
        }
        if (objEntry != null)
        {
          if (DirUtils.isOfType(objEntry.getObjectType(), "NDSPKI:Trusted Root Object", true))
          {
            // Called with a fullTyped name of a CA Trusted Root Object
            certBytes = ((HexValue) m_ndsNamespace.getDetails(objEntry).getAttribute("NDSPKI:Trusted Root Certificate")
              .getValueComponents().nextElement()).getValue();
            validateTrustedRootCertificate(context, m_ndsNamespace, m_userOE,certBytes, outputs);
          }
          else if (DirUtils.isOfType(objEntry.getObjectType(), "NDSPKI:Key Material", true))
          {
            // Called with a fullTyped name of a Key Material Object
            validateKMOCertificate(context, m_ndsNamespace, m_userOE, fullTyped, outputs);
          }
          else if (DirUtils.isOfType(objEntry.getObjectType(), "NDSPKI:Certificate Authority", true))
          {
            // Called with a fullTyped name of a Certificate Authority
            validateCACertificate(context, m_ndsNamespace, m_userOE, fullTyped, outputs);
          }
          else
          {
            outputs.put("PKI.Certificate.Status", "NOT Implemented");
          }
        }
        else
        {
          outputs.put("PKI.Certificate.Status", "INVALID CERTIFICATE: NO OE");
        }
      }

      // Reached whether the certificate proved valid or not, so true means only that a status was
      // produced without an uncaught exception; the outcome itself is in the status output.
      ret = true;
    }
    catch ( Exception e )
    {
      errMsg = e.toString();
    }
    finally
    {
      // Runs on every exit, including the early returns, but sets an error only when the catch
      // captured exception text.
      if (MiscUtil.hasString(errMsg))
        MiscUtil.setErrorMsg( "ERR_TITLE_INITIALIZING_PLUGIN", "ERR_EXCEPTION", new Object[] {errMsg, null }, context );
    }

    return ret;
  }

  public static void shouldRun ( HttpServletRequest request, String pluginID )
    throws Exception
  {
    // Delegates the whole decision to MiscUtil.shouldTaskRun with the request and plugin id; any
    // exception it throws passes straight to the caller.
    MiscUtil.shouldTaskRun( request, pluginID );
  }

  // --------------------------------------------------------------------------
  private void validateCACertificate(TaskContext context, NDSNamespace nsf,
    ObjectEntry oe, String fullTyped, Properties outputs)
  // --------------------------------------------------------------------------
  {
    byte[] bufData = null;
    // The result holder starts at 1, and the catch blocks build their status text from
    // chainResult.
    Integer chainResult = new Integer(1);
    Integer chainSpecifiedCACerts = new Integer(0);
    Integer chainChainSize = new Integer(0);

    try
    {
      // The CA's certificate is fetched first and added as the first chain element. Each further
      // certificate comes from chainCertInfo by index and is appended after it, so the chain runs
      // from the CA certificate outward.
      NPKIAPI_IM im = new NPKIAPI_IM(context, oe);
      //Get the cert info.
      bufData = im.getCACertificates (fullTyped,
        5, chainSpecifiedCACerts, chainChainSize);
      NPKI_Certificate c = new NPKI_Certificate (bufData);
      NPKI_CertChain cc = new NPKI_CertChain ();
      //Add the certificate to the NPKI_CertChain.
      cc.addCertificate(c);
      //Get the certificate chain
      for (int i = 0; i < chainSpecifiedCACerts.intValue (); i++)
      {
        bufData = im.chainCertInfo (i);
        c = new NPKI_Certificate (bufData);
        cc.addCertificate(c);
      }
      NPKITverify v = new NPKITverify ();
      //Verify the certificate chain
      v.certificateChain(cc, 0, null, null, null, null,
        null, chainResult, null);

      // Status code 0 is written only after certificateChain returns without throwing. Exceptions
      // other than IOException and NPKI_Exception pass up to execute.
      outputs.put("PKI.Certificate.Status", StringUtil.getCertValidateString(0, context));
    }
    catch (IOException e2)
    {
      outputs.put("PKI.Certificate.Status", StringUtil.getCertValidateString(chainResult, context));
    }
    catch (NPKI_Exception e2)
    {
      outputs.put("PKI.Certificate.Status", StringUtil.getCertValidateString(chainResult, context));
    }
  }


  // --------------------------------------------------------------------------
  private void validateKMOCertificate(TaskContext context, NDSNamespace nsf,
    ObjectEntry oe, String fullTyped, Properties outputs)
  // --------------------------------------------------------------------------
  {
    byte[] bufData;
    Integer chainResult = new Integer(1);
    Integer chainSpecifiedCACerts = new Integer(0);
    Integer chainChainSize = new Integer(0);

    try
    {
      String ts = "Trusted Roots.Security";
      String certName = fullTyped;

      // The CN= prefix is stripped so that positions below are counted within the bare name.
      if (certName.startsWith("CN="))
        certName = certName.substring(3);
      D.log("certName: " + certName);

      int dot = MiscUtil.findDotIndex(certName);
      int pos = 0;

      // The certificate name is everything before the last " - " separator
      // (searched before the first dot when there is one)
      if (dot < 1)
      {
        pos = certName.lastIndexOf(" - ", certName.length()-1);
        if (pos < 1)
          throw new PKIException("Invalid Certificate Name: " + certName);
      }
      else
      {
        // lastIndexOf with a start index finds the last separator that begins at or before dot, so
        // a separator inside the trailing context part is ignored.
        pos = certName.lastIndexOf(" - ", dot);
        if (pos < 1)
          throw new PKIException("Invalid Certificate Name: " + certName);
      }

      String cn = certName.substring(0, pos);
      D.log("certName: " + cn);

      NPKIAPI_IM im = new NPKIAPI_IM(context, oe);
      // The server certificate is looked up by its host server's DN together with the name
      // extracted above, not by the object's own full name.
      String hostServerDN = im.getHostServerDN(fullTyped);

      //Get the cert info.
      bufData = im.getServerCertificates (hostServerDN, cn,
        5, chainSpecifiedCACerts, chainChainSize);

      NPKI_Certificate c = new NPKI_Certificate (bufData);
      NPKI_CertChain cc = new NPKI_CertChain ();

      //Add the certificate to the NPKI_CertChain.
      cc.addCertificate(c);

      //Get the certificate chain
      for (int i = 0; i < chainSpecifiedCACerts.intValue (); i++)
      {
        bufData = im.chainCertInfo (i);
        c = new NPKI_Certificate (bufData);

        cc.addCertificate(c);
      }

      NPKITverify v = new NPKITverify ();

      //Verify the certificate chain
      v.certificateChain(cc, 0, null, null, null, null, null, chainResult, null);

      outputs.put("PKI.Certificate.Status", StringUtil.getCertValidateString(0, context));
    }
    catch (IOException e2)
    {
      outputs.put("PKI.Certificate.Status", StringUtil.getCertValidateString(chainResult, context));
    }
    catch (NPKI_Exception e2)
    {
      outputs.put("PKI.Certificate.Status", StringUtil.getCertValidateString(chainResult, context));
    }
  }

  // --------------------------------------------------------------------------
  private void validateCASelfSignedCertificate(TaskContext context, NDSNamespace nsf,
    ObjectEntry oe, byte[] baseCertBuff, Properties outputs)
  // --------------------------------------------------------------------------
  {
    Integer chainResult = new Integer(1);

    try
    {
      // A chain of just the one certificate is verified, so it can pass only if the certificate is
      // self-signed.
      NPKITverify v = new NPKITverify ();

      //Add the certificate to the NPKI_CertChain.
      NPKI_Certificate c = new NPKI_Certificate (baseCertBuff);
      NPKI_CertChain cc = new NPKI_CertChain ();

      cc.addCertificate(c);

      //Verify the certificate chain
      v.certificateChain(cc, 0, null, null, null, null, null, chainResult, null);
      outputs.put("PKI.Certificate.Status", StringUtil.getCertValidateString(0, context));
    }
    catch (IOException e2)
    {
      outputs.put("PKI.Certificate.Status", StringUtil.getCertValidateString(chainResult, context));
    }
    catch (NPKI_Exception e2)
    {
      outputs.put("PKI.Certificate.Status", StringUtil.getCertValidateString(chainResult, context));
    }
 }
    // --------------------------------------------------------------------------
  private void validateTrustedRootCertificate(TaskContext context, NDSNamespace nsf,
    ObjectEntry oe, byte[] baseCertBuff, Properties outputs)
  // --------------------------------------------------------------------------
  {
    String ts = "Trusted Roots.Security";
    Integer chainResult = new Integer(1);

    try
    {
      NPKIAPI_IM im = new NPKIAPI_IM(context, oe);
      NPKITverify v = new NPKITverify ();

      try
      {
        // The check against the Trusted Roots.Security container is tried first.
        im.verifyCertificateWithTrustedRoots (baseCertBuff,
          ts, 0, null, null, null, null, chainResult);
      }

      catch (NPKI_Exception e3)
      {
        // Fall back to verifying the certificate on its own
        try
        {
          //Add the certificate to the NPKI_CertChain.
          NPKI_Certificate c = new NPKI_Certificate (baseCertBuff);
          NPKI_CertChain cc = new NPKI_CertChain ();

          cc.addCertificate(c);

          //Verify the certificate chain
          v.certificateChain(cc, 0, null, null, null, null, null, chainResult, null);
        }
        catch (NPKI_Exception e2)
        {
          throw e3;
        }
      }

      // Success is reported when either the trusted roots check or the standalone check returned
      // normally.
      outputs.put("PKI.Certificate.Status", StringUtil.getCertValidateString(0, context));
    }
    catch (IOException e2)
    {
      outputs.put("PKI.Certificate.Status", StringUtil.getCertValidateString(chainResult, context));
    }
    catch (NPKI_Exception e2)
    {
      outputs.put("PKI.Certificate.Status", StringUtil.getCertValidateString(chainResult, context));
    }
  }

  // --------------------------------------------------------------------------
  private void validateUserCertificate(TaskContext context, NDSNamespace nsf,
    ObjectEntry userOE, ObjectEntry oe, byte[] baseCertBuff, Properties outputs)
  // --------------------------------------------------------------------------
  {
    // Up to two checks run in order, each able to set verified. The first builds a chain from the
    // user certificate and the tree CA certificate. The second, against the trusted roots, runs
    // only when the first was skipped or failed with -1258 or an IOException.
    Integer verifyResult = null;
    Integer issuerKeyNum = new Integer(0);
    Integer subjectKeyNum  = new Integer(0);
    Integer serialNumber = new Integer(0);
    Integer reserved = new Integer(0);
    String ts = "Trusted Roots.Security";
    byte[] bufData;
    boolean verified = false;

    try
    {
      NPKIAPI_IM im = new NPKIAPI_IM(context, userOE);
      NPKITverify v = new NPKITverify ();
      int errCode = 0;
      // Declared inside the try, so the unverified branch below reads it as the 1 set here.
      Integer chainResult = new Integer(1);

      D.log("getting CACertificate");
      // A null result, meaning no CA object was found or reading it failed, skips the chain check
      // and goes straight to the trusted roots.
      bufData = readCACertificate(im, oe);

      if (bufData != null)
      {
        try
        {
          NPKI_CertChain cc = new NPKI_CertChain ();
          NPKI_Certificate pkiCert = new NPKI_Certificate(bufData);
          NPKI_Certificate c = new NPKI_Certificate (baseCertBuff);
          // The user's certificate is added before the CA certificate, so the chain runs subject
          // first, then issuer.
          cc.addCertificate(c);
          cc.addCertificate(pkiCert);
          D.log("Calling certificateChain");
          v.certificateChain(cc, 0, issuerKeyNum, subjectKeyNum, serialNumber, reserved, null, chainResult, null);
          D.log("Done calling certificateChain");
          verified = true;
        }
        catch (NPKI_Exception e1)
        {
          errCode = e1.getErrCode ();
          // -1258: the certificate path could not be built; try the trusted roots instead
          if (-1258 != errCode)
          {
            throw e1;
          }
        }
        catch (IOException e2)
        {
        }
      }

      if (!verified)
      {
        // The key, serial and result holders are replaced with fresh zero Integers before the
        // second verification call.
        verifyResult = new Integer(0);
        issuerKeyNum = new Integer(0);
        subjectKeyNum  = new Integer(0);
        serialNumber = new Integer(0);
        Integer outNumObjects = new Integer(0);

        try
        {
          D.log("Calling verifyCertificateWithTrustedRoots");
          im.verifyCertificateWithTrustedRoots(baseCertBuff, ts, 0, issuerKeyNum,
            subjectKeyNum, serialNumber, outNumObjects, verifyResult);
          verified = true;
        }
        catch (NPKI_Exception e1)
        {
          // Any other error code ends validation and is reported by the outer catch.
          if (-1258 != e1.getErrCode ())
          {
            throw e1;
          }
        }
      }

      // Unverified here means both checks that ran ended in the -1258 case, or the CA chain hit an
      // IOException and the trusted roots check hit -1258.
      if (verified)
        outputs.put("PKI.Certificate.Status", StringUtil.getCertValidateString(0, context));
      else
        outputs.put("PKI.Certificate.Status", StringUtil.getCertValidateString(chainResult, context));

    }
    catch (NPKI_Exception e2)
    {
      // Unlike the other validators, the status here is an error text built from the NPKI error
      // code, not a validation status.
      outputs.put("PKI.Certificate.Status", StringUtil.getErrorString(e2.getErrCode(), context));
    }

    D.log("Finished validateUserCertificate");
  }

  //----------------------------------------------------------------------------
  private byte[] readCACertificate( NPKIAPI_IM im, ObjectEntry oe )
  //----------------------------------------------------------------------------
  {
    byte[] bufData = null;

    // MiscUtil.findCACertificate searches from the given namespace entry using the m_ndsNamespace
    // field set in execute.
    ObjectEntry caOE = MiscUtil.findCACertificate(m_ndsNamespace, oe);

    if (caOE == null)
      return null;

    try
    {
      String fullyTyped = m_ndsNamespace.getFullyTypedName (caOE);
      // The certificate is read by the CA object's fully typed name, passing null for both count
      // holders.
      bufData = im.getCACertificates (fullyTyped, 16, null, null);
      if (bufData == null)
      {
        // A null buffer is raised as a PKIException here instead of being returned as null; only
        // NPKI_Exception is turned into a null return below.
        throw new PKIException("NPKIAPI Error: NULL Certificate");
      }

      return bufData;
    }
    catch(NPKI_Exception e)
    {
      // Returning null sends validateUserCertificate to the trusted roots check.
      return null;
    }
  }
}
