/*
 * Static helpers that talk to the recording server over HTTP, each building a fresh Apache
 * HttpClient, posting a UTF-8 form with an "action" field to a CGI URL from Common, and turning
 * the reply into an app value. The host is filled into the URL's [__IP__] placeholder: doLogin
 * takes it as a parameter, and every other call reads Common.m_strDSIP. doLogin must succeed
 * first, because it keeps the client's cookie store in a shared static field, and later calls
 * attach that store to their own clients so the server sees the same session. Failures are caught
 * and printed, and the method then returns a default value: an error code, false, an empty string,
 * null or an empty map.
 */
package com.zalvono.dscam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvono.dscam.Common.CamConnSts;
import com.zalvono.dscam.Common.ConnectionInfo;

import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager
{
	// --- private constants. --------------------------------------------------------------------
	private static final int CONN_TIMEOUT = 60000;	// do timeout every minute
	/**
	 * Both values are in milliseconds, as HttpConnectionParams expects. Each request method
	 * applies them to its own new client, so one call's timeout never carries over to another.
	 */
	private static final int SOCKET_TIMEOUT = 60000;	// do timeout every minute
	
	// --- private variables. --------------------------------------------------------------------
	private static CookieStore m_CookieStore = null;
	
	// --- public methods. -----------------------------------------------------------------------
	public static CookieStore getCookieStore()
	{
		// Null until doLogin gets an HTTP 200 reply whose JSON parses; after that it is the same
		// store the session calls attach to their clients.
		return m_CookieStore;
	}
	
	/**
	 * Posts action=login with the credentials and maps the reply onto a ConnectionInfo. A non-200
	 * status gives FAILED_CONNECTION. A "success" result gives SUCCESS only when the reported
	 * firmware version reaches Common's minimum, and ERROR_FIRMWARE otherwise. The failure reasons
	 * error_cantlogin and error_service_disabled give ERROR_ACCOUNT and NORUNNING_SURVSTATION.
	 */
	public static ConnectionInfo doLogin(String strIP, String strName, String strPass)
	{
		// Kept as the answer when the server reports a failure with a reason other than the two
		// matched below.
		ConnectionInfo result = ConnectionInfo.ERROR_ACCOUNT;
		
		try
		{
			HttpParams httpParam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParam, CONN_TIMEOUT);	// do timeout every minute
			HttpConnectionParams.setSoTimeout(httpParam, SOCKET_TIMEOUT);		// do timeout every minute
			
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParam);
			
			// message content.
			List<NameValuePair> entities = new ArrayList<NameValuePair>();
			entities.add(new BasicNameValuePair("action", "login"));
			entities.add(new BasicNameValuePair("username", strName));
			entities.add(new BasicNameValuePair("passwd", strPass));
			
			String strCGI = Common.LOGIN_CGI;
			strCGI = strCGI.replace("[__IP__]", strIP);
			HttpPost httpPost = new HttpPost(strCGI);
			// The UTF-8 form encoding percent-encodes non-ASCII user names and passwords as UTF-8
			// bytes.
			httpPost.setEntity(new UrlEncodedFormEntity(entities, "UTF-8"));
			
			httpPost.addHeader(Common.CLIENT_AGENT, Common.CLIENT_NAME);
			HttpResponse httpResp = httpClient.execute(httpPost);
			
			int iStatusCode = httpResp.getStatusLine().getStatusCode();
			if(HttpStatus.SC_OK != iStatusCode)
			{	result = ConnectionInfo.FAILED_CONNECTION;	}
			else
			{
				HttpEntity entity = httpResp.getEntity();
				String strRet = EntityUtils.toString(entity);
				// The whole body is lower-cased before parsing, so keys are matched in lower case.
				// A reply lacking "result" or "reason" makes getString throw, including on
				// success, and that ends as ERROR_NETWORK.
				strRet = strRet.trim().toLowerCase();
				
				JSONObject jObject = new JSONObject(strRet);
				String strResult = jObject.getString("result");
				String strReason = jObject.getString("reason");
				
				if(strResult.equalsIgnoreCase("success"))
				{
					if(jObject.has("major"))
					{
						int major = jObject.getInt("major");
						int minor = jObject.getInt("minor");
						int build = jObject.getInt("build");
						
						// Compares the version as major, then minor, then build. For example, with
						// a minimum of 4.0.100, a reply of 5.0.0 passes on major and 4.1.0 passes
						// on minor, while 4.0.99 fails. Equality is accepted only at the build
						// level.
						if(Common.MINIMUM_MAJOR < major
								|| ((Common.MINIMUM_MAJOR == major) && (Common.MINIMUM_MINOR < minor))
								|| ((Common.MINIMUM_MAJOR == major) && (Common.MINIMUM_MINOR == minor) && (Common.MINIMUM_BUILD <= build)))
						{
							result = ConnectionInfo.SUCCESS;
						}
						else
						{
							result = ConnectionInfo.ERROR_FIRMWARE;
						}
					}
					else
					{
						// A success reply without a "major" key is treated the same as firmware
						// that is too old.
						result = ConnectionInfo.ERROR_FIRMWARE;
					}
				}
				else if(strReason.equalsIgnoreCase("error_cantlogin"))
				{
					result = ConnectionInfo.ERROR_ACCOUNT;
				}
				else if(strReason.equalsIgnoreCase("error_service_disabled"))
				{
					result = ConnectionInfo.NORUNNING_SURVSTATION;
				}
				
				// Saved for every 200 reply that parsed, including rejected logins. A non-200
				// status or a thrown exception leaves the previous store in place.
				m_CookieStore = httpClient.getCookieStore();
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			result = ConnectionInfo.ERROR_NETWORK;
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
			result = ConnectionInfo.ERROR_NETWORK;
		}
		catch(SocketException e)
		{
			// java.net.ConnectException is a SocketException, so refused connections land here as
			// DS_IS_UNAVAILABLE. This catch must stay before the general Exception one.
			e.printStackTrace();
			result = ConnectionInfo.DS_IS_UNAVAILABLE;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = ConnectionInfo.ERROR_NETWORK;
		}
		
		return result;
	}
	
	/**
	 * Posts action=logout under the stored session. It returns true only for an HTTP 200 status,
	 * and false for any other status or exception.
	 */
	public static boolean doLogout()
	{
		boolean bOK = false;
		
		try
		{
			HttpParams httpParam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParam, CONN_TIMEOUT);	// do timeout every minute
			HttpConnectionParams.setSoTimeout(httpParam, SOCKET_TIMEOUT);		// do timeout every minute
			
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParam);
			
			// message content.
			List<NameValuePair> entities = new ArrayList<NameValuePair>();
			entities.add(new BasicNameValuePair("action", "logout"));
			
			String strCGI = Common.LOGIN_CGI;
			strCGI = strCGI.replace("[__IP__]", Common.m_strDSIP);
			HttpPost httpPost = new HttpPost(strCGI);
			httpPost.setEntity(new UrlEncodedFormEntity(entities, "UTF-8"));
			
			httpPost.addHeader(Common.CLIENT_AGENT, Common.CLIENT_NAME);
			
			// Attaches the session cookies from doLogin, without which the server cannot tell
			// which session to end.
			httpClient.setCookieStore(m_CookieStore);

			HttpResponse httpResp = httpClient.execute(httpPost);
			
			int iStatusCode = httpResp.getStatusLine().getStatusCode();
			if(HttpStatus.SC_OK == iStatusCode)
			{
				bOK = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return bOK;
	}
	
	/**
	 * Posts action=cameraEnum with the account name under the login session and returns the raw
	 * reply body for the caller to parse. It returns an empty string on a non-200 status or any
	 * exception.
	 */
	public static String doEnumCamera()
	{
		String strRet = "";
		
		try
		{
			HttpParams httpParam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParam, CONN_TIMEOUT);	// do timeout every minute	
			HttpConnectionParams.setSoTimeout(httpParam, SOCKET_TIMEOUT);		// do timeout every minute
			
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParam);
			
			// message content.
			List <NameValuePair> entities = new ArrayList <NameValuePair>();
			entities.add(new BasicNameValuePair("action", "cameraEnum"));
			entities.add(new BasicNameValuePair("userName", Common.m_strAccount));
			
			String strCGI = Common.ENUM_CGI;
			strCGI = strCGI.replace("[__IP__]", Common.m_strDSIP);
			HttpPost httpPost = new HttpPost(strCGI);
			httpPost.setEntity(new UrlEncodedFormEntity(entities, "UTF-8"));
			
			httpPost.addHeader(Common.CLIENT_AGENT, Common.CLIENT_NAME);
			
			// Set session for getting data from the server.
			httpClient.setCookieStore(m_CookieStore);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
		
			int iStatusCode = httpResp.getStatusLine().getStatusCode();
			if(HttpStatus.SC_OK == iStatusCode)
			{	
				HttpEntity entity = httpResp.getEntity();
				strRet = EntityUtils.toString(entity);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
		
		// Only '\n' is removed, so a body with CRLF line ends keeps its '\r' characters.
		return strRet.replace("\n", "");
	}
	
	/**
	 * Same request flow as doEnumCamera, asking for the events of one camera from startTime in one
	 * direction.
	 */
	public static String doEnumEvent(int camId, long startTime, boolean bAfter)
	{
		String strRet = "";
		
		try
		{
			HttpParams httpParam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParam, CONN_TIMEOUT);	// do timeout every minute
			HttpConnectionParams.setSoTimeout(httpParam, SOCKET_TIMEOUT);		// do timeout every minute
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParam);
			
			// message content.
			List <NameValuePair> entities = new ArrayList <NameValuePair>();
			entities.add(new BasicNameValuePair("action", "eventEnum"));
			entities.add(new BasicNameValuePair("camId", Integer.toString(camId)));
			entities.add(new BasicNameValuePair("startTime", Long.toString(startTime)));
			// Direction is sent as 1 when bAfter is true and -1 otherwise. For example, camId 3,
			// startTime 1000 and bAfter false post camId=3, startTime=1000, direction=-1.
			if(true == bAfter)
			{	entities.add(new BasicNameValuePair("direction", Integer.toString(1)));	}
			else
			{	entities.add(new BasicNameValuePair("direction", Integer.toString(-1)));	}
			
			String strCGI = Common.ENUM_CGI;
			strCGI = strCGI.replace("[__IP__]", Common.m_strDSIP);
			HttpPost httpPost = new HttpPost(strCGI);
			httpPost.setEntity(new UrlEncodedFormEntity(entities, "UTF-8"));
			
			httpPost.addHeader(Common.CLIENT_AGENT, Common.CLIENT_NAME);
			
			// Set session for getting data from the server.
			httpClient.setCookieStore(m_CookieStore);
			
			HttpResponse httpResp = httpClient.execute(httpPost);
		
			int iStatusCode = httpResp.getStatusLine().getStatusCode();
			if(HttpStatus.SC_OK == iStatusCode)
			{
				HttpEntity entity = httpResp.getEntity();
				strRet = EntityUtils.toString(entity);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
		
		return strRet.replace("\n", "");
	}
	
	/**
	 * Posts action=performSnapshot and decodes the reply body as an image. It returns null on a
	 * non-200 status, on a body BitmapFactory cannot decode, or on any exception.
	 */
	public static Bitmap doSnapshot(int camId)
	{
		Bitmap bitmap = null;
		
		try
		{
			HttpParams httpParam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParam, CONN_TIMEOUT);	// do timeout every minute			
			HttpConnectionParams.setSoTimeout(httpParam, SOCKET_TIMEOUT);	// do timeout every minute
		
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParam);
		
			// message content.
			List <NameValuePair> entities = new ArrayList <NameValuePair>();
			entities.add(new BasicNameValuePair("action", "performSnapshot"));
			entities.add(new BasicNameValuePair("camId", Integer.toString(camId)));
			
			String strCGI = Common.CAM_ACT_CGI;
			strCGI = strCGI.replace("[__IP__]", Common.m_strDSIP);
			HttpPost httpPost = new HttpPost(strCGI);
			httpPost.setEntity(new UrlEncodedFormEntity(entities, "UTF-8"));
			
			httpPost.addHeader(Common.CLIENT_AGENT, Common.CLIENT_NAME);
			
			// Set session for getting data from the server.
			httpClient.setCookieStore(m_CookieStore);
		
			// The finally shuts the client's connection manager down whether the request succeeds
			// or throws, releasing its sockets.
			try
			{
				HttpResponse httpResp = httpClient.execute(httpPost);
				int iStatusCode = httpResp.getStatusLine().getStatusCode();
				if(HttpStatus.SC_OK == iStatusCode)
				{
					HttpEntity entity = httpResp.getEntity();
					InputStream is = entity.getContent();
					// The stream is closed even if decoding throws.
					try
					{	bitmap = BitmapFactory.decodeStream(is);	}
					finally
					{	is.close();	}
				}
			}
			finally
			{	httpClient.getConnectionManager().shutdown();	}
		}
		catch(Exception e)
		{	e.printStackTrace();	}
		
		return bitmap;
	}
	
	/**
	 * Fire-and-forget camera move: strPTZ is sent unchanged as the direction field, and the status
	 * and body are ignored.
	 */
	public static void doCameraPTZ(int camId, String strPTZ)
	{
		try
		{
			HttpParams httpParam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParam, CONN_TIMEOUT);	// do timeout every minute
			HttpConnectionParams.setSoTimeout(httpParam, SOCKET_TIMEOUT);		// do timeout every minute
			
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParam);
			
			// message content.
			List<NameValuePair> entities = new ArrayList<NameValuePair>();
			entities.add(new BasicNameValuePair("action", "performPTZ"));
			entities.add(new BasicNameValuePair("camId", Integer.toString(camId)));
			entities.add(new BasicNameValuePair("direction", strPTZ));
			
			String strCGI = Common.CAM_ACT_CGI;
			strCGI = strCGI.replace("[__IP__]", Common.m_strDSIP);
			HttpPost httpPost = new HttpPost(strCGI);
			httpPost.setEntity(new UrlEncodedFormEntity(entities, "UTF-8"));
			
			httpPost.addHeader(Common.CLIENT_AGENT, Common.CLIENT_NAME);
			
			// Set session for getting data from the server.
			httpClient.setCookieStore(m_CookieStore);
			
			// The entity is consumed so the response is fully read before the connection manager
			// is shut down. Errors are only printed.
			try
			{	EntityUtils.consume(httpClient.execute(httpPost).getEntity());	}
			finally
			{	httpClient.getConnectionManager().shutdown();	}
		}
		catch(Exception e)
		{	e.printStackTrace();	}	
	}
	
	/**
	 * Asks the server for the connection state of the given camera ids. It returns an id-to-status
	 * map, which is empty on a non-200 status, a false success flag or any exception.
	 */
	public static HashMap<Integer, Common.CamConnSts> doGetCamStatus(List<Object> listID)
	{
		HashMap<Integer, Common.CamConnSts> camStatMap = new HashMap<Integer, Common.CamConnSts>();
		String strCamList = "";
		
		// init.
		for(int i=0;  i < listID.size(); i++)
		{
			// Joins the ids with commas using string concatenation, so [3, 7, 12] becomes "3,7,12"
			// and an empty list sends an empty string.
			if(0 < i)
			{	strCamList += ",";		}
			strCamList += listID.get(i);
		}
		
		// get cam status.
		try
		{
			HttpParams httpParam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParam, CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParam, SOCKET_TIMEOUT);
		
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParam);
		
			List<NameValuePair> entities = new ArrayList<NameValuePair>();
			entities.add(new BasicNameValuePair("action", "multiCamStatus"));
			entities.add(new BasicNameValuePair("cameralists", strCamList));
			
			String strCGI = Common.CAM_ACT_CGI;
			strCGI = strCGI.replace("[__IP__]", Common.m_strDSIP);
			HttpPost httpPost = new HttpPost(strCGI);
			httpPost.setEntity(new UrlEncodedFormEntity(entities, "UTF-8"));
		
			httpPost.addHeader(Common.CLIENT_AGENT, Common.CLIENT_NAME);

			// Set session for getting data from the server.
			httpClient.setCookieStore(m_CookieStore);
		
			HttpResponse httpResp = httpClient.execute(httpPost);
			int iStatusCode = httpResp.getStatusLine().getStatusCode();
			if(HttpStatus.SC_OK == iStatusCode)
			{
				HttpEntity entity = httpResp.getEntity();
				String strRet = EntityUtils.toString(entity);
				JSONObject jsonRoot = new JSONObject(strRet);
				// The reply is expected to hold data.cam_status as an array of [id, status] pairs.
				// A missing key throws and leaves the map empty.
				if(jsonRoot.getBoolean("success"))
				{
					JSONObject jsonData = jsonRoot.getJSONObject("data");
					JSONArray jsonArr = jsonData.getJSONArray("cam_status");
					
					for(int i=0; i < jsonArr.length(); i++)
					{
						JSONArray jsonPair = jsonArr.getJSONArray(i);
						// A repeated id overwrites the earlier entry, so the last pair for an id
						// wins.
						camStatMap.put(jsonPair.getInt(0), CamConnSts.fromValue(jsonPair.getInt(1)));
					}
				}
				
			}
		}
		catch(Exception e)
		{	e.printStackTrace();	}
		
		return camStatMap;
	}
}
