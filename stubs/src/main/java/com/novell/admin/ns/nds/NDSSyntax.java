// Stand-in for the directory object API's attribute syntaxes: makes values of each syntax from plain Java values.
package com.novell.admin.ns.nds;

import com.novell.admin.ns.BooleanValue;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.DateValue;
import com.novell.admin.ns.HexValue;
import com.novell.admin.ns.InputStreamFactory;
import com.novell.admin.ns.LongValue;
import com.novell.admin.ns.StreamValue;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.ValueList;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

public class NDSSyntax
{
	/** The ids are chosen here: each syntax's place in ALL. */
	public static final NDSSyntax SYN_DIST_NAME = new NDSSyntax(0, "Distinguished Name");
	public static final NDSSyntax SYN_CE_STRING = new NDSSyntax(1, "Case Exact String");
	public static final NDSSyntax SYN_CI_STRING = new NDSSyntax(2, "Case Ignore String");
	public static final NDSSyntax SYN_PR_STRING = new NDSSyntax(3, "Printable String");
	public static final NDSSyntax SYN_NU_STRING = new NDSSyntax(4, "Numeric String");
	public static final NDSSyntax SYN_BOOLEAN = new NDSSyntax(5, "Boolean");
	public static final NDSSyntax SYN_INTEGER = new NDSSyntax(6, "Integer");
	public static final NDSSyntax SYN_OCTET_STRING = new NDSSyntax(7, "Octet String");
	public static final NDSSyntax SYN_TEL_NUMBER = new NDSSyntax(8, "Telephone Number");
	public static final NDSSyntax SYN_NET_ADDRESS = new NDSSyntax(9, "Net Address");
	public static final NDSSyntax SYN_PATH = new NDSSyntax(10, "Path");
	public static final NDSSyntax SYN_TIMESTAMP = new NDSSyntax(11, "Timestamp");
	public static final NDSSyntax SYN_CLASS_NAME = new NDSSyntax(12, "Class Name");
	public static final NDSSyntax SYN_STREAM = new NDSSyntax(13, "Stream");
	public static final NDSSyntax SYN_TIME = new NDSSyntax(14, "Time");
	/**
	 * These are only fifteen syntaxes, numbered 0 to 14, unlike NDS, which numbers Distinguished
	 * Name 1 and Case Exact String 2 and also defines others such as Case Ignore List and EMail
	 * Address, for which forName gives null here.
	 */
	static final NDSSyntax[] ALL = { SYN_DIST_NAME, SYN_CE_STRING, SYN_CI_STRING, SYN_PR_STRING, SYN_NU_STRING, SYN_BOOLEAN,
			SYN_INTEGER, SYN_OCTET_STRING, SYN_TEL_NUMBER, SYN_NET_ADDRESS, SYN_PATH, SYN_TIMESTAMP, SYN_CLASS_NAME,
			SYN_STREAM, SYN_TIME };

	int m_id;
	String m_name;

	NDSSyntax(int id, String name)
	{
		m_id = id;
		m_name = name;
	}

	public int getId()
	{
		return m_id;
	}

	public String getName()
	{
		return m_name;
	}

	public String toString()
	{
		return m_name;
	}

	/** The syntax of that name (an X-NDS-SYNTAX value), or null. */
	static NDSSyntax forName(String name)
	{
		for (NDSSyntax s : ALL)
		{
			if (s.m_name.equalsIgnoreCase(name))
				return s;
		}
		return null;
	}

	/** Strings are parsed for integer, boolean and time syntaxes; composites take '#'-separated text or a list of their parts. */
	public ValueComponent createValueComponent(Object v) throws ComponentCreationException
	{
		try
		{
			String s = v instanceof String ? ((String) v).trim() : null;
			if (this == SYN_BOOLEAN)
				return new BooleanValue(this, v instanceof Boolean ? ((Boolean) v).booleanValue() : s.equalsIgnoreCase("true") || s.equals("1"));
			if (this == SYN_INTEGER)
				return new LongValue(this, v instanceof Number ? ((Number) v).longValue() : Long.parseLong(s));
			if (this == SYN_OCTET_STRING)
				return new HexValue(this, bytes(v));
			if (this == SYN_STREAM)
				return new StreamValue(this, bytes(v));
			if (this == SYN_TIME)
				return new DateValue(this, v instanceof Date ? ((Date) v).getTime() : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(s));
			if (this == SYN_NET_ADDRESS || this == SYN_PATH || this == SYN_TIMESTAMP)
			{
				if (v instanceof List)
					v = String.join("#", ((List<?>) v).stream().map(String::valueOf).toArray(String[]::new));
				return v instanceof ValueList ? (ValueList) v : new ValueList(this, v.toString().split("#", -1));
			}
			return new StringValue(this, v.toString());
		}
		catch (Exception e)
		{
			throw new ComponentCreationException(m_name + ": " + e);
		}
	}

	static byte[] bytes(Object v) throws Exception
	{
		if (v instanceof byte[])
			return (byte[]) v;
		if (v instanceof InputStreamFactory)
			v = ((InputStreamFactory) v).getInputStream();
		if (v instanceof InputStream)
		{
			InputStream in = (InputStream) v;
			byte[] b = in.readAllBytes();
			in.close();
			return b;
		}
		return v.toString().getBytes(StandardCharsets.UTF_8);
	}
}
