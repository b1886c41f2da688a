package com.zalvono;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

public class FindHost extends ThreadWork {	
	/**
	 * Minimum gap in milliseconds between two broadcasts.
	 */
	public final static int CLIENT_TIMEOUT = 800;
	private static byte[] FHOST_CLIENT_INFO= { 
		(byte)0x12, (byte)0x34, (byte)0x56, (byte)0x78, 
		(byte)0x53, (byte)0x59, (byte)0x4E, (byte)0x4F, 
		(byte)0x01, (byte)0x04, 
		(byte)0x01, (byte)0x00, 
		(byte)0x00, (byte)0x00, 
		(byte)0xA4, (byte)0x04, 
		(byte)0x00, (byte)0x00,  
		(byte)0x02, (byte)0x01,
	};//fixed discovery request packet
	/**
	 * Total run time of OnWorking in milliseconds, counted from its start.
	 */
	public final static int SERVER_TIMEOUT = 4800;
	private final static int BROADCAST_COUNT = 4;//the number equals to times of broadcast
	DatagramSocket socketServer;
	/**
	 * Volatile so another thread polling isWorking() sees the change made by the broadcast loop.
	 */
	private volatile boolean isWorking = false;
	/**
	 * Written by the listener thread inside synchronized(mapDSInfo), so a reader iterating it from
	 * another thread needs the same lock.
	 */
	private Map<String, NASInfo> mapDSInfo = new HashMap<String, NASInfo>();
    
	@Override
	public void PreWork(){
		ThreadWork rThread = new ThreadWork(){
			@Override
			public void OnWorking() {
				try {  
		            // Listens on the same port the requests are broadcast to. Replies that
		            // arrive before this bind are not received.
		            socketServer = new DatagramSocket(FHOST_PORT_RECV);  
		            
		            while (true) {
		            	// A longer datagram is cut to this length.
		            	byte[] data = new byte[NASInfo.FHOST_STRUCTURE_SIZE];		            		 
		            	DatagramPacket datagramPacket = new DatagramPacket(data, data.length);  
		            	try  
		            	{
		            		// A new object per datagram, so an entry already in the map is not
		            		// changed by a later parse.
		            		NASInfo nas = new NASInfo();
		            		
		            		socketServer.receive(datagramPacket);
	            			nas.readData(datagramPacket.getData(), datagramPacket.getLength());
	            			// Trim drops the zero padding of szMac, so replies without a MAC
	            			// record all share one key.
	            			String strMac = new String(nas.szMac).trim();//found device, record device info
	                		synchronized(mapDSInfo){
	                			// Only the first reply from each MAC is kept, and later replies
	                			// from the same device are ignored.
	                			if( !mapDSInfo.containsKey(strMac))
	                				mapDSInfo.put(strMac, nas);
	    					}
		              }
		              catch(IOException ioe) { //stop when receive fails, e.g. the socket was closed
		            	  break;
		              }
		          }	    
		      } catch (SocketException e) {  
		        // Reached when the port cannot be bound, for example when it is already in use;
		        // the listener then ends without collecting anything.
		        e.printStackTrace();
		      } catch (SecurityException e){
		    	e.printStackTrace();
		      } catch(Exception e){
		    	e.printStackTrace();
		      }
			}
			
		};
		
		rThread.StartWork();
	}
	
	@Override
	public void PostWork(){
		if( null != socketServer && socketServer.isBound() ){
			socketServer.close();
		}
	}
	
    @Override
    public void OnWorking() {
    	long nStartTime = System.currentTimeMillis();
    	long nBroadTime = 0;   
    	int nCount = BROADCAST_COUNT;
    	isWorking = true; //waiting for NAS until timeout
        while(true) {
        	if(0<nCount){
        		long nCurTime = System.currentTimeMillis();
        		// nBroadTime starts at 0, so the first pass broadcasts at once; with 300 ms
        		// sleeps, later broadcasts fall near 900, 1800 and 2700 ms.
        		if( FindHost.CLIENT_TIMEOUT < nCurTime-nBroadTime){
        			doBroadCast();
        			nCount--;
        			nBroadTime = nCurTime;
        		}
        	}
        	
        	if(FindHost.SERVER_TIMEOUT < (System.currentTimeMillis()-nStartTime))
        		break;
        	
        	try {  
        		Thread.sleep(300);  
        	}
        	catch (InterruptedException e) {
        		// An interrupt ends the wait early, and isWorking is still reset below.
        		break;
            }
        }
        isWorking = false;   
    }
    
    public boolean isWorking(){
    	return isWorking;
    }
    
    public Map<String, NASInfo> getDSInfoList(){
    	return mapDSInfo;
    }
    
    /**
     * Each broadcast uses a new socket on an ephemeral port; errors are only printed, and a failed
     * send still counts toward the four.
     */
    private void doBroadCast(){
        DatagramSocket client = null;
		try {
			client = new DatagramSocket();  
			client.setBroadcast(true);  

			byte[] sendData = getClientInfo();  
			// broadcast it  
			DatagramPacket sendPacket;  
		    sendPacket = new DatagramPacket(sendData, sendData.length, getBroadcastAddress(), FindHost.FHOST_PORT_RECV);  
		    client.send(sendPacket);
			client.close();  
			
        } catch (SocketException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {			
			e1.printStackTrace();
		} finally {
			if (null != client)
				client.close();
		}  		
    }
	
	private final static int FHOST_PORT_RECV = 9999;
	
	/**
	 * Returns the shared array itself, so a change made by a caller alters every later request.
	 */
	public static byte[] getClientInfo(){
		return FHOST_CLIENT_INFO;
	}
	
	// limited broadcast address 255.255.255.255
	InetAddress getBroadcastAddress() throws IOException {  
		byte[] quads = new byte[4];  
	    for (int k = 0; k < 4; k++)  
	    	quads[k] = (byte) 0xff;  
	    return InetAddress.getByAddress(quads);   
	}
}
