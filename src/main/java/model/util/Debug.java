package model.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The program's log on the console: info and error always print, trace only at verbose level 2
 * and above; enter and exit mark a method's start and end at level 3.
 */
public class Debug
{
	private static int sVerboseLevel = 1;

	public static void setVerboseLevel(int level)
	{
		sVerboseLevel = level;
	}

	private static synchronized void print(String kind, String message)
	{
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + kind + " " + message);
	}

	public static void info(String message)
	{
		print("INFO ", message);
	}

	public static void trace(String message)
	{
		if (sVerboseLevel >= 2)
		{
			print("TRACE", message);
		}
	}

	public static void error(String message)
	{
		print("ERROR", message);
	}

	public static void error(Throwable e)
	{
		print("ERROR", String.valueOf(e));
		e.printStackTrace(System.out);
	}

	public static void enter(String method)
	{
		if (sVerboseLevel >= 3)
		{
			print("ENTER", method);
		}
	}

	public static void exit(String method)
	{
		if (sVerboseLevel >= 3)
		{
			print("EXIT ", method);
		}
	}
}
