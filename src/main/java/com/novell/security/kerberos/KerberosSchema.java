/*
 * Builds Kerberos attribute-type and object-class definitions as JLDAP schema objects in a static
 * initializer, then adds them to, checks them in, or removes them from a directory server's
 * subschema entry over an LDAPConnection. The static block constructs each definition, attaches
 * X-NDS qualifiers, and collects the attribute types and the object classes into two private
 * arrays. The order of those arrays drives both writers: extendSchema adds attributes before
 * classes, and unextendSchema deletes classes before attributes, in reverse array order.
 * isSchemaValid only reads the server schema and tests named elements for presence. The
 * forceToRecover flag switches each writer between stopping at the first error and tolerating
 * selected result codes one element at a time.
 */
package com.novell.security.kerberos;

import com.novell.ldap.LDAPAttributeSchema;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPModification;
import com.novell.ldap.LDAPObjectClassSchema;
import com.novell.ldap.LDAPSchema;

/**
 * Holds no instance state: every member is static, and the schema objects are built once when the
 * class is initialised, so the first use of any method pays for constructing every definition.
 */
public class KerberosSchema {

    /**
     * Each attribute field below is assigned exactly once in the static block and holds the
     * definition whose NAME equals the field name; object classes refer to these attributes by
     * that name string, not through the Java field.
     */
    static LDAPAttributeSchema krbPrincipalName;

    static LDAPAttributeSchema krbForeignPrincipalName;

    static LDAPAttributeSchema krbPrincipalType;

    static LDAPAttributeSchema krbSecretKey;

    static LDAPAttributeSchema krbUPEnabled;

    static LDAPAttributeSchema krbPrincNamingAttr;

    static LDAPAttributeSchema krbPrincipalExpiration;

    static LDAPAttributeSchema krbPolicyReference;

    static LDAPAttributeSchema krbTicketFlags;

    static LDAPAttributeSchema krbMaxTicketLife;

    static LDAPAttributeSchema krbMaxRenewableAge;

    static LDAPAttributeSchema krbServiceFlags;

    static LDAPAttributeSchema krbLogFile;

    static LDAPAttributeSchema krbReplayCacheFile;

    static LDAPAttributeSchema krbRealmReferences;

    static LDAPAttributeSchema krbLdapServers;

    static LDAPAttributeSchema krbSubTree;

    static LDAPAttributeSchema krbKdcServers;

    static LDAPAttributeSchema krbPwdServers;

    static LDAPAttributeSchema krbAdmServers;

    static LDAPAttributeSchema krbContainerReference;

    static LDAPAttributeSchema krbSupportedEncTypes;

    static LDAPAttributeSchema krbSupportedSaltTypes;

    static LDAPAttributeSchema krbDefaultEncType;

    static LDAPAttributeSchema krbDefaultSaltType;

    static LDAPAttributeSchema krbMasterKey;

    static LDAPAttributeSchema krbHostServer;

    static LDAPAttributeSchema krbSearchScope;

    static LDAPAttributeSchema krbPrincipalReferences;

    static LDAPAttributeSchema krbMaxPwdLife;

    static LDAPAttributeSchema krbMinPwdLife;

    static LDAPAttributeSchema krbPwdMinDiffChars;

    static LDAPAttributeSchema krbPwdMinLength;

    static LDAPAttributeSchema krbPwdHistoryLength;

    static LDAPAttributeSchema krbPwdPolicyRefCount;

    static LDAPAttributeSchema krbPwdPolicyReference;

    /**
     * Install and removal order for attribute types: extendSchema walks it upward from index 0 and
     * unextendSchema walks it down from the last index. Its order differs from the field
     * declarations; for example, krbContainerReference and krbPrincNamingAttr follow
     * krbServiceFlags here.
     */
    private static final LDAPAttributeSchema kerberosAttributes[];

    /**
     * Each object-class field below is assigned once in the static block, with a NAME equal to the
     * field name; its MUST and MAY lists name attribute types as plain strings.
     */
    static LDAPObjectClassSchema krbContainer;

    static LDAPObjectClassSchema krbRealmContainer;

    static LDAPObjectClassSchema krbService;

    static LDAPObjectClassSchema krbKdcService;

    static LDAPObjectClassSchema krbPwdService;

    static LDAPObjectClassSchema krbAdmService;

    static LDAPObjectClassSchema krbPolicyAux;

    static LDAPObjectClassSchema krbPolicy;

    static LDAPObjectClassSchema krbPrincipalAux;

    static LDAPObjectClassSchema krbPrincipal;

    static LDAPObjectClassSchema krbForeignPrincipalAux;

    static LDAPObjectClassSchema krbPrincRefAux;

    static LDAPObjectClassSchema krbContainerRefAux;

    static LDAPObjectClassSchema krbPwdPolicy;

    static LDAPObjectClassSchema krbPwdPolicyRefAux;

    /**
     * Ordered so that each class comes after any class in this set that it names as superior or in
     * its containment qualifier. krbService precedes its three subclasses, and krbContainer
     * precedes krbRealmContainer, which precedes krbPrincipal. The forward order adds parents
     * first; the reverse order removes dependents first.
     */
    private static final LDAPObjectClassSchema kerberosObjectClasses[];

    static {
        // Arguments follow the JLDAP order: names, OID, description, syntax OID, single-valued
        // flag, superior, obsolete, equality, ordering and substring rules, collective,
        // user-modifiable and usage. Each definition in this block passes a null superior, no
        // matching rules, and user-modifiable true. Here single-valued is false, so an entry may
        // hold several principal names; krbPrincipal uses this attribute as its MUST and naming
        // attribute, and krbPrincipalAux allows it as optional.
        krbPrincipalName = new LDAPAttributeSchema(
                new String[] {
                    "krbPrincipalName"
                }, "2.16.840.1.113719.1.301.4.1",
                "This is the principal name in the RFC 1510 specified format",
                "1.3.6.1.4.1.1466.115.121.1.26", false, null, false, null,
                null, null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        // Every attribute in this block gets this qualifier with the value "1", except
        // krbSecretKey, krbMasterKey and krbPrincipalReferences. The qualifier belongs to the
        // definition object that the arrays hold, so it is sent together with the definition.
        krbPrincipalName.setQualifier(
                "X-NDS_NOT_SCHED_SYNC_IMMEDIATE", new String[] {
                    "1"
                });
        // Multi-valued, with the same syntax OID as krbPrincipalName; the only class that allows
        // it is krbForeignPrincipalAux.
        krbForeignPrincipalName = new LDAPAttributeSchema(
                new String[] {
                    "krbForeignPrincipalName"
                }, "2.16.840.1.113719.1.301.4.2",
                "This is the foreign principal name in the RFC 1510 specified format",
                "1.3.6.1.4.1.1466.115.121.1.26", false, null, false, null,
                null, null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbForeignPrincipalName.setQualifier(
                "X-NDS_NOT_SCHED_SYNC_IMMEDIATE", new String[] {
                    "1"
                });
        // Single-valued (the fifth argument is true); krbPrincipal lists it as optional alongside
        // its required krbPrincipalName.
        krbPrincipalType = new LDAPAttributeSchema(
                new String[] {
                    "krbPrincipalType"
                }, "2.16.840.1.113719.1.301.4.3",
                "This specifies the type of the principal",
                "1.3.6.1.4.1.1466.115.121.1.27", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbPrincipalType.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Multi-valued and given no qualifier; it shares its syntax OID only with krbMasterKey,
        // and krbPrincipalAux allows it as optional.
        krbSecretKey = new LDAPAttributeSchema(
                new String[] {
                    "krbSecretKey"
                }, "2.16.840.1.113719.1.301.4.4",
                "This attribute holds the secret key of a principal and the key is encrypted with the master key",
                "1.3.6.1.4.1.1466.115.121.1.40", false, null, false, null,
                null, null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);

        // Single-valued, and no other attribute here uses its syntax OID; both krbRealmContainer
        // and krbPrincipalAux list it as optional.
        krbUPEnabled = new LDAPAttributeSchema(
                new String[] {
                    "krbUPEnabled"
                }, "2.16.840.1.113719.1.301.4.5",
                "This flag is used to find whether NSPM Password is to be used as kerberos password",
                "1.3.6.1.4.1.1466.115.121.1.7", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbUPEnabled.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Its OID ends in arc 28 although it is declared sixth, because arcs are not assigned in
        // declaration order. Across this block the attribute arcs 1 to 36 under the shared prefix
        // are each used once, so a new attribute needs arc 37 or higher to keep the OIDs distinct.
        // krbRealmContainer allows it.
        krbPrincNamingAttr = new LDAPAttributeSchema(
                new String[] {
                    "krbPrincNamingAttr"
                }, "2.16.840.1.113719.1.301.4.28", "Principal Naming Attribute ",
                "1.3.6.1.4.1.1466.115.121.1.15", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbPrincNamingAttr.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Single-valued, and the only attribute here with this syntax OID; krbPrincipalAux allows
        // it.
        krbPrincipalExpiration = new LDAPAttributeSchema(
                new String[] {
                    "krbPrincipalExpiration"
                }, "2.16.840.1.113719.1.301.4.6",
                "The time at which the principal expires", "1.3.6.1.4.1.1466.115.121.1.24", true,
                null, false, null, null, null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbPrincipalExpiration.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Single-valued, and optional in three classes: krbContainer, krbRealmContainer and
        // krbPrincipalAux. Its syntax OID is the one shared by the attributes whose descriptions
        // speak of references or FDNs, such as krbSubTree, the three server lists and
        // krbPwdPolicyReference.
        krbPolicyReference = new LDAPAttributeSchema(
                new String[] {
                    "krbPolicyReference"
                }, "2.16.840.1.113719.1.301.4.7", "FDN pointing to a Kerberos Policy object",
                "1.3.6.1.4.1.1466.115.121.1.12", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbPolicyReference.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Single-valued, and one of two attributes with a second qualifier; krbServiceFlags is the
        // other. It forms krbPolicyAux together with krbMaxTicketLife and krbMaxRenewableAge.
        krbTicketFlags = new LDAPAttributeSchema(
                new String[] {
                    "krbTicketFlags"
                }, "2.16.840.1.113719.1.301.4.8",
                "The krbTicketFlags attribute holds information about the kerberos flags for a principal",
                "1.3.6.1.4.1.1466.115.121.1.27", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbTicketFlags.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // X-NDS_PUBLIC_READ is set only here and on krbServiceFlags.
        krbTicketFlags.setQualifier("X-NDS_PUBLIC_READ", new String[] {
            "1"
        });
        // Single-valued and optional in krbPolicyAux, like the renewable-age attribute that
        // follows.
        krbMaxTicketLife = new LDAPAttributeSchema(
                new String[] {
                    "krbMaxTicketLife"
                }, "2.16.840.1.113719.1.301.4.9",
                "The maximum ticket lifetime for a principal in seconds",
                "1.3.6.1.4.1.1466.115.121.1.27", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbMaxTicketLife.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        krbMaxRenewableAge = new LDAPAttributeSchema(
                new String[] {
                    "krbMaxRenewableAge"
                }, "2.16.840.1.113719.1.301.4.10",
                "Maximum renewable lifetime for the ticket of a principal in seconds",
                "1.3.6.1.4.1.1466.115.121.1.27", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbMaxRenewableAge.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Single-valued; the comma on its own line ends the description argument, and the syntax
        // OID follows. krbService allows this attribute, so its three subclasses inherit it.
        krbServiceFlags = new LDAPAttributeSchema(
                new String[] {
                    "krbServiceFlags"
                }, "2.16.840.1.113719.1.301.4.11",
                "This is a set of flags that a Kerberos server requires to enable/disable support of certain features"
                ,
                "1.3.6.1.4.1.1466.115.121.1.27", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbServiceFlags.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        krbServiceFlags.setQualifier("X-NDS_PUBLIC_READ", new String[] {
            "1"
        });
        krbLogFile = new LDAPAttributeSchema(new String[] {
            "krbLogFile"
        }, "2.16.840.1.113719.1.301.4.12",
                "This attribute stores the full path name of the log file",
                "1.3.6.1.4.1.1466.115.121.1.26", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbLogFile.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        krbReplayCacheFile = new LDAPAttributeSchema(
                new String[] {
                    "krbReplayCacheFile"
                }, "2.16.840.1.113719.1.301.4.13",
                "This attribute holds the full path name for storing the kerberos replay cache",
                "1.3.6.1.4.1.1466.115.121.1.26", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbReplayCacheFile.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Multi-valued reference list, optional in the abstract krbService.
        krbRealmReferences = new LDAPAttributeSchema(
                new String[] {
                    "krbRealmReferences"
                }, "2.16.840.1.113719.1.301.4.14", "Forward reference to the Realm object",
                "1.3.6.1.4.1.1466.115.121.1.12", false, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbRealmReferences.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Multi-valued, and sharing its syntax OID with krbPrincNamingAttr; krbRealmContainer
        // allows it.
        krbLdapServers = new LDAPAttributeSchema(
                new String[] {
                    "krbLdapServers"
                }, "2.16.840.1.113719.1.301.4.15",
                "List of LDAP servers that kerberos servers can contact",
                "1.3.6.1.4.1.1466.115.121.1.15", false, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbLdapServers.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Single-valued reference, optional in krbRealmContainer.
        krbSubTree = new LDAPAttributeSchema(
                new String[] {
                    "krbSubTree"
                }, "2.16.840.1.113719.1.301.4.16",
                "Forward reference to an entry that starts a sub-tree where principals and other kerberos objects in the realm are configured",
                "1.3.6.1.4.1.1466.115.121.1.12", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbSubTree.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // krbKdcServers, krbPwdServers and krbAdmServers are all multi-valued reference lists
        // allowed by krbRealmContainer. krbAdmServers takes arc 29 rather than following on from
        // 18.
        krbKdcServers = new LDAPAttributeSchema(
                new String[] {
                    "krbKdcServers"
                }, "2.16.840.1.113719.1.301.4.17", "A set of forward references to the KDC Service objects",
                "1.3.6.1.4.1.1466.115.121.1.12", false, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbKdcServers.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        krbPwdServers = new LDAPAttributeSchema(
                new String[] {
                    "krbPwdServers"
                }, "2.16.840.1.113719.1.301.4.18",
                "A set of forward references to the Password Service objects",
                "1.3.6.1.4.1.1466.115.121.1.12", false, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbPwdServers.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        krbAdmServers = new LDAPAttributeSchema(
                new String[] {
                    "krbAdmServers"
                }, "2.16.840.1.113719.1.301.4.29",
                "A set of forward references to the Administration Service objects",
                "1.3.6.1.4.1.1466.115.121.1.12", false, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbAdmServers.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Single-valued, with arc 27; the only class that allows it is krbContainerRefAux.
        krbContainerReference = new LDAPAttributeSchema(
                new String[] {
                    "krbContainerReference"
                }, "2.16.840.1.113719.1.301.4.27",
                "FDN pointing to the kerberos container in the tree",
                "1.3.6.1.4.1.1466.115.121.1.12", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbContainerReference.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // The two supported-type lists are multi-valued, while krbDefaultEncType and
        // krbDefaultSaltType below are single-valued. All four are optional in krbRealmContainer.
        krbSupportedEncTypes = new LDAPAttributeSchema(
                new String[] {
                    "krbSupportedEncTypes"
                }, "2.16.840.1.113719.1.301.4.19", "List of encryption types supported by the Realm",
                "1.3.6.1.4.1.1466.115.121.1.27", false, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbSupportedEncTypes.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        krbSupportedSaltTypes = new LDAPAttributeSchema(
                new String[] {
                    "krbSupportedSaltTypes"
                }, "2.16.840.1.113719.1.301.4.20", "List of salt types supported by the Realm",
                "1.3.6.1.4.1.1466.115.121.1.27", false, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbSupportedSaltTypes.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        krbDefaultEncType = new LDAPAttributeSchema(
                new String[] {
                    "krbDefaultEncType"
                }, "2.16.840.1.113719.1.301.4.21", "Default encryption type supported by the Realm",
                "1.3.6.1.4.1.1466.115.121.1.27", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbDefaultEncType.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        krbDefaultSaltType = new LDAPAttributeSchema(
                new String[] {
                    "krbDefaultSaltType"
                }, "2.16.840.1.113719.1.301.4.22", "Default salt type supported by the Realm",
                "1.3.6.1.4.1.1466.115.121.1.27", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbDefaultSaltType.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Multi-valued and given no qualifier; krbRealmContainer allows it.
        krbMasterKey = new LDAPAttributeSchema(
                new String[] {
                    "krbMasterKey"
                }, "2.16.840.1.113719.1.301.4.23",
                "This attribute holds the kerberos master key",
                "1.3.6.1.4.1.1466.115.121.1.40", false, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        // Multi-valued; krbService allows it, so its subclasses inherit it.
        krbHostServer = new LDAPAttributeSchema(
                new String[] {
                    "krbHostServer"
                }, "2.16.840.1.113719.1.301.4.24",
                "This attribute holds the Host Name and ports of the kerberos service host",
                "1.3.6.1.4.1.1466.115.121.1.26", false, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbHostServer.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // The comma on its own line ends the description argument. The attribute is single-valued
        // and optional in krbRealmContainer.
        krbSearchScope = new LDAPAttributeSchema(
                new String[] {
                    "krbSearchScope"
                }, "2.16.840.1.113719.1.301.4.25",
                "This attribute holds the scope for searching the principals under krbSubTree attribute of krbRealmContainer"
                ,
                "1.3.6.1.4.1.1466.115.121.1.27", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbSearchScope.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Multi-valued and given no qualifier; krbPrincRefAux is the only class that allows it.
        krbPrincipalReferences = new LDAPAttributeSchema(
                new String[] {
                    "krbPrincipalReferences"
                }, "2.16.840.1.113719.1.301.4.26",
                "This attribute holds the FDNs pointing to Kerberos Service principals",
                "1.3.6.1.4.1.1466.115.121.1.12", false, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        // Attributes with arcs 30 to 35 are single-valued integers-by-syntax-OID grouped as the
        // MAY list of krbPwdPolicy; each gets the standard qualifier.
        krbMaxPwdLife = new LDAPAttributeSchema(
                new String[] {
                    "krbMaxPwdLife"
                }, "2.16.840.1.113719.1.301.4.30",
                "Maximum lifetime of a principals password",
                "1.3.6.1.4.1.1466.115.121.1.27", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbMaxPwdLife.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        krbMinPwdLife = new LDAPAttributeSchema(
                new String[] {
                    "krbMinPwdLife"
                }, "2.16.840.1.113719.1.301.4.31",
                "Minimum lifetime of a principals password",
                "1.3.6.1.4.1.1466.115.121.1.27", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbMinPwdLife.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        krbPwdMinDiffChars = new LDAPAttributeSchema(
                new String[] {
                    "krbPwdMinDiffChars"
                }, "2.16.840.1.113719.1.301.4.32",
                "Minimum number of character classes allowed in a password",
                "1.3.6.1.4.1.1466.115.121.1.27", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbPwdMinDiffChars.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        krbPwdMinLength = new LDAPAttributeSchema(
                new String[] {
                    "krbPwdMinLength"
                }, "2.16.840.1.113719.1.301.4.33", "Minimum length of a password",
                "1.3.6.1.4.1.1466.115.121.1.27", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbPwdMinLength.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        krbPwdHistoryLength = new LDAPAttributeSchema(
                new String[] {
                    "krbPwdHistoryLength"
                }, "2.16.840.1.113719.1.301.4.34",
                "Number of previous versions of passwords that are stored",
                "1.3.6.1.4.1.1466.115.121.1.27", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbPwdHistoryLength.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Only the definition is made here; nothing in this class reads or updates the count.
        krbPwdPolicyRefCount = new LDAPAttributeSchema(
                new String[] {
                    "krbPwdPolicyRefCount"
                }, "2.16.840.1.113719.1.301.4.35",
                "Number of principals that refer to this policy",
                "1.3.6.1.4.1.1466.115.121.1.27", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbPwdPolicyRefCount.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Single-valued reference with arc 36; krbPwdPolicyRefAux is the only class that allows
        // it.
        krbPwdPolicyReference = new LDAPAttributeSchema(
                new String[] {
                    "krbPwdPolicyReference"
                }, "2.16.840.1.113719.1.301.4.36",
                "FDN pointing to a Kerberos Password Policy object",
                "1.3.6.1.4.1.1466.115.121.1.12", true, null, false, null, null,
                null, false, true, LDAPAttributeSchema.USER_APPLICATIONS);
        krbPwdPolicyReference.setQualifier("X-NDS_NOT_SCHED_SYNC_IMMEDIATE",
                new String[] {
                    "1"
                });
        // Built only after every attribute field is assigned, because the array initializer copies
        // the field values at this point; placed earlier, it would hold nulls, and extendSchema
        // would pass them to LDAPModification. The array holds 34 entries, which are the same
        // objects as the fields.
        kerberosAttributes = (new LDAPAttributeSchema[] {
            krbPrincipalName, krbForeignPrincipalName, krbPrincipalType, krbSecretKey, krbUPEnabled,
            krbPrincipalExpiration, krbPolicyReference, krbTicketFlags, krbMaxTicketLife,
            krbMaxRenewableAge, krbServiceFlags, krbContainerReference, krbPrincNamingAttr, krbRealmReferences, krbLdapServers,
            krbSubTree, krbKdcServers, krbPwdServers, krbAdmServers, krbSupportedEncTypes,
            krbSupportedSaltTypes, krbDefaultEncType, krbDefaultSaltType, krbMasterKey, krbHostServer,
            krbSearchScope, krbPrincipalReferences, krbMaxPwdLife, krbMinPwdLife, krbPwdMinDiffChars,
            krbPwdMinLength, krbPwdHistoryLength, krbPwdPolicyRefCount, krbPwdPolicyReference
        });
        // Arguments follow the JLDAP order: names, OID, superiors, description, MUST list, MAY
        // list, class type and obsolete. This is a STRUCTURAL class under top that requires cn and
        // allows only krbPolicyReference.
        krbContainer = new LDAPObjectClassSchema(
                new String[] {
                    "krbContainer"
                }, "2.16.840.1.113719.1.301.6.1",
                new String[] {
                    "top"
                },
                "This is a kerberos container for all the realms in a tree",
                new String[] {
                    "cn"
                }, new String[] {
                    "krbPolicyReference"
                }, LDAPObjectClassSchema.STRUCTURAL, false);
        // The naming qualifier repeats the MUST attribute cn, and the containment qualifier lists
        // the standard parent classes under which this container may be created.
        krbContainer.setQualifier("X-NDS_NAMING",
                new String[] {
                    "cn"
                });
        krbContainer
                .setQualifier(
                        "X-NDS_CONTAINMENT",
                        new String[] {
                            "SASSecurity", "organization", "organizationalUnit",
                            "country", "locality", "domain"
                        });
        // STRUCTURAL under top, requiring cn and allowing 14 attributes. Each of those 14 names is
        // in kerberosAttributes, so extendSchema has already added them by the time this class is
        // sent.
        krbRealmContainer = new LDAPObjectClassSchema(
                new String[] {
                    "krbRealmContainer"
                }, "2.16.840.1.113719.1.301.6.2",
                new String[] {
                    "top"
                },
                "The krbRealmContainer is created per realm and holds realm specific data",
                new String[] {
                    "cn"
                }, new String[] {
                    "krbMasterKey", "krbUPEnabled", "krbSubTree", "krbSearchScope",
                    "krbLdapServers", "krbSupportedEncTypes", "krbSupportedSaltTypes",
                    "krbDefaultEncType", "krbDefaultSaltType", "krbPolicyReference", "krbKdcServers",
                    "krbPwdServers", "krbAdmServers", "krbPrincNamingAttr"
                }, LDAPObjectClassSchema.STRUCTURAL, false);
        krbRealmContainer.setQualifier("X-NDS_NAMING",
                new String[] {
                    "cn"
                });
        // Its only allowed parent is krbContainer, which is why krbContainer sits ahead of this
        // class in kerberosObjectClasses.
        krbRealmContainer.setQualifier("X-NDS_CONTAINMENT",
                new String[] {
                    "krbContainer"
                });
        // ABSTRACT, with three superiors. Server and ndsLoginProperties are not defined in this
        // class, so they come from the server's existing schema. krbKdcService, krbPwdService and
        // krbAdmService name it as their superior and inherit its MUST cn and its three MAY
        // attributes.
        krbService = new LDAPObjectClassSchema(
                new String[] {
                    "krbService"
                }, "2.16.840.1.113719.1.301.6.3",
                new String[] {
                    "top", "Server", "ndsLoginProperties"
                },
                "krbKdcService and krbPwdService derive from this class", new String[] {
                    "cn"
                }, new String[] {
                    "krbHostServer", "krbServiceFlags", "krbRealmReferences"
                }, LDAPObjectClassSchema.ABSTRACT, false);
        krbService.setQualifier("X-NDS_NAMING",
                new String[] {
                    "cn"
                });
        // Unlike krbContainer, the allowed parents here omit SASSecurity.
        krbService.setQualifier("X-NDS_CONTAINMENT",new String[] {
                "organization", "organizationalUnit", "country","locality", "domain"});
        krbService.setQualifier("X-NDS_NOT_CONTAINER",new String[] { "1" });
        // STRUCTURAL, with null MUST and MAY lists, so all of its attributes come from krbService.
        krbKdcService = new LDAPObjectClassSchema(
                new String[] {
                    "krbKdcService"
                }, "2.16.840.1.113719.1.301.6.4",
                new String[] {
                    "krbService"
                },
                "Representative object for the KDC server to log onto eDirectory and have a connection Id to access Kerberos data and have the required ACLs"
                , null, null,
                LDAPObjectClassSchema.STRUCTURAL, false);

        krbKdcService.setQualifier("X-NDS_NOT_CONTAINER", new String[] { "1" });

        // Same shape as krbKdcService: STRUCTURAL, deriving from krbService, with no attributes of
        // its own.
        krbPwdService = new LDAPObjectClassSchema(
                new String[] {
                    "krbPwdService"
                }, "2.16.840.1.113719.1.301.6.5",
                new String[] {
                    "krbService"
                },
                "Representative object for the Kerberos Password server to log into eDirectory and have a connection Id to access Kerberos data and have the required ACLs"
                , null, null,
                LDAPObjectClassSchema.STRUCTURAL, false);

        krbPwdService.setQualifier("X-NDS_NOT_CONTAINER", new String[] { "1" });
        // Same shape again, but with arc 13, and placed near the end of kerberosObjectClasses,
        // which still keeps it after krbService.
        krbAdmService = new LDAPObjectClassSchema(
                new String[] {
                    "krbAdmService"
                }, "2.16.840.1.113719.1.301.6.13",
                new String[] {
                    "krbService"
                },
                "Representative object for the Kerberos Administration server to log into eDirectory and have a connection Id to access Kerberos data and have the required ACLs"
                , null, null,
                LDAPObjectClassSchema.STRUCTURAL, false);

        krbAdmService.setQualifier("X-NDS_NOT_CONTAINER", new String[] { "1" });

        // AUXILIARY, with null superiors and no MUST list; it adds the three ticket-policy
        // attributes to whatever entry it is attached to.
        krbPolicyAux = new LDAPObjectClassSchema(
                new String[] {
                    "krbPolicyAux"
                }, "2.16.840.1.113719.1.301.6.6", null,
                "The krbPolicy object is a template policy holder that can be applied to principals when they are created. Each principal holds its own policy"
                , null, new String[] {
                    "krbTicketFlags", "krbMaxTicketLife", "krbMaxRenewableAge"
                }, LDAPObjectClassSchema.AUXILIARY, false);
        // STRUCTURAL and requiring only cn, with a null MAY list. An entry of this class can
        // therefore hold ticket-policy attributes only when an auxiliary class that allows them,
        // such as krbPolicyAux, is also on the entry.
        krbPolicy = new LDAPObjectClassSchema(
                new String[] {
                    "krbPolicy"
                }, "2.16.840.1.113719.1.301.6.7",
                new String[] {
                    "top"
                },
                "The krbPolicy object is an effective policy that is associated with a realm or a principal"
                , new String[] {
                    "cn"
                }, null, LDAPObjectClassSchema.STRUCTURAL, false);

        krbPolicy.setQualifier("X-NDS_NAMING", new String[] { "cn"});
        krbPolicy.setQualifier("X-NDS_CONTAINMENT", new String[] { "organization", "organizationalUnit" , "country" , "locality" , "domain" });
        krbPolicy.setQualifier("X-NDS_NOT_CONTAINER" , new String[] { "1" });

        // AUXILIARY class that bundles the principal name, key, expiry, policy reference and the
        // krbUPEnabled flag as optional attributes of the entry it is attached to.
        krbPrincipalAux = new LDAPObjectClassSchema(
                new String[] {
                    "krbPrincipalAux"
                }, "2.16.840.1.113719.1.301.6.8", null,
                "The principal data auxiliary class. Holds principal information and is used to store principal information for Users and any services"
                , null, new String[] {
                    "krbPrincipalName", "krbUPEnabled", "krbSecretKey", "krbPolicyReference",
                    "krbPrincipalExpiration"
                }, LDAPObjectClassSchema.AUXILIARY, false);
        // STRUCTURAL; unlike the other structural classes here, it requires and is named by
        // krbPrincipalName rather than cn.
        krbPrincipal = new LDAPObjectClassSchema(
                new String[] {
                    "krbPrincipal"
                }, "2.16.840.1.113719.1.301.6.9",
                new String[] {
                    "top"
                },
                "This object is created to hold principals of type other than USER"
                , new String[] {
                    "krbPrincipalName"
                }, new String[] {
                    "krbPrincipalType"
                }, LDAPObjectClassSchema.STRUCTURAL, false);

        krbPrincipal.setQualifier("X-NDS_NAMING", new String[] { "krbPrincipalName"});
        // Besides the usual organisational parents, it may sit inside a krbRealmContainer, which
        // kerberosObjectClasses adds first.
        krbPrincipal.setQualifier("X-NDS_CONTAINMENT", new String[] { "organization", "organizationalUnit" , "country" , "locality" , "domain" ,"krbRealmContainer" });
        krbPrincipal.setQualifier("X-NDS_NOT_CONTAINER" , new String[] { "1" });

        // AUXILIARY class with a single optional attribute, krbForeignPrincipalName.
        krbForeignPrincipalAux = new LDAPObjectClassSchema(
                new String[] {
                    "krbForeignPrincipalAux"
                }, "2.16.840.1.113719.1.301.6.10", null,
                "The foreign principal data auxiliary class. Holds all foreign principal information and is used to store foreign principal information for Users"
                , null, new String[] {
                    "krbForeignPrincipalName"
                },
                LDAPObjectClassSchema.AUXILIARY, false);
        // AUXILIARY class with a single optional attribute, krbPrincipalReferences.
        krbPrincRefAux = new LDAPObjectClassSchema(
                new String[] {
                    "krbPrincRefAux"
                }, "2.16.840.1.113719.1.301.6.11", null,
                "The principal references auxiliary class. Holds all principals referred from a service"
                , null, new String[] {
                    "krbPrincipalReferences"
                }, LDAPObjectClassSchema.AUXILIARY, false);
        // AUXILIARY class with a single optional attribute, krbContainerReference.
        krbContainerRefAux = new LDAPObjectClassSchema(
                new String[] {
                    "krbContainerRefAux"
                }, "2.16.840.1.113719.1.301.6.12", null,
                "The Container references auxiliary class. Holds the location of the kerberos container objects with in the eDirectory tree"
                , null, new String[] {
                    "krbContainerReference"
                }, LDAPObjectClassSchema.AUXILIARY, false);

        // STRUCTURAL under top, requiring cn and allowing the six password-policy attributes with
        // arcs 30 to 35.
        krbPwdPolicy = new LDAPObjectClassSchema(
                new String[] {
                    "krbPwdPolicy"
                }, "2.16.840.1.113719.1.301.6.14",
                new String[] {
                    "top"
                },
                "The KrbPwdPolicy object is a template password policy that can be applied to principals when they are created"
                , new String[] {
                    "cn"
                }, new String[] {
                    "krbMaxPwdLife", "krbMinPwdLife", "krbPwdMinDiffChars", "krbPwdMinLength",
                    "krbPwdHistoryLength", "krbPwdPolicyRefCount"
                }, LDAPObjectClassSchema.STRUCTURAL, false);

        // Sets containment and not-container qualifiers, with the same parent set as krbPolicy in
        // a different order.
        krbPwdPolicy.setQualifier("X-NDS_CONTAINMENT", new String[] { "organization", "organizationalUnit" , "domain", "country" , "locality"  });
        krbPwdPolicy.setQualifier("X-NDS_NOT_CONTAINER", new String[] { "1" });

        // AUXILIARY class whose single optional attribute, krbPwdPolicyReference, links an entry
        // to a krbPwdPolicy object.
        krbPwdPolicyRefAux = new LDAPObjectClassSchema(
                new String[] {
                    "krbPwdPolicyRefAux"
                }, "2.16.840.1.113719.1.301.6.15", null,
                "The Password policy reference auxillary class. Holds the DN of the password policy object. This is to be attached to principals"
                , null, new String[] {
                        "krbPwdPolicyReference"
                },
                LDAPObjectClassSchema.AUXILIARY, false);
        // 15 entries, built after every class field is assigned, for the same null-copy reason as
        // the attribute array.
        kerberosObjectClasses = (new LDAPObjectClassSchema[] {
            krbContainer, krbRealmContainer, krbService, krbKdcService,krbPwdService, krbPolicyAux, krbPolicy, krbPrincipalAux,
            krbPrincipal,krbForeignPrincipalAux,krbPrincRefAux, krbContainerRefAux, krbAdmService, krbPwdPolicy, krbPwdPolicyRefAux
        });

    }

    /**
     * Reads the server's subschema once and reports whether each attribute-type and object-class
     * name tested below is defined there. Only presence by NAME is checked, so a definition with a
     * different OID or syntax still passes. An LDAPException from the schema fetch propagates to
     * the caller.
     */
    public static boolean isSchemaValid(LDAPConnection ld) throws LDAPException {
        // rc starts true and is only ever cleared. In the attribute chain, the first missing name
        // ends the chain: if krbSecretKey is absent, later attribute names are not looked up, but
        // the result is false either way.
        boolean rc = true;
        LDAPSchema ldapSchema = null;
        // The subschema DN comes from the server, and the lookups that follow query the LDAPSchema
        // object fetched here.
        ldapSchema = ld.fetchSchema(ld.getSchemaDN());

        // Check Attribute Schema
        if (ldapSchema.getAttributeSchema("krbPrincipalName") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbForeignPrincipalName") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbPrincipalType") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbSecretKey") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbUPEnabled") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbPrincipalExpiration") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbPolicyReference") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbTicketFlags") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbMaxTicketLife") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbMaxRenewableAge") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbServiceFlags") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbRealmReferences") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbLdapServers") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbSubTree") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbKdcServers") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbPwdServers") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbAdmServers") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbSupportedEncTypes") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbSupportedSaltTypes") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbDefaultEncType") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbDefaultSaltType") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbMasterKey") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbHostServer") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbSearchScope") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbPrincipalReferences") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbMaxPwdLife") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbMinPwdLife") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbPwdMinDiffChars") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbPwdMinLength") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbPwdHistoryLength") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbPwdPolicyRefCount") == null) {
            rc = false;
        } else if (ldapSchema.getAttributeSchema("krbPwdPolicyReference") == null) {
            rc = false;
        }
        // Check Object Class Schema
        if (ldapSchema.getObjectClassSchema("krbContainer") == null) {
            rc = false;
        } else if (ldapSchema.getObjectClassSchema("krbRealmContainer") == null) {
            rc = false;
        } else if (ldapSchema.getObjectClassSchema("krbService") == null) {
            rc = false;
        } else if (ldapSchema.getObjectClassSchema("krbKdcService") == null) {
            rc = false;
        } else if (ldapSchema.getObjectClassSchema("krbPwdService") == null) {
            rc = false;
        } else if (ldapSchema.getObjectClassSchema("krbAdmService") == null) {
            rc = false;
        } else if (ldapSchema.getObjectClassSchema("krbPolicyAux") == null) {
            rc = false;
        } else if (ldapSchema.getObjectClassSchema("krbPolicy") == null) {
            rc = false;
        } else if (ldapSchema.getObjectClassSchema("krbPrincipalAux") == null) {
            rc = false;
        } else if (ldapSchema.getObjectClassSchema("krbPrincipal") == null) {
            rc = false;
        } else if (ldapSchema.getObjectClassSchema("krbForeignPrincipalAux") == null) {
            rc = false;
        } else if (ldapSchema.getObjectClassSchema("krbPrincRefAux") == null) {
            rc = false;
        } else if (ldapSchema.getObjectClassSchema("krbPwdPolicy") == null) {
            rc = false;
        } else if (ldapSchema.getObjectClassSchema("krbPwdPolicyRefAux") == null) {
            rc = false;
        }
        // The object-class chain runs even when the attribute chain has already cleared rc. The
        // result is therefore false if either chain found a gap, and true only when every name
        // tested in both chains was found.
        return rc;
    }

    /**
     * Adds the attribute types and then the object classes to the subschema entry. With
     * forceToRecover false, it sends everything in one modify request, and any failure propagates.
     * With forceToRecover true, it sends one request per element and skips elements reported as
     * ATTRIBUTE_OR_VALUE_EXISTS, so it can be rerun over a partly extended schema.
     */
    public static void extendSchema(LDAPConnection ld, boolean forceToRecover) throws LDAPException {

        // Looked up once and reused for every modify request in both branches.
        final String schemaDN = ld.getSchemaDN();
        LDAPModification mods[] = null;
        if (false == forceToRecover) {
            // One slot for each definition: 34 attribute types plus 15 object classes give 49
            // modifications.
            mods = new LDAPModification[kerberosAttributes.length + kerberosObjectClasses.length];
            // add krb5 attributeTypes

            int i = 0;
            // i is declared outside the loop so that its final value, 34, serves as the offset
            // where the object classes start.
            for (i = 0; i < kerberosAttributes.length; i++) {
                mods[i] = new LDAPModification(LDAPModification.ADD, kerberosAttributes[i]);
            }
            for (int k = 0; k < kerberosObjectClasses.length; k++) {
                // With i at 34, k = 0 puts krbContainer in slot 34, and k = 14 puts
                // krbPwdPolicyRefAux in slot 48, so every class follows every attribute in the
                // request.
                mods[i + k] = new LDAPModification(LDAPModification.ADD, kerberosObjectClasses[k]);
            }

            // LDAP applies the modifications of one modify request as a single atomic operation.
            // If any element is rejected, for example because it is already defined, none of the
            // 49 are kept and the LDAPException reaches the caller.
            ld.modify(schemaDN, mods);
            // Returning here keeps the per-element path below from running after the bulk add.
            return;

        }
        // Attribute types go first, each in its own request, so any element added before a failure
        // stays on the server.
        for (int i = 0; i < kerberosAttributes.length; i++) {
            try {
                Debug.out("---Debug---extendSchema---kerberosAttribute:=" + kerberosAttributes[i]);
                ld.modify(schemaDN, new LDAPModification(LDAPModification.ADD, kerberosAttributes[i]));
            } catch (LDAPException lex) {
                // ATTRIBUTE_OR_VALUE_EXISTS is the one result code skipped. Any other code is
                // printed and rethrown, and the remaining elements are not attempted.
                if (lex.getResultCode() != LDAPException.ATTRIBUTE_OR_VALUE_EXISTS) {
                    lex.printStackTrace();
                    throw lex;
                }
            }
        }

        // Classes are added after all attribute types because their MUST and MAY lists, and their
        // superiors such as krbService, name elements that must already be present.
        for (int i = 0; i < kerberosObjectClasses.length; i++) {
            try {
                Debug.out("---Debug---extendSchema---kerberosObjectClasses:=" + kerberosObjectClasses[i]);
                ld.modify(schemaDN, new LDAPModification(LDAPModification.ADD, kerberosObjectClasses[i]));
            } catch (LDAPException lex) {
                // Same tolerance as in the attribute loop: an existing class is skipped, and any
                // other failure stops the run.
                if (lex.getResultCode() != LDAPException.ATTRIBUTE_OR_VALUE_EXISTS) {
                    lex.printStackTrace();
                    throw lex;
                }
            }

        }

    }

    /**
     * Removes the definitions in the reverse of their install order, object classes before
     * attribute types. With forceToRecover false, the first LDAPException of any kind is printed
     * and rethrown. With forceToRecover true, result codes indicating the element is missing are
     * skipped, so the method can be rerun over a partly removed schema.
     */
    public static void unextendSchema(LDAPConnection ld, boolean forceToRecover) throws LDAPException {
        final String schemaDN = ld.getSchemaDN();

        // Runs from index 14 down to 0. krbPwdPolicyRefAux goes first and krbContainer last,
        // krbAdmService, krbPwdService and krbKdcService are deleted before krbService, and
        // krbPrincipal is deleted before krbRealmContainer.
        for (int i = kerberosObjectClasses.length - 1; i >= 0; i--) {
            try {
                ld.modify(schemaDN, new LDAPModification(LDAPModification.DELETE, kerberosObjectClasses[i]));
            } catch (LDAPException lex) {
                // Traced: with forceToRecover false, the first operand is true and the exception
                // is always rethrown. With forceToRecover true, NO_SUCH_ATTRIBUTE or
                // OBJECT_CLASS_VIOLATION makes both inequalities fail together, so the exception
                // is dropped and the loop continues; any other code is rethrown.
                if ((!forceToRecover)
                        || ((lex.getResultCode() != LDAPException.NO_SUCH_ATTRIBUTE) && (lex.getResultCode() != LDAPException.OBJECT_CLASS_VIOLATION))) {
                    lex.printStackTrace();
                    throw lex;
                } // if
            } // catch
        }
        // Attribute types are deleted only after the classes whose MUST and MAY lists name them,
        // again from the last index (33) down to 0.
        for (int i = kerberosAttributes.length - 1; i >= 0; i--) {
            try {
                ld.modify(schemaDN, new LDAPModification(LDAPModification.DELETE, kerberosAttributes[i]));
            } catch (LDAPException lex) {
                // Narrower than the class loop: only NO_SUCH_ATTRIBUTE is tolerated here, and only
                // when forceToRecover is true.
                if ((!forceToRecover) || (lex.getResultCode() != LDAPException.NO_SUCH_ATTRIBUTE)) {
                    lex.printStackTrace();
                    throw lex;
                } // if
            } // catch
        }
    } // unextendSchema

}
