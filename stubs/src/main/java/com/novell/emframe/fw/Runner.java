// The host stand-in's runner (the start): reads a session of requests and prints each outcome.
package com.novell.emframe.fw;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

public class Runner
{
	/** args[0]: a session file; none or "-": standard input. */
	public static void main(String[] args) throws Exception
	{
		BufferedReader in = new BufferedReader(args.length == 0 || args[0].equals("-") || args[0].length() == 0
				? new InputStreamReader(System.in) : new FileReader(args[0]));
		Session session = new Session(Settings.load());
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#"))
					System.out.println(session.request(line));
			}
		}
		finally
		{
			session.close();
		}
	}
}
