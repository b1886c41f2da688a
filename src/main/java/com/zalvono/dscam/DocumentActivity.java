/*
 * Shows a bundled help or about HTML page in a WebView, picked by the SettingActivity.TYPE extra,
 * from an asset folder named after the device language. A page that fails to load is retried from
 * the English folder. Links in the page open through an ACTION_VIEW intent. On recreation, the
 * saved WebView state replaces the first load.
 */
package com.zalvono.dscam;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvono.StatusBarView;

import java.util.Locale;

public final class DocumentActivity extends Activity
{	
	// --- public static constants. --------------------------------------------------------------
	public static final String HELP = "Help";
	public static final String ABOUT = "About";
    
	// --- private static constants. -------------------------------------------------------------
    private static final String DEFAULT_HELP_URL= "file:///android_asset/data/[LOCALE]/help.html";
    /**
     * [LOCALE] is replaced by a language code, or by the full locale for Chinese, to pick the
     * asset folder.
     */
    private static final String DEFAULT_ABOUT_URL= "file:///android_asset/data/[LOCALE]/about.html";
	
    // --- private variables to show help or about. ----------------------------------------------
	private WebView m_WebView;
	private String m_strLocale;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.help);
		m_WebView = findViewById(R.id.help_contents);
		m_WebView.setWebViewClient(new HelpClient());
        
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        
        // The braced block below runs whether or not state was restored, so the title bar is
        // always set and only the initial loadUrl is skipped on restore.
        if(savedInstanceState != null)
        {	m_WebView.restoreState(savedInstanceState);	}
        {
        	StatusBarView statusBar = this.findViewById(R.id.Document_TitleBar);
        	m_strLocale = conf.locale.getLanguage();
        	String strType = getIntent().getStringExtra(SettingActivity.TYPE);
        	
        	// Chinese uses the full locale string such as zh_TW so its variants get separate
        	// folders, while other languages use the bare code such as "en".
        	if(m_strLocale.equals(Locale.CHINESE.toString()))
        	{
        		m_strLocale = conf.locale.toString();
        	}
        	
	        // A TYPE value other than HELP or ABOUT loads no page and leaves the title bar
	        // unchanged.
	        if(strType.compareTo(HELP) == 0)
	        {
	        	if(savedInstanceState == null)
	        	{	m_WebView.loadUrl(DEFAULT_HELP_URL.replace("[LOCALE]", m_strLocale));	}
	        	statusBar.setTitleText(StatusBarView.LabelIndex.MASTER, R.string.document_help);
	        }
	        else if(strType.compareTo(ABOUT) == 0)
	        {
	        	if(savedInstanceState == null)
	        	{	m_WebView.loadUrl(DEFAULT_ABOUT_URL.replace("[LOCALE]", m_strLocale));	}
	        	statusBar.setTitleText(StatusBarView.LabelIndex.MASTER, R.string.document_about);
	        }
        }
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);
		m_WebView.saveState(outState);
	}
	
	private final class HelpClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// On an error page the language folder in the URL is swapped for English. For example,
			// ".../data/zh_TW/help.html" is reloaded as ".../data/en/help.html".
			if(view.getTitle().indexOf("Web page not available") >= 0)
			{
				String strTempURL = url.replace(
						"/" + m_strLocale + "/", "/" + Locale.ENGLISH.toString() + "/");
				view.loadUrl(strTempURL);
			}
			
			setTitle(view.getTitle());
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String strUrl)
		{	
			// Returning true stops the WebView from loading the link itself, so every navigation
			// goes to an external viewer.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
			startActivity(intent);
			return true;
		}
	}
}
