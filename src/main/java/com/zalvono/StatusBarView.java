package com.zalvono;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvono.dscam.R;

/**
 * Represents a StatusBarView.
 *
 * Default only title is visible.
 *
 * <pre><code>
 *   +-----------------------------------------------------------------------
 *   |                      CLASS LISTING
 *   |    Provides the following controls:
 *   |
 *   | +---------------------------------------------------------------------
 *   | |   ButtonLeft    --- Button in left side
 *   | |   ButtonRight   --- Button in right side
 *   | |   LabelMaster   --- Main title
 *   | |   LabelSlave    --- Extend title; if a slave title is set
 *   | |                     the title will extend to two lines.
 *   | |   ProgressBar   --- Progress bar
 *   | +---------------------------------------------------------------------
 *   +-----------------------------------------------------------------------
 * </code></pre>
 */
public class StatusBarView extends LinearLayout 
{

	/**
	 * \enum ButtonIndex
	 * \brief   The index of Button. <br />
	 *          This is related to special button. <br />
	 */
	public enum ButtonIndex { LEFT, RIGHT };

	/**
	 * \enum LabelIndex
	 * \brief   The index of Label. <br />
	 *          This is related to label text. <br />
	 */
	public enum LabelIndex { MASTER, SLAVE };

	/**
	 * \enum ButtonStyle
	 * \brief   The style of Button. <br />
	 *          This is related to button. <br />
	 */
	public enum ButtonStyle { ARROW_LEFT, RECT, ARROW_RIGHT };

	//*
	//* Members
	//*
	protected LayoutInflater        mInflater       = LayoutInflater.from(getContext());
	protected Button                mButtonLeft     = null;
	protected Button                mButtonRight    = null;
	protected TextView              mLabelMaster    = null;
	protected TextView              mLabelSlave     = null;
	protected ProgressBar           mProgressBar    = null;
	protected boolean               mIsSetIconLeft  = false;
	protected boolean               mIsSetIconRight = false;

	public StatusBarView(Context context)
	{
		this(context, null);
	}

	public StatusBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		View view = mInflater.inflate(R.layout.status_bar, this, true);

		// retrieve buttons, master/slave titles and progress bar
		this.mButtonLeft   = view.findViewById(R.id.ButtonLeft);
		this.mButtonRight  = view.findViewById(R.id.ButtonRight);
		this.mLabelMaster  = view.findViewById(R.id.LabelMaster);
		this.mLabelSlave   = view.findViewById(R.id.LabelSlave);
		this.mProgressBar  = view.findViewById(R.id.ProgressTitleBar);

		// hide buttons by default, default we only show title
		this.mButtonLeft.setVisibility(View.GONE);
		this.mButtonRight.setVisibility(View.GONE);
		this.mProgressBar.setVisibility(View.GONE);

		mIsSetIconLeft  = false;
		mIsSetIconRight = false;
	}

	/**
	 * Set the click listener of a button.
	 *
	 * \param [btn_idx]           The position of the button is in left side or right side.
	 * \param [listener]          The handler of listener will be set in the button.
	 *
	 * \return  N/A
	 */
	public void setOnClickListener(ButtonIndex btn_idx, View.OnClickListener listener)
	{
		Button btn = null;

		if (ButtonIndex.LEFT == btn_idx)
			btn = mButtonLeft;
		else if (ButtonIndex.RIGHT == btn_idx)
			btn = mButtonRight;
		else
			return;

		btn.setOnClickListener(listener);
	}

	/**
	 * Set the visibility of a button.
	 *
	 * \param [btn_idx]           Position of button is in the left side or right side.
	 * \param [visible]           Show or hide button.
	 *
	 * \return  N/A
	 */
	public void setButtonVisibility(ButtonIndex btn_idx, int visible)
	{
		Button btn = null;

		if (ButtonIndex.LEFT == btn_idx)
			btn = mButtonLeft;
		else if (ButtonIndex.RIGHT == btn_idx)
			btn = mButtonRight;
		else
			return;

		btn.setVisibility(visible);
		adjustTitleText();
	}

	/**
	 * Set the text of a button from a resource and show the button.
	 *
	 * \param [btn_idx]           Position of button is in the left side or right side.
	 * \param [strId]             Text id of resource which you want to put in button.
	 *
	 * \return  N/A
	 */
	public void setButtonText(ButtonIndex btn_idx, int strId)
	{
		Button btn = null;

		if (ButtonIndex.LEFT == btn_idx)
			btn = mButtonLeft;
		else if (ButtonIndex.RIGHT == btn_idx)
			btn = mButtonRight;
		else
			return;
		
		btn.setText(strId);
		btn.setVisibility(View.VISIBLE);
		adjustTitleText();
	}

	/**
	 * Set the text of a button and show the button.
	 *
	 * \param [btn_idx]           Position of button is in the left side or right side.
	 * \param [string]            Text which you want to put in button.
	 *
	 * \return  N/A
	 */
	public void setButtonText(ButtonIndex btn_idx, String string)
	{
		Button btn = null;
		
		if (ButtonIndex.LEFT == btn_idx)
			btn = mButtonLeft;
		else if (ButtonIndex.RIGHT == btn_idx)
			btn = mButtonRight;
		else
			return;
		
		btn.setText(string);
		btn.setVisibility(View.VISIBLE);
		adjustTitleText();
	}

	/**
	 * Set the icon of a button and show the button.
	 *
	 * \param [btn_idx]           Position of button is in the left side or right side.
	 * \param [resId]             ID of drawable which you want to put in button.
	 *
	 * \return  N/A
	 */
	public void setButtonIconResource(ButtonIndex btn_idx, int resId)
	{
		Button btn = null;

		if (ButtonIndex.LEFT == btn_idx)
		{
			btn = mButtonLeft;
			mIsSetIconLeft = true;
		}
		else if (ButtonIndex.RIGHT == btn_idx)
		{
			btn = mButtonRight;
			mIsSetIconRight = true;
		}
		else 
			return;

		Drawable draw = getResources().getDrawable(resId);
		btn.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
		
		btn.setVisibility(View.VISIBLE);
		adjustTitleText();
	}

	/**
	 * Set the text of a title label from a resource.
	 *
	 * \param [label_idx]         Position of the label is center or below the master title.
	 * \param [strId]             Text id of resource which you want to put in title bar.
	 *
	 * \return  N/A
	 */
	public void setTitleText(LabelIndex label_idx, int strId)
	{
		if (LabelIndex.MASTER == label_idx)
		{
			mLabelMaster.setText(strId);
			//if there is no slave (lower) title, hide it
			if (0 == mLabelSlave.length())
				mLabelSlave.setVisibility(View.GONE);
		} 
		else if (LabelIndex.SLAVE == label_idx)
		{
			mLabelSlave.setText(strId);
			mLabelSlave.setVisibility(View.VISIBLE);
		}
		adjustTitleText();
	}

	/**
	 * Set the text of a title label.
	 *
	 * \param [label_idx]         Position of the label is center or below the master title.
	 * \param [string]            Text which you want to put in title bar.
	 *
	 * \return  N/A
	 */
	public void setTitleText(LabelIndex label_idx, String string)
	{
		if (LabelIndex.MASTER == label_idx)
		{
			mLabelMaster.setText(string);
			//if there is no slave (lower) title, hide it
			if (0 == mLabelSlave.length())
				mLabelSlave.setVisibility(View.GONE);
		}
		else if (LabelIndex.SLAVE == label_idx)
		{
			mLabelSlave.setText(string);
			mLabelSlave.setVisibility(View.VISIBLE);
		}
		adjustTitleText();
	}

	/**
	 * Set the background style of a button.
	 *
	 * \param [btn_idx]           Position of button is in the left side or right side.
	 * \param [style]             Style of button.
	 *
	 * \return  N/A
	 */
	public void setButtonStyle(ButtonIndex btn_idx, ButtonStyle style)
	{
		Button btn = null;

		if (ButtonIndex.LEFT == btn_idx)
			btn = mButtonLeft;
		else if (ButtonIndex.RIGHT == btn_idx)
			btn = mButtonRight;
		else 
			return;

		if (ButtonStyle.ARROW_LEFT == style)
			btn.setBackgroundResource(R.drawable.btn_arrow_left);
		else if (ButtonStyle.ARROW_RIGHT == style)
			btn.setBackgroundResource(R.drawable.btn_arrow_right);
		else
			btn.setBackgroundResource(R.drawable.btn_rect);

		adjustTitleText();
	}

	/**
	 * Show or hide the progress bar.
	 *
	 * \param [display]           show or hide progressbar in titlebar
	 *
	 * \return  N/A
	 */
	public void showProgressBar(boolean display)
	{
		if (display)
			mProgressBar.setVisibility(View.VISIBLE);
		else
			mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Hook called after the buttons or titles change; does nothing here.
	 *
	 * \return  N/A
	 */
	public void adjustTitleText()
	{
	}
}
