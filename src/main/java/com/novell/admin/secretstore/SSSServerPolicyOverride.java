package com.novell.admin.secretstore;

import com.novell.admin.ns.NSObject;

/**
 * A SecretStore policy override object (class sssServerPolicyOverride), assigned to containers
 * and users through sssServerPolicyOverrideDN. It carries the same settings as the default
 * policy SecretStore.Security.
 */
public class SSSServerPolicyOverride extends SSSServerPolicies
{
	public SSSServerPolicyOverride(NSObject nsObject)
	{
		super(nsObject);
	}
}
