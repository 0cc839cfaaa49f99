/*
 * Automates a booking on the railway booking website shown in a web view. The page-start and
 * page-finish hooks pick which HTML snapshot to request, based on the URL and the order mode.
 * loadHTMLComplete then routes each returned snapshot by its tag to a form-filling or
 * status-checking routine. Form fillers queue JavaScript snippets with addJavaScript and run them
 * together with runJavaScript, whose Boolean result decides between going on and showing an error
 * alert. Status checking looks for an error panel first, then tells the confirmation page (asks
 * the user, then fills ID and phone) from the completion page (parses the reservation code and
 * stores a ticket), reporting through statusCode and message on the shared order and the callback.
 */
package com.evsafen.jierail.data.THSR;

import com.evsafen.jierail.R;
import com.evsafen.jierail.content.JieRailOrderWebContent;
import com.evsafen.jierail.data.JieRailTicketDAO;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;

import java.util.ArrayList;

public class JieRailOrderTHSRDAO {
	
	public static int enableOrderTicketTHSR = 1;
	/**
	 * Tags passed to printHtml with a page snapshot and matched again in loadHTMLComplete, so each
	 * snapshot returns to the routine that asked for it.
	 */
	private static final String CHECK_ORDER_BOOKING_FORM = "checkOrderBookingForm";
	private static final String CHECK_EARLY_DISCOUNT_BOOKING_FORM = "checkEarlyDiscountBookingForm";
	private static final String CHECK_ORDER_STATUS = "checkOrderStatus";
	private static final String CHECK_EARLY_DISCOUNT_STATUS = "checkEarlyDiscountStatus";
	
	/**
	 * The student variant is returned only when at least one student ticket is ordered.
	 * checkOrderBookingForm later requires that variant whenever discountTicketCountStudent is
	 * nonzero.
	 */
	public static String getOrderUrl(JieRailOrder order) {
		
		if(order.discountTicketCountStudent == 0) return "https://irs.thsrc.com.tw/IMINT?locale=tw";
		
		return "https://irs.thsrc.com.tw/IMINT/?student=university";
		
	}
	
	public static void setUpOrderDataOnPageStarted(JieUIWebContent webContent, String url, JieRailOrder order) {
		
		// Matches exactly the two booking-form addresses getOrderUrl can return, so the
		// placeholder layout covers only the booking form while it loads.
		if(url.equals("https://irs.thsrc.com.tw/IMINT?locale=tw") || url.equals("https://irs.thsrc.com.tw/IMINT/?student=university")){
			
			webContent.updateDefaultLayout(R.drawable.ic_train, "正在載入驗證碼中", "請稍候");
			
		}
		
	}
	
	public static void setUpOrderDataOnPageFinished(final JieUIWebContent webContent, String url, JieRailOrder order) {
		
		// A landing on the bare site root is sent back to the booking form that suits this order.
		if(url.equals("https://irs.thsrc.com.tw/IMINT/")) {
			
			//重新載入訂購頁面
			webContent.loadUrl(getOrderUrl(order));
			
		} else if(url.equals("https://irs.thsrc.com.tw/IMINT?locale=tw") 
			|| url.equals("https://irs.thsrc.com.tw/IMINT/?student=university")) { //輸入訂票資料
			
			// Single and round-trip modes use this class's form filler, and the early-bird query
			// uses JieRailEarlyDiscountTHSRDAO. Any other mode requests no snapshot, so nothing
			// further happens on this page.
			if(order.orderMode.equals("訂單程車票") || order.orderMode.equals("訂來回車票")){
			
				webContent.printHtml(CHECK_ORDER_BOOKING_FORM, url);
				
			} else if(order.orderMode.equals("查詢早鳥優惠")){
				
				webContent.printHtml(CHECK_EARLY_DISCOUNT_BOOKING_FORM, url);
				
			}
			
		} else if(url.contains("https://irs.thsrc.com.tw/IMINT/?wicket:interface=")) { //檢查訂票狀態
			
			// Pages reached after submitting a form carry the interface marker in their address,
			// so their snapshots go to the status checks.
			if(order.orderMode.equals("訂單程車票") || order.orderMode.equals("訂來回車票")){
			
				webContent.printHtml(CHECK_ORDER_STATUS, url);
				
			} else if(order.orderMode.equals("查詢早鳥優惠")){
				
				webContent.printHtml(CHECK_EARLY_DISCOUNT_STATUS, url);
				
			}
			
		}
		
	}
	
	public static void loadHTMLComplete(final JieUIWebContent webContent, 
			JieRailOrder order, final JieHTML html, final JieCallback callback) {
		
		// Only the status routines get the callback. The form fillers report problems through
		// alerts instead, and an unknown tag is ignored.
		if(html.tag.equals(CHECK_ORDER_BOOKING_FORM)) {
			
			checkOrderBookingForm(webContent, order, html);
			
		} else if(html.tag.equals(CHECK_EARLY_DISCOUNT_BOOKING_FORM)) {
			
			JieRailEarlyDiscountTHSRDAO.checkEarlyDiscountBookingForm(webContent, order, html);
			
		} else if(html.tag.equals(CHECK_ORDER_STATUS)) {
			
			checkOrderStatus(webContent, order, html, callback);
			
		} else if(html.tag.equals(CHECK_EARLY_DISCOUNT_STATUS)) {
			
			JieRailEarlyDiscountTHSRDAO.checkEarlyDiscountStatus(webContent, order, html, callback);
			
		}
		
	}
	
	//設定訂票資料
	private static void checkOrderBookingForm(final JieUIWebContent webContent, final JieRailOrder order, final JieHTML html) {
		
		webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("confirm"))); //勾選確認選項
		
		// Stays null only if every check below passes. Each failing check overwrites it, so when
		// several fail only the last message is shown.
		String alertMessage = null;
		
		// Each step first checks that the element name appears in the raw HTML, so a changed page
		// layout gives a specific message instead of a script that fails silently.
		if(html.data.contains("selectStartStation") && html.data.contains("selectDestinationStation")) { //設定起訖車站

			webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("selectStartStation"), order.getFromStation().ticketCode));
			webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("selectDestinationStation"), order.getToStation().ticketCode));
			
		} else alertMessage = "設定起訖車站發生未預期的錯誤！";
		
		// The business-class radio is clicked only for business-seat trains; any other type leaves
		// the page default.
		if(order.getGoTrain().type.equals("商務座")){
			
			if(html.data.contains("trainCon:trainRadioGroup_1")) { //設定預訂商務座	
			
				webContent.addJavaScript(webContent.clickElement(webContent.getElementById("trainCon:trainRadioGroup_1")));
				
			} else alertMessage = "設定預訂商務座發生未預期的錯誤！";
			
		}
		
		// prefSeat 0 keeps the page default. 1 picks seatRadio1, 2 picks seatRadio2, and any other
		// nonzero value (for example 3 or -1) picks seatRadio0.
		if(order.prefSeat != 0){
			
			String seatRadioId;
			if(order.prefSeat == 1) seatRadioId = "seatRadio1";
			else if(order.prefSeat == 2) seatRadioId = "seatRadio2";
			else seatRadioId = "seatRadio0";
			
			if(html.data.contains(seatRadioId)){
				
				webContent.addJavaScript(webContent.clickElement(webContent.getElementById(seatRadioId)));
				
			} else alertMessage = "設定座位偏好發生未預期的錯誤！";
			
		}
		
		// Selects booking by train number, then fills the outbound date and train code from the
		// order's go train.
		if(html.data.contains("bookingMethod_1") && html.data.contains("toTimeInputField") && html.data.contains("toTrainIDInputField")) { //去程車次日期與號碼
			
			webContent.addJavaScript(webContent.clickElement(webContent.getElementById("bookingMethod_1")));
			webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("toTimeInputField"), order.getGoTrain().date));
			webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("toTrainIDInputField"), order.getGoTrain().code));
			
		} else alertMessage = "設定去程車次日期與號碼發生未預期的錯誤！";
		
		// The return leg is filled only when the order has a back train; otherwise the return
		// checkbox stays unticked.
		if(order.getBackTrain() != null){
			
			if(html.data.contains("returnCheckBox") && html.data.contains("backTimeInputField") && html.data.contains("backTrainIDInputField")) { //返程車次日期與號碼
			
				webContent.addJavaScript(webContent.clickElement(webContent.getElementById("returnCheckBox")));
				webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("backTimeInputField"), order.getBackTrain().date));
				webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("backTrainIDInputField"), order.getBackTrain().code));
				
			} else alertMessage = "設定返程車次日期與號碼發生未預期的錯誤！";
			
		}
			
		// All four count rows must exist. Rows 0–3 take the full, child, love and senior counts,
		// and each count is used as the option index, so 2 child tickets selects index 2 of row 1.
		if(html.data.contains("ticketPanel:rows:0:ticketAmount") && 
				html.data.contains("ticketPanel:rows:1:ticketAmount") && 
				html.data.contains("ticketPanel:rows:2:ticketAmount") && 
				html.data.contains("ticketPanel:rows:3:ticketAmount")) { //訂票張數

			webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:0:ticketAmount"), order.ticketCount));
			webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:1:ticketAmount"), order.discountTicketCountChild));
			webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:2:ticketAmount"), order.discountTicketCountLove));
			webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:3:ticketAmount"), order.discountTicketCountOld));
			
		} else alertMessage = "設定訂票張數發生未預期的錯誤！";
		
		if(order.discountTicketCountStudent != 0) { //大學生優惠訂票張數
			
			// Student counts can be set only on the page loaded from the student address. A
			// standard form with student tickets ordered ends in the student error message.
			if(html.url.equals("https://irs.thsrc.com.tw/IMINT/?student=university") 
					&& html.data.contains("ticketPanel:rows:4:ticketAmount")) {
				
				webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:4:ticketAmount"), order.discountTicketCountStudent));
				
			} else alertMessage = "設定學生優惠訂票張數發生未預期的錯誤！";
			
		}
		
		if(html.data.contains("BookingS1Form_homeCaptcha_passCode")) { //訂票驗證碼
			
			// Moves the captcha to the top, enlarges it eightfold and hides the first wrap-class
			// element, so the page shows mainly the captcha for the user to read.
			webContent.addJavaScript(webContent.insertElementToTop(webContent.getElementById("BookingS1Form_homeCaptcha_passCode")));
			webContent.addJavaScript(webContent.setElementZoom(webContent.getElementById("BookingS1Form_homeCaptcha_passCode"), 8));
			webContent.addJavaScript(webContent.hideElement(webContent.getElementsByClassName("wrap", 0)));
			
		} else alertMessage = "取得訂票驗證碼發生未預期的錯誤！";
		
		if(alertMessage == null){

			webContent.runJavaScript(new JieCallback() {
				
				@Override
				public void onComplete(Object returnObject, JiePassObject passObject) {
					
					// The queued script is expected to return a Boolean. On true, webContent must
					// be a JieRailOrderWebContent, or the cast below throws.
					boolean isSetBookingForm = (Boolean) returnObject;
					
					JiePrint.print("設定訂票資料結果：" + isSetBookingForm);
					
					if(isSetBookingForm){
						((JieRailOrderWebContent) webContent).loadTicketUrlComplete();
					} else showErrorMessageAndReport(webContent, "目前無法訂票", "設定訂票資料發生未預期的錯誤！");
					
				}
			});

		} else showErrorMessageAndReport(webContent, "目前無法訂票", alertMessage);
		
	}
	
	/**
	 * Pressing the report button opens the report screen and then finishes the hosting activity,
	 * ending this booking attempt.
	 */
	public static void showErrorMessageAndReport(final JieUIWebContent webContent, 
			String alertTitle, String alertMessage){
		
		JieAlert.show(alertTitle, alertMessage, null, "按此回報錯誤", new JieCallback() {
			
			@Override
			public void onComplete(Object returnObject, JiePassObject passObject) {
				
				EvsaFenTools.openReport();
				
				webContent.activity.finish();
				
			}
			
		});
		
	}

	//送出訂票
	public static void sendOrder(final JieUIWebContent webContent, final String code) {

		// Fills the security code with the given text and clicks submit. The resulting page comes
		// back through setUpOrderDataOnPageFinished and the status branch, so a true result needs
		// no further action here.
		webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("homeCaptcha:securityCode"), code));
		webContent.addJavaScript(webContent.clickElement(webContent.getElementById("SubmitButton")));
		
		webContent.runJavaScript(new JieCallback() {
			
			@Override
			public void onComplete(Object returnObject, JiePassObject passObject) {
				
				boolean isSendOrder = (Boolean) returnObject;
				
				JiePrint.print("按下送出訂票結果：" + isSendOrder);
				
				if(!isSendOrder) JieRailOrderTHSRDAO.showErrorMessageAndReport(webContent, "目前無法訂票", "送出訂票發生未預期的錯誤！");

			}
		});
		
	}
	
	/**
	 * When verifyOrder returns false it has already called the callback, so nothing else may
	 * report. Otherwise the page title decides whether this is the confirmation page or the
	 * completion page.
	 */
	private static void checkOrderStatus(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
		
		if(verifyOrder(webContent, order, html, callback)){ //驗證訂票結果
		
			if(html.data.contains("<title>台灣高鐵網路訂位 &gt; 取票資訊</title>")){ //確認訂單
				
				confirmOrder(webContent, order, html, callback);
				
			} else if(html.data.contains("<title>台灣高鐵網路訂位 &gt; 完成訂位</title>")) { //訂位成功

				orderSuccess(order, html, callback);
			
			} else {
				
				// A page with no error panel and neither known title is treated as unexpected and
				// asks the user to report.
				order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
				order.message = "檢查訂票狀態發生未預期的錯誤。";
				
				callback.onComplete(order);
				
			}
			
		}
		
	}
	
	/**
	 * Returns false when the error panel is present or could not be read. The callback has then
	 * already been called, so the caller must not report again.
	 */
	public static boolean verifyOrder(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {

		boolean isVerify = true;
		
		try {
			
			// The error panel's text becomes the order message shown to the user. Any exception
			// while extracting it falls to the catch below, which reports
			// STATUS_CODE_FAIL_ASK_REPORT instead.
			if(html.data.contains("<span class=\"feedbackPanelERROR\">")) { //訂票失敗
			
				order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
				order.message = JieStringTools.substringAfterFromTo(html.data, 
						"<span class=\"feedbackPanelERROR\">", "</span>");
				
				// STATUS_CODE_FAIL_ASK_RETURN is set when the message mentions an ID number, and
				// STATUS_CODE_FAIL_ASK_RETRY otherwise. A sold-out message is replaced with fixed text.
				if(order.message.contains("身分證字號")) {
					order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
				} else if(order.message.contains("已售完")) {
					order.message = "很抱歉，車票已售完。";
				}
				
				isVerify = false;
				
				callback.onComplete(order);
				
			}
			
		} catch (Exception e) {
			
			JiePrint.print(e);
			
			order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
			order.message = "驗證訂票發生未預期的錯誤。";
			isVerify = false;
			
			callback.onComplete(order);
			
		}
		
		return isVerify;
		
	}
	
	//顯示訂票詳細資料
	private static void confirmOrder(final JieUIWebContent webContent, final JieRailOrder order, 
			final JieHTML html, final JieCallback callback) {
		
		try{
			
			// The price summary is kept on the order because parseTicketTips reuses it on the
			// completion page. A parse exception here is caught below and reported as
			// STATUS_CODE_FAIL_ASK_REPORT.
			order.priceInfo = getPriceInfo(order, html.data);
			
			JieAlert.showConfirm("訂票確認", order.priceInfo + "\n\n是否確定送出訂票？", new JieCallback(order) {
				
				@Override
				public void onComplete(Object returnObject, JiePassObject passObject) {
					
					// Slot 0 of passObject holds the order handed to the JieCallback constructor.
					JieRailOrder order = (JieRailOrder) passObject.getObject(0);
					
					int orderAction = Integer.parseInt(returnObject.toString());

					// Only 1 submits the form. Any other answer shows an ad and reports
					// STATUS_CODE_FAIL_AUTO_RETURN.
					if(orderAction == 1){
						
						sendConfirmOrderData(webContent, order, html, callback);
						
					} else {
						
						webContent.activity.showInterstitialAd();
						
						order.statusCode = JieRailOrder.STATUS_CODE_FAIL_AUTO_RETURN;
						callback.onComplete(order);
						
					}
					
				}
			});
			
		} catch(Exception e){
			
			order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
			order.message = "確認訂票發生未預期的錯誤。";
			callback.onComplete(order);
			
		}
		
	}
	
	/**
	 * Outbound only gives a single block. A round trip gives two labelled blocks whose total lines
	 * are renamed to outbound total and return total.
	 */
	private static String getPriceInfo(JieRailOrder order, String htmlData) throws Exception {
		
		//去程車票資訊
		String goTrainInfo = parsePriceInfo(order, htmlData, 0);
		
		String backTrainInfo = null;
		
		if(order.getBackTrain() != null){
			
			//返程車票資訊
			backTrainInfo = parsePriceInfo(order, htmlData, 1);
			
		}
		
		if(backTrainInfo != null){
		
			goTrainInfo = "[去程車票]\n" + goTrainInfo.replace("總票價", "去程總票價");
			goTrainInfo += "\n\n[返程車票]\n" + backTrainInfo.replace("總票價", "返程總票價");
			
		}
		
		return goTrainInfo;
		
	}
	
	/**
	 * goBack 0 or 1 picks the InfoArrival0 or InfoArrival1 row. The text after the row's first
	 * cell is split on closing cell tags, giving cell 0 = full fare, 1 = discount, 2 = student
	 * (only when ordered), followed by the total cell.
	 */
	private static String parsePriceInfo(JieRailOrder order, String htmlData, int goBack) throws Exception {

		String orderTotalPriceInfo = JieStringTools.substringAfterFromTo(htmlData, "InfoArrival" + goBack, "</tr>");
		orderTotalPriceInfo = JieStringTools.substringAfterFrom(orderTotalPriceInfo, "</td>");
		String[] orderTotalPriceInfoArray = orderTotalPriceInfo.split("</td>");
		
		String generalTicketPrice = "";
		
		// A cell containing an asterisk holds tickets of that category. The final replaceAll turns
		// each asterisk into the yuan-times text, so a span of 1490*2 shows as 1490元 x 2張.
		if(orderTotalPriceInfoArray[0].contains("*")){ //全票
			
			String generalTicketDiscountType = getDiscountTypeLabel(orderTotalPriceInfoArray[0]);
			
			if(!generalTicketDiscountType.equals("")) generalTicketDiscountType = "(" + generalTicketDiscountType + ")";
			
			generalTicketPrice = "全票：" 
					+ JieStringTools.substringAfterFromTo(orderTotalPriceInfoArray[0], "<span>", "</span>")
					+ "張" + generalTicketDiscountType;
			
		}
		
		String discountTicketPrice = "";
		
		if(orderTotalPriceInfoArray[1].contains("*")){
			
			String discountTypeLabel = "";
			
			if(order.discountTicketCountChild != 0) discountTypeLabel += "孩童/";
			if(order.discountTicketCountLove != 0) discountTypeLabel += "愛心/";
			if(order.discountTicketCountOld != 0) discountTypeLabel += "敬老/";
			
			if(!discountTypeLabel.equals("")){
				
				// Drops the trailing slash, so 孩童/愛心/ becomes 孩童/愛心.
				discountTypeLabel = discountTypeLabel.substring(0, discountTypeLabel.length() - 1);

			}
			
			discountTicketPrice = "\n" + discountTypeLabel + "優惠票：" 
					+ JieStringTools.substringAfterFromTo(orderTotalPriceInfoArray[1], "<span>", "</span>")
					+ "張";
			
		}
		
		String studentDiscountTicket = "";
		// The total sits in cell 2 without a student column and in cell 3 with one, because the
		// student cell shifts it right.
		String discountTicketTotalPriceIndex = "2";
		
		if(order.discountTicketCountStudent != 0){

			if(orderTotalPriceInfoArray[2].contains("*")){
				
				String studentDiscountTypeLabel = getDiscountTypeLabel(orderTotalPriceInfoArray[2]);

				if(!studentDiscountTypeLabel.equals("")) studentDiscountTypeLabel = "(" + studentDiscountTypeLabel + ")";
				
				studentDiscountTicket = "\n大學生優惠票：" 
						+ JieStringTools.substringAfterFromTo(orderTotalPriceInfoArray[2], "<span>", "</span>")
						+ "張" + studentDiscountTypeLabel;
				
			}
			
			discountTicketTotalPriceIndex = "3";
			
		}

		// The total amount is read from the price attribute of the total cell, not from its
		// visible text.
		String discountTicketTotalPrice = "\n-------------------------" +
				"\n總票價：" + JieStringTools.substringAfterFromTo(orderTotalPriceInfoArray[Integer.parseInt(discountTicketTotalPriceIndex)], "price=\"", "\"") + "元";

		return (generalTicketPrice + discountTicketPrice + studentDiscountTicket + discountTicketTotalPrice).replaceAll("\\*", "元 x ");
		
	}
	
	/**
	 * Returns an empty string when the fragment has no image. Otherwise the early-bird markers are
	 * checked first, then off.gif markers, then the off-peak marker, with specific markers before
	 * each family's generic label. An image with no known marker also gives an empty string.
	 */
	public static String getDiscountTypeLabel(String ticketHTML){
		
		if(!ticketHTML.contains("img src")) return "";
		
		if(ticketHTML.contains("irs_ind_eb")){

			if(ticketHTML.contains("irs_ind_ebH")){
				return "早鳥8折";
			} else if(ticketHTML.contains("irs_ind_eb2")){
				return "早鳥9折";
			} else if(ticketHTML.contains("irs_ind_ebX")){
				return "早鳥65折";
			} else {
				return "早鳥優惠";
			}

		} else if(ticketHTML.contains("off.gif")){
			
			if(ticketHTML.contains("15off")){
				return "85折優惠";
			} else if(ticketHTML.contains("30off")){
				return "7折優惠";
			} else if(ticketHTML.contains("50off")){
				return "5折優惠";
			} else {
				return "折扣優惠";
			}
			
		} else if(ticketHTML.contains("irs_offpeak_promo")){
			
			return "離峰優惠";
			
		}
		
		return "";
		
	}
	

	/**
	 * Runs only after the user confirms. It queues ID, phone, love/senior passenger IDs, agreement
	 * and submit, then runs them only if every element was found.
	 */
	private static void sendConfirmOrderData(final JieUIWebContent webContent, JieRailOrder order, 
			JieHTML html, JieCallback callback) {
		
		String alertMessage = null;
		
		if(html.data.contains("idNumber")) { //設定身分證字號
			
			webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("idNumber"), order.personId));
			
		} else alertMessage = "填入身分證字號發生錯誤！";
	
		if(html.data.contains("mobileInputRadio") && html.data.contains("mobilePhone")) { //設定手機號碼
			
			webContent.addJavaScript(webContent.clickElement(webContent.getElementById("mobileInputRadio")));
			webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("mobilePhone"), order.phoneNumber));
		
		} else alertMessage = "填入手機號碼發生錯誤！";
		
		if(order.discountTicketCountLove + order.discountTicketCountOld > 0) {
			
			// Love IDs come first and then senior IDs, matched position by position with the ID
			// fields in page order. For example 1 love and 2 senior tickets need exactly 3 fields,
			// or the error message is set.
			ArrayList<String> orderDiscountTicketPersonIdList = new ArrayList<String>();
			
			for(int i = 0; i < order.discountTicketCountLove; i++) {
				// Both ID maps are looked up by 0-based ticket index.
				orderDiscountTicketPersonIdList.add(order.discountTicketPersonIdLoveMap.get(i)); //愛心票身分證字號
			}
			
			for(int i = 0; i < order.discountTicketCountOld; i++) {
				orderDiscountTicketPersonIdList.add(order.discountTicketPersonIdOldMap.get(i)); //敬老票身分證字號
			}
			
			try {
				
				ArrayList<String> discountTicketPersonIdInputFieldList = getElementPersonIdList(html.data);
				
				if(orderDiscountTicketPersonIdList.size() == discountTicketPersonIdInputFieldList.size()){
					
					for(int i = 0; i < discountTicketPersonIdInputFieldList.size(); i++) {
						webContent.addJavaScript(webContent.setElementValue(webContent.getElementById(discountTicketPersonIdInputFieldList.get(i)), orderDiscountTicketPersonIdList.get(i)));
					}
					
				} else alertMessage = "填入愛心/敬老票身分證字號發生錯誤！";

			} catch (Exception e) {
				alertMessage = "填入愛心/敬老票身分證字號發生錯誤！";
			}
			
		}

		// Agreement and submit are queued after all the fields, so submitting is the last queued
		// step.
		if(html.data.contains("agree") && html.data.contains("isSubmit")) { //勾選同意並送出訂票
			
			webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("agree")));
			webContent.addJavaScript(webContent.clickElement(webContent.getElementById("isSubmit")));
			
		} else alertMessage = "送出訂票發生錯誤！";
			
		if(alertMessage == null){

			webContent.runJavaScript(new JieCallback() {
				
				@Override
				public void onComplete(Object returnObject, JiePassObject passObject) {
					
					boolean isSetBookingForm = (Boolean) returnObject;
					
					JiePrint.print("填入訂票資料結果：" + isSetBookingForm);
					
					// A true result stays silent; the completion page then arrives through
					// setUpOrderDataOnPageFinished.
					if(!isSetBookingForm) showErrorMessageAndReport(webContent, "目前無法訂票", "填入訂票資料發生錯誤！");
					
				}
				
			});
			
		} else showErrorMessageAndReport(webContent, "目前無法訂票", alertMessage);
		
	}
	
	
	/**
	 * Each pass cuts from a passenger panel id up to and including the ID-radio suffix. It keeps
	 * that cut, trimmed to start at the panel prefix, only if it mentions the ID label, then
	 * continues the search after it. The list thus holds element IDs in page order.
	 */
	private static ArrayList<String> getElementPersonIdList(String htmlData) throws Exception {
		
		ArrayList<String> elementPersonIdList = new ArrayList<String>();
		
		while(htmlData.contains("_passengerDataInputRadio_passengerDataIdNumber")) {
			
			String elementPersonId = JieStringTools.substringAfterFromIncludeTo(htmlData, 
					"id=\"BookingS3Form_TicketPassengerInfoInputPanel", "_passengerDataInputRadio_passengerDataIdNumber");
			
			if(elementPersonId.contains("身分證字號")){
				
				elementPersonId = JieStringTools.substringFrom(elementPersonId, "BookingS3Form_TicketPassengerInfoInputPanel");
				
				elementPersonIdList.add(elementPersonId);
				
			}
			
			htmlData = JieStringTools.substringAfterFrom(htmlData, elementPersonId);
			
		}

		return elementPersonIdList;
		
	}
	
	private static void orderSuccess(JieRailOrder order, JieHTML html, JieCallback callback){

		try {
			
			// STATUS_CODE_SUCCESS is set before parsing. A parse failure replaces it with
			// STATUS_CODE_FAIL_ASK_REPORT, and no ticket is stored in that case.
			order.statusCode = JieRailOrder.STATUS_CODE_SUCCESS;
			order.message = "已幫您訂到車票。";
			
			String ticketCode = parseTicketCode(html.data);
			
			String ticketMessage = parseTicketTips(order, html.data);
			
			// parseTicketTips catches its own errors, so only parseTicketCode or insertTicket can
			// reach the catch below and turn the success into a report request.
			JieRailTicketDAO.insertTicket(new JieRailTicket("THSR", ticketCode, ticketMessage, order));
			
			callback.onComplete(order);
			
		} catch(Exception e){
			
			order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
			order.message = "取得訂票代碼發生未預期的錯誤。";
			
			callback.onComplete(order);

		}
		
	}
	
	/**
	 * Takes the first content_key span after the reservation-code label as the ticket code.
	 */
	private static String parseTicketCode(String result) throws Exception{
		
		String info = JieStringTools.substringAfterFrom(result, "訂位代號");
		
		String ticketCode = JieStringTools.substringAfterFromTo(info, "class=\"content_key\"><span>", "</span>");
		
		return ticketCode;
		
	}
	
	/**
	 * Builds line-broken text of seats, the price summary kept from confirmOrder, and the payment
	 * deadline, plus masked IDs and a pickup reminder for love or senior tickets.
	 */
	private static String parseTicketTips(JieRailOrder order, String result) {
		
		String ticketTips = "";
		
		try{
			
			String info = JieStringTools.substringAfterFrom(result, "訂位代號");
			
			String paymentExpirationDate = JieStringTools.substringAfterFromTo(info, "付款期限：</span><span>", "</span>");

			String goSeatInfo = JieStringTools.substringAfterFromTo(JieStringTools.substringAfterFromTo(info, "setTrainPrice0", "</tr>"), "<td>", "</td>");
			// Commas between seat entries become a full-width bar.
			goSeatInfo = goSeatInfo.replaceAll(",", "｜");
			
			String backSeatInfo = null;
			
			if(info.contains("setTrainPrice1")){
				backSeatInfo = JieStringTools.substringAfterFromTo(JieStringTools.substringAfterFromTo(info, "setTrainPrice1", "</tr>"), "<td>", "</td>");
				backSeatInfo = backSeatInfo.replaceAll(",", "｜");
			}
			
			// Round trips label both seat lines. A one-way ticket shows the seat text without a
			// label.
			if(backSeatInfo != null){
				
				ticketTips = "去程座位：" + goSeatInfo + "<br>返程座位：" + backSeatInfo + "<br><br>" +
						order.priceInfo.replaceAll("\n", "<br>") +
						"<br><br>(付款期限：" + paymentExpirationDate + ")";
				
			} else {
				
				ticketTips = goSeatInfo + "<br><br>" +
						order.priceInfo.replaceAll("\n", "<br>") +
						"<br><br>(付款期限：" + paymentExpirationDate + ")";
				
			}
			
			if(order.discountTicketCountLove != 0 || order.discountTicketCountOld != 0){
			
				if(order.discountTicketCountLove != 0){
					
					// Only the love section starts with a blank break; senior lines follow it
					// directly.
					ticketTips += "<br><br>";
					
					for(int i = 0; i < order.discountTicketCountLove; i++){
						
						String maskPersonId = order.discountTicketPersonIdLoveMap.get(i);
						// Keeps the first three characters and everything from index 7 on, so
						// ABCDEFGHIJ becomes ABC****HIJ. An ID shorter than seven characters
						// throws, and the catch replaces the whole text.
						maskPersonId = maskPersonId.substring(0, 3) + "****" + maskPersonId.substring(7);
						
						ticketTips += "<br>愛心票取票代碼：" + maskPersonId;
						
					}
					
				}
				
				if(order.discountTicketCountOld != 0){
					
					for(int i = 0; i < order.discountTicketCountOld; i++){
						
						String maskPersonId = order.discountTicketPersonIdOldMap.get(i);
						maskPersonId = maskPersonId.substring(0, 3) + "****" + maskPersonId.substring(7);
						
						ticketTips += "<br>敬老票取票代碼：" + maskPersonId;
						
					}
					
				}
				
				ticketTips += "<br><br>提醒您：敬老票及愛心票無法於車站自動售票機或T-EX行動購票App取票，請您攜帶優待旅客之身分證明文件(如:身分證、身心障礙手冊)至車站售票窗口辦理。";
				
			}

		}catch(Exception e){
			// Any failure replaces the whole text with an error line, and orderSuccess still
			// stores the ticket.
			JiePrint.print(e);
			ticketTips = "查詢發生錯誤";
		}

		return ticketTips;
		
	}

}
