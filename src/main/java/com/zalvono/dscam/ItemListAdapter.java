/*
 * Binds Items to rows inflated from the list_item layout and reuses row views through a ViewHolder
 * stored in each view's tag. The holder remembers the item type last drawn into its row.
 * Visibility of the image and both secondary texts, and slave2's gravity, are therefore reset only
 * when a recycled row switches to a different layout type. Title text, title colour and the
 * type-specific content are set on every bind. The adapter keeps the caller's list by reference,
 * so removeItem and clear change that list too, and neither call notifies the attached view.
 */
package com.zalvono.dscam;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {	
	private LayoutInflater m_Inflater;
	private List<? extends Item> m_ItemList;
	/**
	 * Opaque ARGB colours for the title: light grey for normal rows, orange for ONE_LINE_MODE
	 * rows.
	 */
	private final static int NORMAL_ITEM_COLOR = 0xffdcdcdc;
	private final static int ONELINE_ITEM_COLOR = 0xffff9500;
	private class ViewHolder {
		ImageView	image;			// Item image
		TextView	title;			// Item title
		TextView	slave;			// Item sub content
		TextView	slave2;			// Item sub content 2
		/**
		 * Type last rendered into this row; a fresh row starts as NOTSURED_MODE, which no branch
		 * treats as already set up, so the first bind always applies visibility.
		 */
		Item.ItemType	type;
	}
	/**
    *   <p>Constructor</p> 
    *   @param context Context where this list view works.
    *   @param itemlist item list that contains ListView items.
    *   */
    public ItemListAdapter(Context context, List<? extends Item> itemlist) {
    	this.m_Inflater = LayoutInflater.from(context);
    	this.m_ItemList = itemlist;
    }

    public Object removeItem( int pos ){
    	return m_ItemList.remove( pos );
    }
    
    public void clear(){
    	m_ItemList.clear();
    }
    
    public int getCount() {
        return m_ItemList.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        return m_ItemList.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Item item = m_ItemList.get(position);
        if ( convertView == null ) {
        	convertView = m_Inflater.inflate(R.layout.list_item, null); //item view
        	holder = new ViewHolder();
        	holder.image = convertView.findViewById(R.id.ItemImage);
        	holder.title = convertView.findViewById(R.id.ItemTitle);
        	holder.slave = convertView.findViewById(R.id.ItemSlave); 
        	holder.slave2 = convertView.findViewById(R.id.ItemSlave2);
        	holder.type = Item.ItemType.NOTSURED_MODE;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        holder.title.setText( item.getTitle() );
        // LIVEVIEW_MODE and EVENT_MODE share one layout, so a row that switches between these two
        // skips the visibility reset.
        if ( item.getType() == Item.ItemType.LIVEVIEW_MODE || item.getType() == Item.ItemType.EVENT_MODE ){
        	if ( holder.type != Item.ItemType.LIVEVIEW_MODE && holder.type != Item.ItemType.EVENT_MODE ){
	        	holder.slave.setVisibility( View.GONE );
	        	holder.slave2.setVisibility( View.GONE );
	        	holder.image.setVisibility( View.VISIBLE );
        	}
        	holder.title.setTextColor( NORMAL_ITEM_COLOR );
        	holder.image.setImageResource(item.getIconId());
        }else if( item.getType() == Item.ItemType.EVENTLIST_MODE ){
        	if ( holder.type != Item.ItemType.EVENTLIST_MODE ){
	        	holder.slave.setVisibility( View.GONE );
	        	holder.slave2.setVisibility( View.VISIBLE );
	        	holder.image.setVisibility( View.VISIBLE );
	        	// Gravity is set only when the row changes type, so an EVENTLIST_MODE row keeps
	        	// right alignment and a SNAPSHOT_MODE row keeps left alignment while reused within
	        	// the same type.
	        	holder.slave2.setGravity( Gravity.RIGHT );
       		}
        	holder.title.setTextColor( NORMAL_ITEM_COLOR );
        	holder.slave2.setText( item.getSlave2() );
        	holder.image.setImageResource(item.getIconId());
        }else if( item.getType() == Item.ItemType.SNAPSHOT_MODE ){
        	if ( holder.type != Item.ItemType.SNAPSHOT_MODE ){
	        	holder.slave.setVisibility( View.GONE );
	        	holder.slave2.setVisibility( View.VISIBLE );
	        	holder.image.setVisibility( View.VISIBLE );
	        	holder.slave2.setGravity( Gravity.LEFT );
        	}
        	holder.title.setTextColor( NORMAL_ITEM_COLOR );
        	holder.slave2.setText( item.getSlave2() );
        	holder.image.setImageResource(item.getIconId());
        }else if( item.getType() == Item.ItemType.PROFILELIST_MODE ){
        	// Profile rows show only the title and the first secondary text, with no image.
        	if ( holder.type != Item.ItemType.PROFILELIST_MODE ){
	        	holder.slave.setVisibility( View.VISIBLE );
	        	holder.slave2.setVisibility( View.GONE );
	        	holder.image.setVisibility( View.GONE );
        	}
        	holder.title.setTextColor( NORMAL_ITEM_COLOR );
        	holder.slave.setText( item.getSlave() );
        }else if( item.getType() == Item.ItemType.ONE_LINE_MODE ){
        	if ( holder.type != Item.ItemType.ONE_LINE_MODE ){
	        	holder.slave.setVisibility( View.GONE );
	        	holder.slave2.setVisibility( View.GONE );
	        	holder.image.setVisibility( View.GONE );
        	}
        	holder.title.setTextColor( ONELINE_ITEM_COLOR );
        }
        // An item of NOTSURED_MODE matches no branch, so its row keeps the previous visibility and
        // title colour, and only the title text changes.
        holder.type = item.getType();
        return convertView;
    }
}
