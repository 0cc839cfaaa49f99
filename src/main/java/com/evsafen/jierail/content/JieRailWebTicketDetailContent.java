/*
 * Opens the online ticket record page in a WebView and hands each loaded page to JieRailTicketDAO,
 * which decides the login and navigation steps for the given ticket. initView forces mobile mode,
 * shows a placeholder with a loading indicator, and registers the HTML callback;
 * onProgressComplete passes each finished URL on. The ticket field must be set before loading,
 * because both hooks pass it along.
 */
package com.evsafen.jierail.content;

import android.view.View;
import android.webkit.WebView;

import com.evsafen.jierail.data.JieRailTicketDAO;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieHTML;

public class JieRailWebTicketDetailContent extends JieUIWebContent {
	public JieRailTicket ticket = null;
	public boolean isAlreadyTryLogin = false;
	@Override
	protected void initView(View view) {
		super.initView(view);
		if(!checkMobileMode()) setMobileMode(true);//強制設定手機模式
		updateDefaultLayout(R.drawable.ic_get_app, "正在開啟線上訂票紀錄中", "請稍候");
		showDefaultLayout();
		activity.showLoading();
		addHTMLCallback(new JieCallback() {
			
			@Override
			public void onComplete(Object object, JiePassObject jiePassObject) {
				JieRailTicketDAO.checkWebTicketLoginStatus(JieRailWebTicketDetailContent.this, (JieHTML)object, ticket);
			}
		});
	}

	@Override
	protected void onProgressComplete(WebView webView, final String url, String type) {
		super.onProgressComplete(webView, url, type);
		JiePrint.print(url);
		JieRailTicketDAO.setUpWebTicketOnProgressComplete(this, url, ticket);
	}

	@Override
	protected void onPageStarted(WebView webView, String url) {
		
	}

	@Override
	protected void onPageFinished(WebView webView, final String url) {
		
	}

	@Override
	protected boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// Returning true keeps app-store links out of the WebView; all other URLs load normally.
		if(url.contains("play.google.com") || url.contains("itunes.apple.com")){
			return true;
		}
		return false;
	}

	
	
}
