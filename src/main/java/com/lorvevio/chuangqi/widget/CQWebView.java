/*
 * Builds a full-area panel with a close button in the top-right corner, a one-pixel black line
 * under it and a WebView filling the rest, and loads pages into that WebView through loadUrl. Both
 * the close button and a page calling tdgame.actionWithParam("close") remove the panel from its
 * parent.
 */
package com.lorvevio.chuangqi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cy.lhhc.R;

@SuppressLint("SetJavaScriptEnabled")
public class CQWebView extends RelativeLayout{
	private WebView webView;
	
	public CQWebView(Context context) {
		this(context, null);
	}
	
	public CQWebView(Context context, AttributeSet attrs) {
		super(context,attrs);
		setBackgroundColor(Color.WHITE);
		
		ImageView iv_close = new ImageView(getContext());
		// The fixed ids 1 and 2 let the RelativeLayout rules below place the line under the button
		// and the WebView under the line.
		iv_close.setId(1);
		iv_close.setImageResource(R.drawable.wb_close);
		iv_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing the panel from its parent is the whole close action. A panel with no
				// parent stays as it is.
				ViewGroup parent = (ViewGroup)getParent();
				if(parent != null)
					parent.removeView(CQWebView.this);
			}
		});

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_TOP);
		lp.addRule(ALIGN_PARENT_RIGHT);
		// These margins are raw pixels, not dp.
		lp.setMargins(5, 5, 5, 5);
		
		addView(iv_close,lp);
		
		View vLine = new View(context);
		vLine.setId(2);
		vLine.setBackgroundColor(Color.BLACK);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp.addRule(BELOW, 1);
		addView(vLine,lp);
		
		webView = new WebView(context);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new CQWebChromeClient());
		// Exposes this object to page script as the global tdgame. Only its methods marked
		// @JavascriptInterface can be called from the page.
		webView.addJavascriptInterface(new CQWebViewInterface(context), "tdgame");
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(BELOW, 2);
		addView(webView,lp);
	}
	
	public void loadUrl(String url)
	{
		webView.loadUrl(url);
	}
	
	class CQWebViewInterface{
	    Context mContext;

	    CQWebViewInterface(Context c) {
	        mContext = c;
	    }

	    @JavascriptInterface
	    public void actionWithParam(String cmd) {
	        // Any command other than close is ignored.
	        if(cmd.equals("close"))
	        {
	        	// The page's script calls this on a thread of its own; views change only on the UI thread.
	        	post(new Runnable() {
	        		@Override
	        		public void run() {
	        			ViewGroup parent = (ViewGroup)getParent();
	        			if(parent != null)
	        				parent.removeView(CQWebView.this);
	        		}
	        	});
	        }
	    }
	}
	
	class CQWebChromeClient extends WebChromeClient{
		/**
		 * Adds no behaviour of its own; alerts get WebChromeClient's default handling.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}
}
