// Stand-in for the directory server: UnboundID's in-memory server on loopback, with the seed schema and entries.
package com.novell.emframe.fw;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryExtendedOperationHandler;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.ExtendedRequest;
import com.unboundid.ldap.sdk.ExtendedResult;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.schema.Schema;
import com.unboundid.ldif.LDIFReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts an UnboundID in-memory LDAP server on the loopback address. Its schema is the classpath
 * schema.ldif merged into the standard schema. The seed LDIF is read from a file when that path
 * exists, or else from a classpath resource. Each seed entry without a parent becomes a base DN,
 * alongside BASE_DNS. Searches for objectClass=user are rewritten to inetOrgPerson. The Kerberos
 * handler is registered, and requests to EXTENSION_OIDS are refused. Seed entries are added only
 * after listening starts, so ${directory.port} takes the real port. current() returns the last
 * server started.
 */
public class DirectoryStandIn
{
	/** Extra OIDs the root DSE lists in supportedExtension (unhandled ones are refused): the two extensions GamsBroker looks for. */
	public static final List<String> EXTENSION_OIDS = new ArrayList<String>(
			List.of("2.16.840.1.113719.1.39.42.100.23", "2.16.840.1.113719.1.39.42.100.24"));
	/** Top entries that may be created later, besides those of the seed. */
	static final List<String> BASE_DNS = List.of("cn=Security");
	/** The tree name: the name of the tree root, the parent of the top entries. */
	public static String TREE = "ACME-TREE";

	static InMemoryDirectoryServer s_server;

	public static InMemoryDirectoryServer start(int port, String seed) throws Exception
	{
		Entry schemaEntry = readAll(open("schema.ldif")).get(0);
		Schema schema = Schema.mergeSchemas(Schema.getDefaultStandardSchema(), new Schema(schemaEntry));
		Entry merged = schema.getSchemaEntry().duplicate();
		merged.addAttribute("cn", "schema");
		List<Entry> entries = readAll(new File(seed).exists() ? new FileInputStream(seed) : open(seed));
		Set<String> bases = new LinkedHashSet<String>(BASE_DNS);
		for (Entry e : entries)
		{
			if (e.getParentDN() == null || e.getParentDN().isNullDN())
				bases.add(e.getDN());
		}
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(bases.toArray(new String[0]));
		config.setSchema(new Schema(merged));
		config.setEnforceSingleStructuralObjectClass(false);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress.getLoopbackAddress(), port, null));
		// the directory's user class "user" is inetOrgPerson here: a search filter's objectClass=user asks for that
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor()
		{
			public void processSearchRequest(InMemoryInterceptedSearchRequest request) throws LDAPException
			{
				SearchRequest r = request.getRequest().duplicate();
				r.setFilter(r.getFilter().toString().replaceAll("(?i)\\(objectClass=user\\)", "(objectClass=inetOrgPerson)"));
				request.setRequest(r);
			}
		});
		config.addExtendedOperationHandler(new KerberosExtensionHandler());
		final List<String> extra = new ArrayList<String>(EXTENSION_OIDS);
		if (!extra.isEmpty())
		{
			config.addExtendedOperationHandler(new InMemoryExtendedOperationHandler()
			{
				public String getExtendedOperationHandlerName()
				{
					return "advertised only";
				}

				public List<String> getSupportedExtendedRequestOIDs()
				{
					return extra;
				}

				public ExtendedResult processExtendedOperation(InMemoryRequestHandler handler, int messageID, ExtendedRequest request)
				{
					return new ExtendedResult(messageID, ResultCode.UNWILLING_TO_PERFORM, null, null, null, null, null, null);
				}
			});
		}
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.startListening();
		// A seed value's ${directory.port} is the port the server listens on
		for (Entry e : entries)
			server.add(e.toLDIFString().replace("${directory.port}", String.valueOf(server.getListenPort())).split("\\R"));
		s_server = server;
		return server;
	}

	public static InMemoryDirectoryServer current()
	{
		return s_server;
	}

	static InputStream open(String resource) throws Exception
	{
		InputStream in = DirectoryStandIn.class.getClassLoader().getResourceAsStream(resource);
		if (in == null)
			throw new java.io.FileNotFoundException(resource);
		return in;
	}

	static List<Entry> readAll(InputStream in) throws Exception
	{
		LDIFReader r = new LDIFReader(in);
		List<Entry> l = new ArrayList<Entry>();
		for (Entry e; (e = r.readEntry()) != null;)
			l.add(e);
		r.close();
		return l;
	}
}
