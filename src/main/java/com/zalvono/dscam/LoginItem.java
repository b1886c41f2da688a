/*
 * Login record that keeps the address and account in the base Item's title and slave fields, and
 * the password here. The shorter constructors default the account and password to empty strings.
 * getBundle and fromBundle use the same keys, so an item can travel in an Intent extra;
 * LoginActivity reads the ip, account and password keys back from that extra.
 */
package com.zalvono.dscam;

import android.os.Bundle;

public class LoginItem extends Item {
	public static final String ATT_IP = "ip";
	public static final String ATT_ACCOUNT = "account";
	public static final String ATT_PASSWORD = "password";

	private String m_strPassword;

	public LoginItem(ItemType type, int id, String strIP) {
		this(type, id, strIP, "", "");
	}

	public LoginItem(ItemType type, int id, String strIP, String strAccount) {
		this(type, id, strIP, strAccount, "");
	}

	public LoginItem(ItemType type, int id, String strIP, String strAccount, String strPassword) {
		super(type, id, strIP, strAccount);
		m_strPassword = strPassword;
	}

	public String getIP() {
		return super.getTitle();
	}

	public String getAccount() {
		return super.getSlave();
	}

	public String getPassword() {
		return m_strPassword;
	}

	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		// The item type is stored as its int value and rebuilt with ItemType.fromValue.
		bundle.putInt(ATT_TYPE, getType().getValue());
		bundle.putInt(ATT_ID, getID());

		bundle.putString(LoginItem.ATT_IP, getIP());
		bundle.putString(LoginItem.ATT_ACCOUNT, getAccount());
		bundle.putString(LoginItem.ATT_PASSWORD, m_strPassword);

		return bundle;
	}

	public static LoginItem fromBundle(Bundle bundle) {
		return new LoginItem(Item.ItemType.fromValue(bundle.getInt(ATT_TYPE)), bundle.getInt(ATT_ID), bundle.getString(LoginItem.ATT_IP), bundle.getString(LoginItem.ATT_ACCOUNT),
				bundle.getString(LoginItem.ATT_PASSWORD));
	}
}
