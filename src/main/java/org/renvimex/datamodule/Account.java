package org.renvimex.datamodule;

/**
 * A user account of the project (accounts.json). passwordHash is the MD5 hex of the password as
 * Login computes it, and accessLevel is a number kept as text.
 */
public class Account
{
	public String name = "";
	public String passwordHash = "";
	public String accessLevel = "0";
	// Key and the ID allocated for it (AddressedValues)
	public String key = "";
	public String value = "0";
}
