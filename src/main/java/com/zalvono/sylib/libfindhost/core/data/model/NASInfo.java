/*
 * Carries one discovered device record, of the kind FindHostTask takes from its native result
 * list, as fixed-size byte buffers and long values. The getters turn the buffers into trimmed
 * strings, the IP value into dotted text and the build number into decimal text. The static codes
 * give the states ulErrCode can be compared against, and needInstall groups four of them.
 */
package com.zalvono.sylib.libfindhost.core.data.model;

public class NASInfo {

	public static final String OS_NAME_SRM = "SRM";
	public static final String OS_NAME_DSM = "DSM";

	/**
	 * Package-private fields with no setters; this class only reads them through the getters
	 * below.
	 */
	long ulModel;
	byte szName[] = new byte[36];
	byte szMac[]  = new byte[36];
	byte szPasswd[] = new byte[1540];
	long ulIP;				//Binary
	long ulRemoteIP;		//Binary
	long ulNetMask;	//Binary
	long ulGateway;		//Binary
	long ulDNS;				//Binary
	long ulDhcp;
	long ulProgress;
	long ulConfigured;
	long ulErrCode;			//error code
	long ulUSBDeviceType1;
	long ulUSBDeviceType2;
	byte szUSBDevice1[] = new byte[20];
	byte szUSBDevice2[] = new byte[20];
	byte szUSBDeviceModel1[] = new byte[256+4];
	byte szUSBDeviceModel2[] = new byte[256+4];
	long ulAdminHttp;
	long ulAdminHttps;
	long ulSupportRAID;
	byte szUnique[] = new byte[64+4];
	byte szSerial[] = new byte[11+1];
	byte szFirstNicMac[] = new byte[36];
	long ulSupportWOL;
    long ulSupportWebInst;
    long ulBuild;
    byte szDsmVersion[] = new byte[7 + 1];
    byte szDsmModel[] = new byte[47 + 1];
	long uid;
    byte szNewSerial[] = new byte[32];
    long iDisplayed;

	long ulCmsSlave;
	long ulExpireTime;

    long ulPacketType;    //for findhost latest version information
    long ulFindHostVersion;    //for findhost latest version information
    long ulOutIfIndex;
    long iIPUnknownStatus;
    byte szUserName[] = new byte[496];
    long ulConnect;
    byte szOsName[] = new byte[8] ;
	
	/**
	 * Several buffer sizes above are these lengths plus extra bytes, e.g. szSerial is
	 * FHOST_SERIAL_LEN + 1 = 12 bytes and szUnique is 64 + 4 = 68.
	 */
	static public final int FHOST_NASNAME_LEN = 32;
	static public final int FHOST_MAX_SERIAL_LEN = 32;
	static public final int FHOST_SERIAL_LEN = 11;
	static public final int FHOST_DEVICE_NAME_LEN = 16;
	static public final int FHOST_UNIQUE_LEN = 64;
	static public final int FHOST_MODEL_NAME_LEN = 256;
	static public final int FHOST_PASSWORD_LEN = (256 * 6);
	static public final int FHOST_DSM_VERSION_LEN = 7;
	static public final int FHOST_DSM_MODEL_LEN = 47;
	static public final int FHOST_USERNAME_LEN = 492;
	static public final int FHOST_MAX_OS_NAME_LEN = 8;


    public boolean isIPAvailable()
    {
        // Zero means no address; any positive value counts as available.
        return (ulIP > 0);
    }
   public String getMacAddress()
    {
        // new String decodes with the platform default charset, and trim removes the trailing NUL
        // padding, since NUL is below the space character.
        return new String(szMac).trim();
    }

    public String getDSName()
    {
        return new String(szName).trim();
    }

    public long getAdminPort()
    {
        return ulAdminHttp;
    }

    public long getConfigured()
    {
        return ulConfigured;
    }

    public boolean isSupportWebInst()
    {
        return ulSupportWebInst > 0;
    }

	/**
	 * Get IP in the format of X.X.X.X
	 */
	public String getDSIP()
	{
		String str = "";
		for (int i = 0; i < 4; i++)
		{
			if (i > 0)
				str += ".";
			str += ((ulIP >> (8 * i)) & 0xff);
		}
		return str;
    }

    public String getSerial()
    {
        // szNewSerial wins when it holds any text; if it is all padding, trim leaves it empty and
        // szSerial is used instead.
        String serial = new String(szNewSerial).trim();
        if(serial.length() > 0) return serial;
        else return new String(szSerial).trim();
    }

    public String getOSName()
    {
        return new String(szOsName).trim();
    }

    public String getBuildVersion()
    {
        return String.valueOf(ulBuild);
    }

    public String getDSMVersion()
    {
        return new String(szDsmVersion).trim();
    }

    public String getModelName()
    {
        return new String(szDsmModel).trim();
    }

    /**
     * Status codes 0 to 14 for comparison with ulErrCode; FHOSTQC_NUM is the count of codes, not a
     * state.
     */
    public final static int FHOSTQC_DONE   = 1;
    public final static int FHOSTQC_FALSE = 0;
    public final static int FHOSTQC_NOTINSTALL = 2;
    public final static int FHOSTQC_UPDATING = 3;
    public final static int FHOSTQC_SYS_CRASH = 4;
    public final static int FHOSTQC_BOOTING = 5;
    public final static int FHOSTQC_QUOTA_CHECKING = 6;
    public final static int FHOSTQC_SERVICE_STARTING = 7;
    public final static int FHOSTQC_NETSET = 8;
    public final static int FHOSTQC_MEM_TESTING = 9;
    public final static int FHOSTQC_NET_TESTING = 10;
    public final static int FHOSTQC_SYS_RECOVERABLE = 11;
    public final static int FHOSTQC_OFF_LINE = 12;
    public final static int FHOSTQC_INSTALLING_QCONFIGING = 13;
    public final static int FHOSTQC_SYS_MIGRAT    = 14;
    public final static int FHOSTQC_NUM = 15;

    public static boolean needInstall(long ulErrcode)
    {
        // True only for codes 2, 4, 11 and 14; every other value, including unknown ones, gives
        // false.
        return ((ulErrcode == FHOSTQC_NOTINSTALL) ||
                (ulErrcode == FHOSTQC_SYS_CRASH) ||
                (ulErrcode == FHOSTQC_SYS_RECOVERABLE) ||
                (ulErrcode == FHOSTQC_SYS_MIGRAT));
    }

	public final static int SYNO_USER_PLAIN_PWD_UTF8_MAX   = 256 * 3;
	public final static int SYNO_USERNAME_UTF8_MAX = 492;
 }
