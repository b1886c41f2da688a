/*
 * Holds one list row's data: a display type, an integer ID, a title and two secondary strings, all
 * of which the setters can change except the ID. The nested ItemType enum pairs each row type with
 * a fixed int. The shorter constructors chain to the five-argument one, so every field is always
 * assigned.
 */
package com.zalvono.dscam;

public class Item {
	enum ItemType {
		NOTSURED_MODE(0),
		LIVEVIEW_MODE(1),
		EVENT_MODE(2),
		EVENTLIST_MODE(3),
		SNAPSHOT_MODE(4),
		PROFILELIST_MODE(5),
		ONE_LINE_MODE(6);

		private final int value;
		private ItemType(int value){
			this.value = value;
		}   
		public int getValue(){
			return this.value;
		}
		/**
		 * Linear search over the constants, for example 4 gives SNAPSHOT_MODE, while an int with
		 * no matching constant such as 7 gives null.
		 */
		public static ItemType fromValue(int value) {
			for(ItemType type: ItemType.values()) {
			    if(type.getValue() == value){
			    	return type;
			    }
			}
			return null;
		}
	}

	/**
	 * Attribute key names, each with the value type noted beside it.
	 */
	public final static String ATT_TYPE	= "type";	// int
	public final static String ATT_ID	= "id";		// int
	public final static String ATT_TITLE = "tile";	// String
	public final static String ATT_SLAVE = "slave";	// String
	public final static String ATT_SLAVE2 = "slave2";	// String

	private String m_strTitle;
	private String m_strSlave;
	private String m_strSlave2;
	private ItemType m_Type;
	private int m_ID;
	
	public Item( ItemType type, int id, String title ){
		this( type, id, title, "", "");
	}
	
	public Item( ItemType type, int id, String title, String slave ){
		this( type, id, title, slave, "");
	}
	
	public Item( ItemType type, int id, String title, String slave, String slave2 ){
		this.m_Type = type;
		this.m_ID	= id;
		this.m_strTitle = title;
		this.m_strSlave = slave;
		this.m_strSlave2 = slave2;
	}
	
	public ItemType getType(){
		return m_Type;
	}
	
	public int getID(){
		return m_ID;
	}
	
	public String getTitle(){
		return m_strTitle;
	}
	
	public String getSlave(){
		return m_strSlave;
	}
	
	public String getSlave2(){
		return m_strSlave2;
	}
	
	/**
	 * Returns 0 in this class; ItemListAdapter passes the result to setImageResource for row types
	 * that show an image.
	 */
	public int getIconId(){
		return 0;
	}
	
	public void setTitle(String title){
		this.m_strTitle = title;
	}
	
	public void setType( ItemType type ){
		m_Type = type;
	}
	
	public void setSlave( String slave ){
		m_strSlave = slave;
	}
	
	public void setSlave2( String slave ){
		m_strSlave2 = slave;
	}
}
