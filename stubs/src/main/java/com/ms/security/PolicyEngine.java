// Stand-in for the Microsoft VM's security API: this JVM runs the applet with no browser
// sandbox, so asserting a permission lets the code go on.
package com.ms.security;

public class PolicyEngine
{
	public static void assertPermission(PermissionID permission)
	{
	}
}
