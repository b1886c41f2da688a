/*
 * Feeds an expandable list from named sections. Each section pairs a header title in m_Groups with
 * an Adapter in m_Sections at the same index, and addSection and clear change both lists together
 * so the indexes stay aligned. Child counts, items and views come from the section's own Adapter,
 * while header rows are inflated from the header layout, with a blank title shrunk to zero height.
 */
package com.zalvono;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalvono.dscam.R;

import java.util.ArrayList;

public class SectionListAdapter extends BaseExpandableListAdapter  
{	
	private Context mContext; 
	private int mHeaderId;
	private int m_GroupGravity;
	/**
	 * Used here only as a list of titles, read through getItem and getCount.
	 */
	public final ArrayAdapter<String> m_Groups;
	public final ArrayList<Adapter> m_Sections;

	public SectionListAdapter(Context context)
	{
		this(context, R.layout.sectionlist_header);
	}
	
	public SectionListAdapter(Context context, int headerId)
	{
		mContext=context;
		mHeaderId=headerId;
		m_GroupGravity= Gravity.CENTER;
		m_Groups=new ArrayAdapter<String>(context,mHeaderId);
		m_Sections=new ArrayList<Adapter>();
	}

	public void addSection(String group, Adapter adapter)
	{
		this.m_Groups.add(group);
		this.m_Sections.add(adapter);
	}

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.m_Sections.get(groupPosition).getItem(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so each group numbers its children from 0 again.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.m_Sections.get(groupPosition).getCount();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        return this.m_Sections.get(groupPosition).getView(childPosition, convertView, parent);
    }

    public String getGroupName(int groupPosition) {
        return this.m_Groups.getItem(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the section's Adapter, not its title; getGroupName gives the title.
        return this.m_Sections.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.m_Groups.getCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        
        // A new row is inflated on every call and convertView is ignored; passing parent with
        // false takes its layout params without attaching the row.
        View row=inflater.inflate(mHeaderId, parent, false);
        TextView textView = row.findViewById(R.id.list_header_title);
        textView.setText(getGroupName(groupPosition).toString());
        textView.setGravity(m_GroupGravity);
        
        // A blank title hides the header by removing its background, padding and height, so the
        // section's children show with no visible heading.
        if(getGroupName(groupPosition).length()==0)
        {
        	textView.setBackgroundDrawable(null);
        	textView.setPadding(0, 0, 0, 0);
        	textView.setHeight(0);
        }
        
        return row;
    }
    
    public void setGroupGravity(int gravity){
    	this.m_GroupGravity = gravity;
    }
    

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    
    public void clear()
    {
		m_Sections.clear();
		m_Groups.clear();
    }
}
