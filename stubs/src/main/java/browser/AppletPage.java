// Stand-in for the browser and the shop page that embeds the applet: it loads the applet class
// named as an <applet code=...> attribute names it, hands it the page's parameters (name=value
// arguments) through an AppletStub, calls init() and start(), then calls the named public
// methods in order, as the page's script does through the browser's bridge, with the page's
// rights (none) and not the applet's, and exits.
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppletPage
	implements AppletStub
{
	private final Map<String, String> params = new HashMap<String, String>();

	// java browser.AppletPage de.melralix.shoppingcart.shoppingcart.class name=value ... SaveShoppingCart LoadShoppingCart
	public static void main(String[] args) throws Exception
	{
		run(args);
		System.exit(0);
	}

	public static void run(String[] args) throws Exception
	{
		AppletPage page = new AppletPage();
		List<String> scriptCalls = new ArrayList<String>();
		for (int i = 1; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			if (eq < 0)
				scriptCalls.add(args[i]);
			else
				page.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		String code = args[0].replace('/', '.').replaceAll("\\.class$", "");
		final Applet applet = (Applet) Class.forName(code).newInstance();
		applet.setStub(page);
		applet.init();
		applet.start();
		AccessControlContext pageRights = new AccessControlContext(new ProtectionDomain[] { new ProtectionDomain(null, null) });
		for (String method : scriptCalls)
		{
			final Method call = applet.getClass().getMethod(method);
			AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
				public Object run() throws Exception
				{
					return call.invoke(applet);
				}
			}, pageRights);
		}
	}

	public String getParameter(String name)
	{
		return params.get(name);
	}

	public boolean isActive()
	{
		return true;
	}

	/**
	 * A browser gives the page's URL, code base and context here; this stub returns null for all
	 * three.
	 */
	public URL getDocumentBase()
	{
		return null;
	}

	public URL getCodeBase()
	{
		return null;
	}

	public AppletContext getAppletContext()
	{
		return null;
	}

	public void appletResize(int width, int height)
	{
	}
}
