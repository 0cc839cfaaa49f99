/*
 * Loads a train status page in a WebView, strips page chrome with injected JavaScript, and shows
 * an error placeholder when the page reports that the date is out of range. onPageStarted shows a
 * loading placeholder. onPageFinished queues scripts in two batches, and each run ends by hiding
 * the placeholder and closing the loading indicator.
 */
package com.evsafen.jierail.content;

import android.view.View;
import android.webkit.WebView;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieHTML;

public class JieRailWebTrainDetailContent extends JieUIWebContent {

	
	@Override
	protected void initView(View view) {
		super.initView(view);
		addHTMLCallback(new JieCallback() {
			
			@Override
			public void onComplete(Object object, JiePassObject jiePassObject) {
				JieHTML html = (JieHTML)object;
				// Matches the page's own message that the queried date range is not allowed, and
				// shows it as "ride time has passed".
				if(html.data.contains("查詢之日期區間不允許")){	
					showErrorDefaultLayout("查無列車動態", "乘車時間已過");
				}
			}
		});
	}
	@Override
	protected void onPageStarted(WebView webView, String url) {
		JiePrint.print(url);
		activity.showLoading();
		updateDefaultLayout(R.drawable.ic_get_app, "正在載入列車動態中", "請稍候");
		showDefaultLayout();
		
	}

	@Override
	protected void onPageFinished(WebView webView, final String url) {
		// Scripts queued with addJavaScript run together on the next runJavaScript call, so this
		// first batch hides the header, the footer and the right-hand column.
		addJavaScript(hideElement(getElementById("header")));
		addJavaScript(hideElement(getElementById("footer")));
		addJavaScript(hideElement(getElementByClassName("col col-4 text-right")));
		runJavaScript(new JieCallback() {
						
			@Override
			public void onComplete(Object object, JiePassObject jiePassObject) {
				
				hideDefaultLayout();
				activity.closeLoading();
				printHtml("", url);
			}
		});
		// The second batch hides the main content, moves the element with class bk_3 to the top,
		// and hides the dark footer.
		addJavaScript(hideElement(getElementById("content")));
		addJavaScript(insertElementToTop(getElementByClassName("bk_3")));
		addJavaScript(hideElement(getElementByClassName("bg-dark footerFrag")));
		runJavaScript(new JieCallback() {
						
			@Override
			public void onComplete(Object object, JiePassObject jiePassObject) {
				hideDefaultLayout();
				activity.closeLoading();
				printHtml("", url);
			}
		});
	}
	
	
	@Override
	protected boolean shouldOverrideUrlLoading(WebView webView, String url) {
		return false;
	}
	

}
