/*
 * Holds the fields of one discovery reply and fills them from its bytes. readData reads an 8-byte
 * header as two integers, then walks type-length-value records made of a one-byte tag, a one-byte
 * length and the value, storing each known tag in its field and skipping any other by its length.
 * Integer fields are read as four little-endian bytes, and text fields are copied into fixed
 * zero-filled arrays. The public getters turn the name, MAC, port and IP fields into usable
 * values. Fields with no record keep their earlier values, which are zero or all-zero bytes on a
 * new object.
 */
package com.zalvono;

public class NASInfo {

	public static final int FHOST_PORT_SEND = 1234;
	public static final int FHOST_PORT_RECV = 9999;

	public static final int FHOST_MODEL_NAME_LEN=256;
	public static final int FHOST_LANGMAIL_LEN=32;  /* Mail template language.(en, ru, tw...) */
	public static final int FHOST_NTP_PERIOD_LEN=9;
	public static final int FHOST_DATATIME_LEN=19;
	public static final int FHOST_TIMEZONE_LEN=128;
	public static final int FHOST_LANGDISP_LEN=32;  /* Display language.(en, ru, tw...) */
	public static final int FHOST_PASSWD_LEN_OLD=12;
	public static final int FHOST_PASSWORD_LEN=1536;
	public static final int SYNO_USERNAME_UTF8_MAX=492;
	public static final int SYNO_USERNAME_UTF32_MAX=64;
	public static final int FHOST_USERNAME_LEN=SYNO_USERNAME_UTF8_MAX;
	public static final int NASINFO_TIMEOUT=120;
	public static final int FHOST_FILER_STATUS_LEN=64;
	public static final int FHOST_MAILADDR_LEN=128;
	public static final int FHOST_NASNAME_LEN=32;
	public static final int FHOST_STATUS_LEN=64;
	public static final int FHOST_DOMAIN_LEN=256;  /* Domain And Server Name  */
	public static final int FHOST_SERIAL_LEN=11;
	public static final int FHOST_UNIQUE_LEN=64;
	public static final int FHOST_DEVICE_NAME_LEN=16;
	public static final int FHOST_DSM_VERSION_LEN=7;
	public static final int FHOST_DSM_MODEL_LEN=47;
	
	/**
	 * FindHost uses this as its receive buffer size, so any reply longer than this many bytes is
	 * cut before readData sees it.
	 */
	public static final int FHOST_STRUCTURE_SIZE=6936;
	public static final int FHOST_PKT_MAX_OUTPUT_LEN=8192;
	
	public static final int FHOST_PASSWD_UTF32_MAX = 127;
	public static final int FHOST_PASSWD_UTF8_MAX = 762;
	public static final int FHOST_PASSWD_MATRIX_MAX = 1536;
	public static final int SYNO_USER_PLAIN_PWD_UTF8_MAX = 768;
	
	public static final int FHOST_VERSION_MAJOR	= 0x01000000;  
	public static final int FHOST_VERSION = 0x01020000;
	
	
	public byte[] mDataByte;
	
	/**
	 * ulIP stays 0 unless a record with tag 0x12 or 0x22 sets it, and only values above 0 count as
	 * available.
	 */
	public boolean isIPAvailable(){
		return ulIP > 0;
	}
	/**
	 * Gives the same string FindHost uses as its map key: new String uses the platform charset,
	 * and trim removes the trailing zero bytes.
	 */
	public String getMacAddress(){
		return (new String(szMac)).trim();
	}
	/**
	 * Filled by tag 0x11 or 0x21, and trimmed the same way as the MAC.
	 */
	public String getDSName(){
		return (new String(szName)).trim();
	}
	/**
	 * Comes from tag 0x75 and is 0 when the reply had none.
	 */
	public long getAdminPort(){
		return ulAdminHttp;
	}
	public String getDSIP(){
		String strDSIP = "";
        for(int i=0;i<4;i++)
        {
            if(i>0)
                strDSIP += ".";
            
            strDSIP += (ulIP >> i*8)&0xFF;
        } 
        return strDSIP;
	}
	
	/**
	 * Text fields are fixed buffers; readByte cuts a longer value to the buffer length, so a value
	 * may fill the whole array with no zero byte after it.
	 */
	byte[] szName = new byte[FHOST_NASNAME_LEN+4]; // short non-technical NAS name
	byte[] szMac = new byte[FHOST_NASNAME_LEN+4];
	byte[] szPasswd = new byte[FHOST_PASSWORD_LEN+4];
	
	byte[] szUSBDevice1 = new byte[20];
	byte[] szUSBDevice2 = new byte[20];
	byte[] szUSBDeviceModel1 = new byte[FHOST_MODEL_NAME_LEN+4];
	byte[] szUSBDeviceModel2 = new byte[FHOST_MODEL_NAME_LEN+4];
	long ulUSBDeviceType1;
	long ulUSBDeviceType2;
	long ulPacketType;
	
	long uid;//uid
	byte[] szUnique = new byte[FHOST_UNIQUE_LEN+4];//unique key
	byte[] szSerial = new byte[FHOST_SERIAL_LEN+1];
	
	long ulModel;
	long ulBuild;
	long ulSupportRAID;
	long ulbmapSpareDisk;
	long ulAdminHttp;
	long ulAdminHttps;
	long ulCmsSlave;
	long ulIP;  // IP Address
	long ulNetMask;  // NetMask	
	long ulGateway;  // Gateway
	long ulDNS;
	long ulDNS2;
	long ulDNS3;
	long ulDhcp;  // Use DHCP or Not
	long ulWINS;  // WINS Address	
	long ulSupportWOL;
	long ulGuest;//guest account
	
	long ulProgress;
	
	long ulOutIfIndex;
	long ulFindHostVersion;
	/**
	 * The only field read with eight bytes, by tag 0xA5.
	 */
	long ullServiceBitmap; //ServiceBitmap	
	long ulConfigured;
	
	
	
	byte[] szApltPasswd = new byte[FHOST_PASSWORD_LEN+4];
	
	long ulEnableNTP;  
	byte[] szNTPPeriod = new byte[FHOST_NTP_PERIOD_LEN+3];
	byte[] szNTP1 = new byte[FHOST_DOMAIN_LEN+4];//NTP1
	byte[] szNTP2 = new byte[FHOST_DOMAIN_LEN+4];//NTP2
	byte[] szDateTime = new byte[FHOST_DATATIME_LEN+1];
	byte[] szTimeZone = new byte[FHOST_TIMEZONE_LEN+4];
	
	long ulSendTestMail;	
	byte[] szSMTP = new byte[FHOST_DOMAIN_LEN+4];
	
	byte[] szAdmMail1 = new byte[FHOST_MAILADDR_LEN+4];
	byte[] szAdmMail2 = new byte[FHOST_MAILADDR_LEN+4];
	byte[] szLangMail = new byte[FHOST_LANGMAIL_LEN+4];
	
	long ulCodePage;
	long ulNFSCodePage;
	long ulFTPCodePage;
	long ulEnableWriteCache;
	long ulLangSort;/* Language sort */
	byte[] szLangDisplay = new byte[FHOST_LANGDISP_LEN+4];/* display language */
	long ulRemoteIP;   //Remote IP
	long ulErrCode;
		
	long ulConnect;	// Ethernet connection status
	long iIPUnknownStatus;
	long iDisplayed;
	
	byte[] szDomain = new byte[FHOST_DOMAIN_LEN+4];      // domain name	
	byte[] szDomain2 = new byte[FHOST_DOMAIN_LEN+4];      // domain name
    byte[] szDomain3 = new byte[FHOST_DOMAIN_LEN+4];      // domain name
    byte[] szDomain4 = new byte[FHOST_DOMAIN_LEN+4];      // domain name    
	byte[] szUserName = new byte[SYNO_USERNAME_UTF8_MAX+4];
    byte[] szFirstNicMac = new byte[FHOST_MODEL_NAME_LEN+4];
    byte[] szFilerStatus = new byte[FHOST_STATUS_LEN+4];
    byte[] szDsmVersion = new byte[FHOST_DSM_VERSION_LEN+1];
    byte[] szDsmModel = new byte[FHOST_DSM_MODEL_LEN+1];  
	long ulFilerStatusID;
	long ulFiaPacket;
	
    long ulExpireTime;
    

        
    /**
     * data is the receive buffer and nLength the received count; bytes past nLength are ignored
     * even when the buffer holds more.
     */
    public void readData(byte[] data, int nLength){
		int nPosition = 0;
		
		// The two header values are read whether or not the reply is that long, and
		// readUnsignedInt gives 0 for bytes past the array.
		iIPUnknownStatus = readUnsignedInt(data, nPosition);
		nPosition += 4;
		iDisplayed = readUnsignedInt(data, nPosition);
		nPosition += 4;
		
        /*
         *  NASInfo is a Type-Length-Value (TLV) structure
         */
		nLength = Math.min(nLength, data.length);
		// Needs both the tag and the length byte before reading a record; clamping nLength to
		// data.length above keeps a count that is too large from reading past the array.
		while(nPosition + 1 < nLength){
			
			// Tag and length are unsigned, so a length byte of 0xFF means 255 bytes, not -1.
			int indexTable = getUnsignedByte(data[nPosition]);
			nPosition += 1; //the length of index table is one byte
			int nValueLength = getUnsignedByte(data[nPosition]);
			nPosition += 1;
			// A record whose value would run past nLength ends parsing, and the fields already
			// read are kept.
			if(nPosition + nValueLength > nLength)
				break;
			
			// Integer cases read four bytes at the value start whatever nValueLength says; text
			// cases copy at most nValueLength bytes.
			switch (indexTable) {
			case 0x00://not used
				break;
				
			case 0x01://packet type
				ulPacketType = readUnsignedInt(data, nPosition);
				break;
			
			// Tags 0x10 to 0x1B and 0x20 to 0x2B fill the same fields, so whichever record comes
			// later in the reply wins.
			case 0x10: // Install - Dhcp				
				ulDhcp =  readUnsignedInt(data, nPosition);
				break;						
			case 0x11: // Install - HostName
				readByte(data, nPosition, szName, nValueLength);
				break;								
			case 0x12: // Install - Ip
				// Example: the record 12 04 C0 A8 01 01 has tag 0x12 and length 4, so ulIP becomes
				// 0x0101A8C0, and nPosition moves on by 6 bytes in total.
				ulIP = readUnsignedInt(data, nPosition);
				break;						
			case 0x13: // Install - Netmask
				ulNetMask = readUnsignedInt(data, nPosition);
				break;								
			case 0x14: // Install - Gateway
				ulGateway = readUnsignedInt(data, nPosition);
				break;						
			case 0x15: // Install - First DNS
				ulDNS = readUnsignedInt(data, nPosition);
				break;						
			case 0x16: // Install - Second DNS
				ulDNS2 = readUnsignedInt(data, nPosition);
				break;					
			case 0x17:   // domain name for display
				readByte(data, nPosition, szDomain, nValueLength);					
				break;
				
			case 0x18: // Ethernet connection status
				ulConnect = readUnsignedInt(data, nPosition);
				break;	
			case 0x19: // Install -Mac Address
				readByte(data, nPosition, szMac, nValueLength);
				break;					
			case 0x1A: // password
				readByte(data, nPosition, szPasswd, nValueLength);
				break;						
			case 0x1B: // Install - WINS
				ulWINS = readUnsignedInt(data, nPosition);
				break;
			case 0x1E:
				ulRemoteIP = readUnsignedInt(data, nPosition);
				break;	
			case 0X1F:
				ulErrCode = readUnsignedInt(data, nPosition);
				break;		
			case 0x20:
				ulDhcp =  readUnsignedInt(data, nPosition);
				break;						
			case 0x21:
				readByte(data, nPosition, szName, nValueLength);					
				break;								
			case 0x22:
				ulIP = readUnsignedInt(data, nPosition);
				break;						
			case 0x23:
				ulNetMask = readUnsignedInt(data, nPosition);
				break;								
			case 0x24:
				ulGateway = readUnsignedInt(data, nPosition);
				break;						
			case 0x25:
				ulDNS = readUnsignedInt(data, nPosition);
				break;						
			case 0x26:
				ulDNS2 = readUnsignedInt(data, nPosition);
				break;					
			case 0x27:
				readByte(data, nPosition, szDomain, nValueLength);					
				break;
			
				
			case 0x29:
				readByte(data, nPosition, szMac, nValueLength);					
				break;					
			case 0x2A:						
				readByte(data, nPosition, szPasswd, nValueLength);
				break;						
			case 0x2B:
				ulWINS = readUnsignedInt(data, nPosition);
				break;
			case 0x2C:
				readByte(data, nPosition, szApltPasswd, nValueLength);
				break;
			case 0x2D:
				readByte(data, nPosition, szDomain2, nValueLength);
				break;
			case 0x2E:
				readByte(data, nPosition, szDomain3, nValueLength);
				break;
			case 0x2F:
				readByte(data, nPosition, szDomain4, nValueLength);
				break;
			case 0x30:
				ulDNS3 = readUnsignedInt(data, nPosition);
				break;
			case 0x31:
				readByte(data, nPosition, szDateTime, nValueLength);
				break;
			case 0x32:
				readByte(data, nPosition, szTimeZone, nValueLength);
				break;
			case 0x33:
				ulEnableNTP = readUnsignedInt(data, nPosition);
				break;
			case 0x34:
				readByte(data, nPosition, szNTPPeriod, nValueLength);
				break;
			case 0x35:
				readByte(data, nPosition, szNTP1, nValueLength);
				break;
			case 0x36:
				readByte(data, nPosition, szNTP2, nValueLength);
				break;
			case 0x37:
				readByte(data, nPosition, szLangDisplay, nValueLength);
				break;
			case 0x38:
				ulLangSort = readUnsignedInt(data, nPosition);
				break;
			case 0x39:
				readByte(data, nPosition, szLangMail, nValueLength);
				break;
			case 0x40:
				ulCodePage = readUnsignedInt(data, nPosition);
				break;
			case 0x41:
				ulNFSCodePage = readUnsignedInt(data, nPosition);			
				break;
			case 0x42:
				ulFTPCodePage = readUnsignedInt(data, nPosition);				
				break;		
			case 0x43:
				readByte(data, nPosition, szSMTP, nValueLength);
				break;	
			case 0x44:				
				readByte(data, nPosition, szAdmMail1, nValueLength);
				break;
			case 0x45:				
				readByte(data, nPosition, szAdmMail2, nValueLength);
				break;	
			case 0x46:
				ulSendTestMail = readUnsignedInt(data, nPosition);
				break;								
			case 0x47:		
				ulEnableWriteCache = readUnsignedInt(data, nPosition);
				break;
			case 0x48://ulModel
				ulModel = readUnsignedInt(data, nPosition);				
				break;
			case 0x49://ulBuild
				ulBuild = readUnsignedInt(data, nPosition);				
				break;
			case 0x4A://szUserName
				readByte(data, nPosition, szUserName, nValueLength);
				
				break;
			// Recognised tags with no field here; their values are skipped by length, like unknown
			// tags.
			case 0x4B://boolean
			case 0x4C://string	
				break;
		
			case 0x50://device 1
				readByte(data, nPosition, szUSBDevice1, nValueLength);
				
				break;
			case 0x51://device 2
				readByte(data, nPosition, szUSBDevice2, nValueLength);
				
				break;
			case 0x52:
				readByte(data, nPosition, szUSBDeviceModel1, nValueLength);
				
				break;
			case 0x53:
				readByte(data, nPosition, szUSBDeviceModel2, nValueLength);
				
				break;
			case 0x54://device 1
				ulUSBDeviceType1 = readUnsignedInt(data, nPosition);				
				break;
			case 0x55://device 2
				ulUSBDeviceType2 = readUnsignedInt(data, nPosition);				
				break;	
			case 0x60: //uid
				uid = readUnsignedInt(data, nPosition);												
				break;										
			case 0x70:	
				readByte(data, nPosition, szUnique, nValueLength);			
				break;
			case 0x71:	
				ulSupportRAID =  readUnsignedInt(data, nPosition);
				break;				
			case 0x72:	
				break;					
			case 0x73:	
				readByte(data, nPosition, szSerial, nValueLength);
				break;				
			case 0x74:
				ulbmapSpareDisk = readUnsignedInt(data, nPosition);
				break;			
			case 0x75:
				ulAdminHttp = readUnsignedInt(data, nPosition);
				break;
			case 0x76:
				ulAdminHttps = readUnsignedInt(data, nPosition);
				break;
			case 0x77:
				readByte(data, nPosition, szDsmVersion, nValueLength);
				break;				
			case 0x78:
				readByte(data, nPosition, szDsmModel, nValueLength);		
				break;
			case 0x79:
				ulProgress = readUnsignedInt(data, nPosition);
				break;	
			case 0x7A:
				ulGuest = readUnsignedInt(data, nPosition);								
				break;
			case 0x7B:
				ulSupportWOL = readUnsignedInt(data, nPosition);								
				break;	
			case 0x80:
				ulCmsSlave = readUnsignedInt(data, nPosition);
				break;
			case 0xA0:
				ulFilerStatusID = readUnsignedInt(data, nPosition);
				break;
			case 0xA1:
				readByte(data, nPosition, szFilerStatus, nValueLength);
				break;
			case 0xA2:
				readByte(data, nPosition, szFirstNicMac, nValueLength);
				break;
			case 0xA3:
				ulOutIfIndex = readUnsignedInt(data, nPosition);
				break;
			case 0xa4://find host version
				ulFindHostVersion = readUnsignedInt(data, nPosition);
				break;
			// Eight bytes are read here, unlike the other integer tags.
			case 0xa5://bitmap			
				ullServiceBitmap  = readUnsignedLong(data, nPosition);
				break;
			case 0xa6://expire
				ulExpireTime = readUnsignedInt(data, nPosition);
				break;	
			case 0xa7://configured
				ulConfigured = readUnsignedInt(data, nPosition);
				break;							
			// Unknown tags fall through to the advance below, so an unfamiliar record type does
			// not stop parsing.
			default:								
				break; 
			} // end of switch	
			// Advances by the declared length, not by how much a case read, which keeps the walk
			// aligned on record boundaries.
			nPosition += nValueLength;			
		}					
	}
	
	/**
	 * Reads four bytes little-endian, working from the highest byte down: bytes 01 02 03 04 give
	 * ((4*256+3)*256+2)*256+1 = 0x04030201. It returns 0 when the four bytes do not fit in data,
	 * and the bound is the array length, not the reply length.
	 */
	private long readUnsignedInt(byte[] data, int nPos){
		long nRet = 0;
		if(nPos < 0 || nPos + 4 > data.length)
			return nRet;
		for (int i = 3; i > 0; i--) {
			nRet += getUnsignedByte(data[nPos + i]);
			nRet *= 256;
		}
		nRet += getUnsignedByte(data[nPos]);
		return nRet;
	}
	
	/**
	 * Same scheme over eight bytes; the result is a signed long, so a last byte of 0x80 or more
	 * gives a negative value.
	 */
	private long readUnsignedLong(byte[] data, int nPos){
		long lRet = 0;
		if(nPos < 0 || nPos + 8 > data.length)
			return lRet;
		for (int i = 7; i > 0; i--) {
			lRet += getUnsignedByte(data[nPos + i]);
			lRet *= 256;
		}
		lRet += getUnsignedByte(data[nPos]);
		return lRet;
	}
	
	/**
	 * Maps a signed byte to 0..255; for example, (byte)0xF0, which is -16, becomes 240.
	 */
	private int getUnsignedByte(byte n){
		return (n < 0 ? n + 256 : n);
	}
	

	
	/**
	 * Zero-fills dst and copies into its start, taking at most nLen bytes and no more than dst or
	 * the rest of src can hold. An out-of-range offset or a non-positive count copies nothing.
	 */
	private void readByte(byte[] src, int nSrcOffsite, byte[] dst, int nLen){
		if(nSrcOffsite < 0 || nSrcOffsite >= src.length)
			return;
		int nCopy = Math.min(nLen, Math.min(dst.length, src.length - nSrcOffsite));
		// Returning here before the fill means a zero-length record leaves the field's earlier
		// value in place.
		if(nCopy <= 0)
			return;
		// Clearing first means a shorter later value leaves no bytes of an earlier, longer one.
		java.util.Arrays.fill(dst, (byte) 0);
		System.arraycopy(src, nSrcOffsite, dst, 0, nCopy);
	}
	

}
