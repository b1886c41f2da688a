package com.zalvono.dscam;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class CacheManager
{
	private static final String PROFILE = "/profile/";
	private File                m_RootDir;

	public CacheManager(File rootDir)
	{
		m_RootDir = rootDir;
	}

	/**
	 * Delete profile
	 * @param strIP            string of IP
	 * @param strName          string of name
	 * @return If delete profile successfully, then return true.<br /> Otherwise return false.
	 */
	public boolean doDeleteProfile(String strIP, String strName)
	{
		String strFilename = m_RootDir + PROFILE + strIP + "-" + strName;
		File file = new File(strFilename);

		if(true == file.exists())
			return file.delete();

		return false;
	}

	/**
	 * Save last login info.
	 * @param strIP            string of IP
	 * @param strName          string of name
	 * @param strPass          string of password
	 * @return If the latest login is difference with the input info then return true.<br />Otherwise return false.
	 */
	public boolean doSaveLatestLogin(String strIP, String strName, String strPass)
	{
		String strFileName = m_RootDir + "/" + Common.LATEST_LOGIN_FILENAME;

		//is latest settings diff current one?
		LoginItem loginLatest = doLoadLatestLogin();

		//update current login info
		doCreateProfile(strIP, strName, strPass, strFileName);

		if (null == loginLatest)
			return true;
		else
		{
			if(0 != strIP.compareTo(loginLatest.getIP()) ||
					0 != strName.compareTo(loginLatest.getAccount()))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Load last login info.
	 * @return If the latest is succesful, the LoginItem is return.<br />Otherwise return null.
	 */
	public LoginItem doLoadLatestLogin()
	{
		File myFile = new File(m_RootDir + "/" + Common.LATEST_LOGIN_FILENAME);
		String strIP;
		String strName;
		String strPass;
		LoginItem loginItem = null;

		if(!myFile.exists())
			return null;

		try 
		{
			BufferedReader buf = new BufferedReader(new FileReader(myFile));

			strIP = buf.readLine();
			strName = buf.readLine();
			strPass = buf.readLine();

			loginItem = new LoginItem(Item.ItemType.PROFILELIST_MODE,
					0,
					strIP,
					strName,
					strPass);
			buf.close();
		} 
		catch (IOException e)
		{
			return null;
		}
		return loginItem;
	}

	/**
	 * Save the profile of login info in the profile folder.
	 * @param strIP            string of IP
	 * @param strName          string of name
	 * @param strPass          string of password
	 * @return Always true.
	 */
	public boolean doCreateProfile(String strIP, String strName, String strPass)
	{
		String strFilename = m_RootDir + PROFILE + strIP + "-" + strName;
		return doCreateProfile(strIP, strName, strPass, strFilename);
	}

	/**
	 * Save the profile of login info.
	 * @param strIP          string of IP
	 * @param strName        string of name
	 * @param strPass        string of password
	 * @param strFilename    filename of profile
	 * @return Always true.
	 */
	public boolean doCreateProfile(String strIP, String strName, String strPass, String strFilename)
	{
		File file = new File(strFilename);
		FileWriter  fw;
		BufferedWriter dos;
		try 
		{
			if(!file.exists()) 
			{
				file.createNewFile();
			}

			fw = new FileWriter(file);
			dos = new BufferedWriter(fw);
			dos.write(strIP + "\n");
			dos.write(strName + "\n");
			dos.write(strPass + "\n");
			dos.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			//do not return here, just write log
		}

		return true;
	}

	/**
	 * Enum the profiles.
	 * @return A list of the LoginItem.
	 */
	public ArrayList<LoginItem> doEnumProfile() 
	{
		ArrayList<LoginItem> profileList = new ArrayList<LoginItem>();
		LoginItem item;
		String strProfileDir = m_RootDir + PROFILE;
		File fileR = new File(strProfileDir);
		String strIP;
		String strName;
		String strPass;

		//create folder for first time
		if(!fileR.exists()) 
		{
			fileR.mkdir();
		} 

		File[] files = fileR.listFiles();

		for(File file : files) 
		{
			try 
			{
				BufferedReader buf = new BufferedReader(new FileReader(file));

				strIP = buf.readLine();
				strName = buf.readLine();
				strPass = buf.readLine();

				item = new LoginItem(Item.ItemType.PROFILELIST_MODE,
						0,
						strIP,
						strName,
						strPass);

				profileList.add(item);
				buf.close();
			} 
			catch (IOException e) 
			{
				//skip unreadable profile
			}
		}

		return profileList;
	}

	/**
	 * Clear all profile. Delete the files in the profile folder.
	 */
	public void doClearProfile() 
	{
		String strProfileDir = m_RootDir + PROFILE;
		File fileR = new File(strProfileDir);

		//create folder for first time
		if(!fileR.exists()) 
			fileR.mkdir();
		else 
		{
			File[] files = new File(strProfileDir).listFiles();

			for(File file : files) 
			{
				file.delete();
			}
		}
	}
}
