package com.zalvono;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class SectionListView extends ExpandableListView
{
	boolean mCollapsable;
	
    public SectionListView(Context context) 
    {
        super(context);
        mCollapsable=true;
    }
    
    public SectionListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setGroupIndicator(null);
        mCollapsable=true;
    }
    
    public SectionListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mCollapsable=true;
    }
    
    public boolean isCollapsable() {
		return mCollapsable;
	}

	public void setCollapsable(boolean isCollapsable) {
		this.mCollapsable = isCollapsable;
	}
    
	@Override
	public boolean performItemClick(View v, int position, long id) 
	{
		// Snapshot which groups are expanded so that state can be restored after the adapter is
		// reset.
		int count=getAdapter().getCount();
		boolean[] expandedState=new boolean[count];
		for(int i=0; i<count; ++i){
			expandedState[i]=isGroupExpanded(i);
		}

		// reset the adapter, restore the expanded groups and keep the selection
		if(0<=id)
		{
			// Resetting the adapter collapses every group, hence the snapshot and re-expand. This
			// call resolves to the SectionListAdapter overload, not the throwing one.
			setAdapter(getSectionListAdapter());
			
			for(int i=0; i<count; ++i){
				if(expandedState[i])expandGroup(i);
			}
            setSelectionFromTop(position, 0);
            
            // Returning before super keeps the click from toggling the group.
            if(!mCollapsable)
            	return false;
		}
		
		return super.performItemClick(v, position, id);
	}
	
	public void CollapseAll()
	{
		int count=getSectionListAdapter().getGroupCount();
		for(int i=0; i<count; ++i){
			// Groups with an empty name stay expanded, because their zero-height header leaves no
			// way to reopen them.
			if(!getSectionListAdapter().getGroupName(i).equals(""))collapseGroup(i);
			else expandGroup(i);
		}	
	}
	
	public void ExpandAll()
	{
		int count=getSectionListAdapter().getGroupCount();
		for(int i=count-1; i>=0; --i){
			expandGroup(i);
		}	
	}
	
    /**
     * Searches and returns an group object (defined by setAdapter) stored at this position.
     * 
     * @param position position (<i>not</i> group id) of the group to return
     * @return The object, previously supplied by <code>setAdapter(listAdapter)</code>
     */
    public Object getGroupByPosition(int position)
    {
    	// Walks the rows as each group's header plus the children of expanded groups, counting
    	// from 1. With group 0 expanded over 3 children, positions 1 to 4 give group 0 and 5 gives
    	// group 1. Returns null past the last row.
    	SectionListAdapter listAdapter = getSectionListAdapter();
    	int count=listAdapter.getGroupCount();
    	for (int i = 0; i < count; i++){
    		position--;
        	if(isGroupExpanded(i)){
                position -= listAdapter.getChildrenCount(i);
            }
            if (position <= 0){
            	return listAdapter.getGroup(i);
            }
        }
        return null;
    }
	
	/**
     * Search for the position (within its section) of an item in position
     * 
     * @param position position (<i>not</i> group id) of the item
     * @return position within the section, -1 if not found
     */
    public int getPositionInGroup(int position)
    {
    	// Same walk as above. For an expanded group the header gives 0 and its children 1..n; with
    	// 3 children, positions 1, 2 and 4 give 0, 1 and 3.
    	SectionListAdapter listAdapter = getSectionListAdapter();
    	int count=listAdapter.getGroupCount();
    	for (int i = 0; i < count; i++){
    		position--;
        	if(isGroupExpanded(i))
                position -= listAdapter.getChildrenCount(i);
            if (position <= 0){
                return listAdapter.getChildrenCount(i) + position;
            }
        }
        return -1;    	
    }
    
    @Override
    public void setAdapter(ExpandableListAdapter adapter)
    {
    	// Rejects other adapter types, because getSectionListAdapter casts to SectionListAdapter.
    	throw new RuntimeException("For SectionListView, use setAdapter(SectionListAdapter) instead of setAdapter(ExpandableListAdapter)");
    }
    
    public void setAdapter(SectionListAdapter adapter)
    {
    	super.setAdapter(adapter);
    }
    
    public SectionListAdapter getSectionListAdapter()
    {
    	return (SectionListAdapter)super.getExpandableListAdapter();
    }
}
