// Stand-in for the Microsoft VM's security API: the permission that PolicyEngine asserts.
package com.ms.security;

public class PermissionID
{
	public static final PermissionID SYSTEM = new PermissionID();
}
