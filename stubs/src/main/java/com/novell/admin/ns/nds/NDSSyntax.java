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
	public static final NDSSyntax SYN_DIST_NAME = new NDSSyntax(1, "Distinguished Name");
	public static final NDSSyntax SYN_CE_STRING = new NDSSyntax(2, "Case Exact String");
	public static final NDSSyntax SYN_CI_STRING = new NDSSyntax(3, "Case Ignore String");
	public static final NDSSyntax SYN_PR_STRING = new NDSSyntax(4, "Printable String");
	public static final NDSSyntax SYN_NU_STRING = new NDSSyntax(5, "Numeric String");
	public static final NDSSyntax SYN_BOOLEAN = new NDSSyntax(7, "Boolean");
	public static final NDSSyntax SYN_INTEGER = new NDSSyntax(8, "Integer");
	public static final NDSSyntax SYN_OCTET_STRING = new NDSSyntax(9, "Octet String");
	public static final NDSSyntax SYN_TEL_NUMBER = new NDSSyntax(10, "Telephone Number");
	public static final NDSSyntax SYN_NET_ADDRESS = new NDSSyntax(12, "Net Address");
	public static final NDSSyntax SYN_PATH = new NDSSyntax(15, "Path");
	public static final NDSSyntax SYN_TIMESTAMP = new NDSSyntax(19, "Timestamp");
	public static final NDSSyntax SYN_CLASS_NAME = new NDSSyntax(20, "Class Name");
	public static final NDSSyntax SYN_STREAM = new NDSSyntax(21, "Stream");
	public static final NDSSyntax SYN_COUNTER = new NDSSyntax(22, "Counter");
	public static final NDSSyntax SYN_TIME = new NDSSyntax(24, "Time");
	public static final NDSSyntax SYN_INTERVAL = new NDSSyntax(27, "Interval");
	static final NDSSyntax[] ALL = { SYN_DIST_NAME, SYN_CE_STRING, SYN_CI_STRING, SYN_PR_STRING, SYN_NU_STRING, SYN_BOOLEAN,
			SYN_INTEGER, SYN_OCTET_STRING, SYN_TEL_NUMBER, SYN_NET_ADDRESS, SYN_PATH, SYN_TIMESTAMP, SYN_CLASS_NAME, SYN_STREAM,
			SYN_COUNTER, SYN_TIME, SYN_INTERVAL };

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
			switch (m_id)
			{
			case 7:
				return new BooleanValue(this, v instanceof Boolean ? ((Boolean) v).booleanValue() : s.equalsIgnoreCase("true") || s.equals("1"));
			case 8:
			case 22:
			case 27:
				return new LongValue(this, v instanceof Number ? ((Number) v).longValue() : Long.parseLong(s));
			case 9:
				return new HexValue(this, bytes(v));
			case 21:
				return new StreamValue(this, bytes(v));
			case 24:
				return new DateValue(this, v instanceof Date ? ((Date) v).getTime() : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(s));
			case 12:
			case 15:
			case 19:
				if (v instanceof List)
					v = String.join("#", ((List<?>) v).stream().map(String::valueOf).toArray(String[]::new));
				return v instanceof ValueList ? (ValueList) v : new ValueList(this, v.toString().split("#", -1));
			default:
				return new StringValue(this, v.toString());
			}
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
