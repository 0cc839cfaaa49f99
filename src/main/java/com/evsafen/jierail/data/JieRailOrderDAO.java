/*
 * Routes each step of placing a booking order to the TRA or THSR helper, chosen by the query type
 * of the order's outbound train. A web content calls these hooks as its page goes through its load
 * stages, and each call is forwarded only where the matching helper handles that stage. An order
 * whose type is neither TRA nor THSR gets an empty URL and no action from the other hooks.
 */
package com.evsafen.jierail.data;

import com.evsafen.jierail.data.THSR.JieRailOrderTHSRDAO;
import com.evsafen.jierail.data.TRA.JieRailOrderTRADAO;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.vo.JieHTML;

public class JieRailOrderDAO {
	/**
	 * Starts empty, so an unknown type returns "" rather than null.
	 */
	public static String getOrderUrl(JieRailOrder order){
		String url = "";
		if(order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)){
			url = JieRailOrderTRADAO.getOrderUrl(order);
		}else if(order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)){
			url = JieRailOrderTHSRDAO.getOrderUrl(order);
		}
		return url;
	}
	/**
	 * Only TRA reacts to resource loads; for THSR the call does nothing.
	 */
	public static void setUpOrderDataOnLoadResource(JieUIWebContent webContent, String url, JieRailOrder order){
		if(order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)){
			JieRailOrderTRADAO.setUpOrderDataOnLoadResource(webContent, url, order);
		}else if(order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)){
			
		}		
	}
	/**
	 * Both types take part in the page-started stage.
	 */
	public static void setUpOrderDataOnPageStarted(JieUIWebContent webContent, String url, JieRailOrder order){
		if(order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)){
			JieRailOrderTRADAO.setUpOrderDataOnPageStarted(webContent, url, order);
		}else if(order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)){
			JieRailOrderTHSRDAO.setUpOrderDataOnPageStarted(webContent, url, order);
		}		
	}
	/**
	 * Progress completion is handled only for TRA orders.
	 */
	public static void setUpOrderDataOnProgressComplete(JieUIWebContent webContent, String url, JieRailOrder order){
		if(order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)){
			JieRailOrderTRADAO.setUpOrderDataOnProgressComplete(webContent, url, order);
		}else if(order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)){
			
		}	
	}
	public static void setUpOrderDataOnPageFinished(JieUIWebContent webContent, String url, JieRailOrder order){
		if(order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)){
			JieRailOrderTRADAO.setUpOrderDataOnPageFinished(webContent, url, order);
		}else if(order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)){
			JieRailOrderTHSRDAO.setUpOrderDataOnPageFinished(webContent, url, order);
		}	
	}
	/**
	 * The verification code is submitted only for THSR; a TRA order does nothing here.
	 */
	public static void sendOrder(JieUIWebContent webContent, JieRailOrder order, String varifyCode){
		if(order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)){
			
		}else if(order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)){
			JieRailOrderTHSRDAO.sendOrder(webContent, varifyCode);
		}		
	}
	/**
	 * Both types handle the finished HTML and receive the callback to report their result.
	 */
	public static void loadHTMLComplete(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback jieCallback){
		if(order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)){
			JieRailOrderTRADAO.loadHTMLComplete(webContent, order, html, jieCallback);
		}else if(order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)){
			JieRailOrderTHSRDAO.loadHTMLComplete(webContent, order, html, jieCallback);
		}
	}
}
