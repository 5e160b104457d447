package org.renvimex.core;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.renvimex.datamodule.Account;

public class Login {
	
	protected static boolean loggedIn = false;
	protected static int accountIndex;
	protected static Account account;
	
	/**
	 * @description Calculate MD5 from string
	 * @param input
	 * @return MD5 hash
	 */
	private static String md5(final String input) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {

		}
		md.update(input.getBytes(), 0, input.length());
		return new BigInteger(1, md.digest()).toString(16);
	}
	
	public static boolean isLoggedIn(){
		return loggedIn;
	}

	/**
	 * @description Login user
	 * 
	 * 				Checks user credentials and sets appropriate access level
	 * @param username Username
	 * @param password Password
	 * @return False if login failed, True otherwise
	 */
	public static boolean login (String username, String password) {
		
		// identify account
		boolean loggedIn = false;
		String phash = hashPassword(password);
		int index = 0;
		for (final Account acc : AppContext.dataModel.accounts.items) {
			if (!acc.name.equals(username)) {
				index++;
				continue;
			}
			loggedIn = acc.passwordHash.equals(phash);
			if (loggedIn) {
				Login.account = acc;
				accountIndex = index;
				Login.loggedIn = true;
			}
			break;
		}
		
		return loggedIn;
	}
	
	public static int getAccountIndex(){
		if (isLoggedIn()){
			return accountIndex;
		}else{
			return -2;
		}
	}
		
	/**
	 * @description Hash password
	 * @param password Original password
	 * @return Hashed password
	 */
	private static String hashPassword(String password) {
		return md5(password);
	}
	
	/**
	 * @description Get logged in access level
	 * @return if no user is logged in == -1, otherwise access level
	 */
	public static int getAccessLevel () {
		if (loggedIn == false) {
			return -1;
		}
		return Integer.valueOf(account.accessLevel).intValue();
	}
	
	
	public static String getAccountName() {
		if (loggedIn == false) {
			return null;
		}
		return account.name;
	}
	
	/**
	 * @description Logout or change user
	 */
	public static void logout () {
		account = null;
		loggedIn = false;
	}
	
	public static int getCurrentAccessLevel() {
		String username = getAccountName();
		int result = 0;
		for (final Account acc : AppContext.dataModel.accounts.items) {
			if (!acc.name.equals(username))
				continue;
			result = Integer.parseInt(acc.accessLevel);
			break;
		}
	
		return result;
	}

}
