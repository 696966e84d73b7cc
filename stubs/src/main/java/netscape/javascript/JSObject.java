// Stand-in for the browser's bridge to the page's JavaScript: the page's window, which prints
// each call that it gets on standard output, so that what the page would receive can be read.
package netscape.javascript;

import java.applet.Applet;

public class JSObject
{
	public static JSObject getWindow(Applet applet)
	{
		return new JSObject();
	}

	// prints the function's name with its arguments, e.g. alert('text')
	public Object call(String methodName, Object[] args)
	{
		String line = methodName + "(";
		for (int i = 0; args != null && i < args.length; i++)
		{
			// Quotes every argument, unlike the real bridge.
			line += (i > 0 ? ", " : "") + "'" + args[i] + "'";
		}
		System.out.println(line + ")");
		return null;
	}

	// prints the script as the page would run it
	public Object eval(String script)
	{
		System.out.println(script);
		return null;
	}
}
