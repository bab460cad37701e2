package tallanex.server.idm;

import idman.mngt.Context;
import idman.mngt.Management;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * This Servlet simulates part of a shop. It is capable to sell articles. If a user wants to buy an article, it is
 * necessary to have the address of the user, to which the article will be delivered. That is the point, where the
 * Identity Manager comes in play !<br>
 * When the shop has to know the address of a client, it first looks at the data already received through the
 * Identity Manager and, if that is not enough, requests the name and the home or business address from it.<br>
 * If the shop gets the data, a page is shown with the bought article and the address, to which the delivery
 * is being sent.
 */
	
public class ShopServlet extends HttpServlet { 
	
	/**
	 * Sets debug output, visible on stdout or stderr.
	 * 
	 * Default value is false.
	 * 
	 * If set to true, the query string, the chosen language, the parsed article number and
	 * the time needed for getManagement are printed.
	 */
	public static boolean debug = false;

	public static final int goodsCount = 20;

	/**
	 * Order in which the personal data items of a buyer are read out and displayed.
	 */
	public String[] pdOrder = new String[]{
					"#user.department",
					"#user.name.prefix",
					"#user.name.given",
					"#user.name.family",
					"#user.home-info.telecom.telephone.loccode",
					"#user.home-info.telecom.telephone.number",
					"#user.home-info.online.email", 
					"#user.home-info.postal.street", 
					"#user.home-info.postal.postalcode",
					"#user.home-info.postal.city",
					"#user.business-info.telecom.telephone.loccode",
					"#user.business-info.telecom.telephone.number",
					"#user.business-info.online.email", 
					"#user.business-info.postal.street", 
					"#user.business-info.postal.postalcode",
					"#user.business-info.postal.city"
	};


	/**
	 * This method is needed to define the behavior of this servlet on requests, that are GET-messages for that we would
	 * like to return html code back.
	 * @param request Request
	 * @param response Where to put the html-code in
	 * @throws IOException Used for writing into the response
	 * @throws ServletException Servlet failure
	 */
	public void doGet (HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException
	{
		response.setContentType("text/html");
		PrintWriter out = response.getWriter ();


		if(debug) System.out.println("QueryString: "+request.getQueryString());

		// get parameter out of query-string
		String lang = "de";
		if(request.getQueryString()!=null){
			// The last "lang=" in the query wins. For "article=3&lang=en", substring(langIdx+5)
			// yields "en", and the trailing "&..." cut below removes any further parameters.
			int langIdx = request.getQueryString().lastIndexOf("lang=");
			if(langIdx>=0){
				String s = request.getQueryString().substring(langIdx+5);
				langIdx = s.indexOf("&");
				if(langIdx>=0)
					s = s.substring(0,langIdx);
				if(!s.equals(""))
					lang = s;
			}
		}
		if(debug) System.out.println("ShopFrame: Language: "+lang);
		// Only "en" selects English; every other value, including unknown codes, falls back to
		// German.
		Locale locale = Locale.GERMAN;
		if(lang.equals("en"))
			locale = Locale.ENGLISH;
		if(debug) System.out.println("ShopFrame: Language: "+locale.getLanguage());

		String page="";
		
		// The top and menu fragments come first, and the bottom fragment is appended last, so the
		// content cell opened below sits between them.
		page+=getFileContent(getFile(ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("TOP")));
		page+=getFileContent(getFile(ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("MENU")));

		page+="<td background=\"../webshop/mitte_bg.png\" class=\"content\">\n";

		Management idManager=null;
		Context context=null;
		// Look for the identity manager context
		Object contextObject = request.getAttribute("org.ssonet.context");
		// Without an identity manager context, no purchase is attempted at all.
		if(contextObject!=null && contextObject instanceof Context){
			context = (Context)contextObject;
if(debug) msg();
if(debug) out("getOtherResource: getManagement()");
			idManager=context.getManagement();

if(debug) msg();

			boolean purchaseCompleted = true;
			int goodIndex = -1;

			// read request to get the "article" parameter
			String q=request.getQueryString();
			if(debug) System.out.println("ShopFrame: QueryString:"+q);
			// An absent or empty query string skips the purchase and only asks the user to choose
			// an article.
			if(q!=null && q.length()>0){
			// remove the string up to and included the article parameter
				int idx = q.indexOf("article=");
				if(idx>=0){
					q = q.substring(idx+8);
					if(debug) System.out.println("ShopFrame: String after removing article=:"+q);
					// remove all following parameters
					idx = q.indexOf("&");
					if(idx>=0)
						q = q.substring(0,idx);
					// parse goodIndex
					try{
						if(debug) System.out.println("ShopFrame: String (only the number):"+q);
						goodIndex = Integer.parseInt(q);
					}catch(Exception e){
						if(debug) System.err.println("ShopFrame: GoodIndex="+q+". This is an invalid number.");
					}
				}
				// Accepted indexes run from 0 to goodsCount inclusive. A query without "article="
				// or with a non-numeric value leaves goodIndex at -1 and ends here.
				if( goodIndex<0 || goodIndex>goodsCount){
					if(debug) System.err.println("ShopFrame: Invalid goodIndex.");
					purchaseCompleted=false;
					page += "<div class=\"error\">";
					page +=ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("ORDER_ERROR");
					page += "</div>";
				}else{

					// Now the goodIndex should be ok, now there goes the part, where the IDM is consulted
					Hashtable buyerData = new Hashtable();
					// Data already received is checked first, and a new request is sent to the
					// identity manager only when that data is insufficient.
					if(!getBuyerData(buyerData, idManager, context)){
						if(!requestBuyerData(buyerData, idManager, context)){
							purchaseCompleted=false;
							page += ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("NEED_ADDRESS");
							page += "<br>\n";
							// With partial data, each item received so far is listed in pdOrder
							// order. Otherwise the user is told that no data arrived.
							if(buyerData.keys().hasMoreElements()){
								page += ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("HAVE_FOLLOWING_DATA");
								page += "<br><br>\n";
								for(int i = 0; i < pdOrder.length; i++){
									String pdItem = (String)buyerData.get(pdOrder[i]);
									if(pdItem!=null)
										page += ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString(pdOrder[i].substring(1))+": "+escapeHtml(buyerData.get(pdOrder[i]))+"<br>\n";
								}
							}else{
								page += ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("GOT_NO_DATA_FROM_YOU");
								page += "<br><br>\n";
							}
							page += ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("PLEASE_CONFIGURE_YOUR_IDM")+"<br>\n"+
									ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("SO_THAT_WE_GET_ACCESS_TO_YOUR_ADDRESS_DATA")+"<br><br>\n";
						}
					}
					if(purchaseCompleted){
				
						page += "<center><table border=\"0\" width=\"90%\" background=\"menu_bg.png\">\n<tr><td align=\"center\"><h3>"+	
								ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("THANKS_FOR_BUYING")+
								"</h3></td></tr></table></center><br><br>";
						// The article title key is built from the index, e.g. 7 gives "ARTICLE_7".
						page += ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("ARTICLE_BOUGHT")+"<b> "+
								ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("ARTICLE_"+Integer.toString(goodIndex))+"</b><br><br>";
						page += ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("ARTICLE_IS_DELIVERED_TO_FOLLOWING_ADDRESS")+"<br>";
						page += "<table width=\"70%\" border=\"0\" bgcolor=\"white\"><tr><td>\n";
				
						// A complete business address wins, even if a complete home address was
						// also received; the department line is printed only in this branch.
						if(businessAddressComplete(buyerData)){
							page += escapeHtml(buyerData.get("#user.department"))+"<br>\n";
							page += escapeHtml(buyerData.get("#user.name.given"))+" "+escapeHtml(buyerData.get("#user.name.family"))+"<br>\n";
							page += escapeHtml(buyerData.get("#user.business-info.postal.street"))+"<br>\n";
							page += escapeHtml(buyerData.get("#user.business-info.postal.postalcode"))+" "+escapeHtml(buyerData.get("#user.business-info.postal.city"))+"<br>\n";
						} else {
							// buyer's address is home address
							page += escapeHtml(buyerData.get("#user.name.given"))+" "+escapeHtml(buyerData.get("#user.name.family"))+"<br>\n";
							page += escapeHtml(buyerData.get("#user.home-info.postal.street"))+"<br>\n";
							page += escapeHtml(buyerData.get("#user.home-info.postal.postalcode"))+" "+escapeHtml(buyerData.get("#user.home-info.postal.city"))+"<br>\n";
						}
						page += "</td></tr></table><br>";
					}
				}
			} else {
				page += "<div class=\"error\">";
				page += ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("PLEASE_COOSE_AN_ARTICLE_FIRST");
				page += "</div>";
			}
		}else{
			page += "<b>"+ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("NO_IDM_USED")+"</b><br>";
			page += "<b>"+ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("DRIM_SHOP_ONLY_USABLE_WITH_IDM")+"</b><br>";
		}
		page += "<br><br>";
		page += "<center><table border=\"0\" background=\"menu_bg.png\"><tr><td><a href=\"../webshop/"+ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("SHOP")+"\">"+
				ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("BACK_TO_THE_SHOP")+
				"</a></td></tr></table></center>";
		page += "</td>\n";
		page += getFileContent(getFile(ResourceBundle.getBundle("tallanex/server/idm/locale",locale).getString("BOTTOM")));
		out.println (page);
	}

	private String s;
	private long t;
	/**
	 * This method prints a message and remembers it together with the current time, so that
	 * the next {@link #msg()} call can print the time elapsed since then.
	 * @param s -message (and maybe the method name, which uses this message)
	 */
	private void out(String s){
		this.s=s;
		this.t=System.currentTimeMillis();
		System.out.println(s);
	}

	/**
	 * This method finishes messages sent out by usage of {@link #out(String)}. It calculates
	 * the consumed time and prints it out as part of the message.
	 */
	private void msg(){
		// t is replaced by the elapsed time, so each out call should be followed by exactly one
		// msg call; a second msg would subtract from an elapsed value instead of a timestamp.
		this.t = System.currentTimeMillis()-this.t;
		System.out.println(this.s+": "+this.t);
	}

	/**
	 * Encodes a value as HTML text.
	 */
	private static String escapeHtml(Object o){
		// A null value is rendered as the text "null", because String.valueOf is used.
		String v = String.valueOf(o);
		StringBuffer sb = new StringBuffer(v.length());
		for(int i = 0; i < v.length(); i++){
			char c = v.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * Retrieve buyer data already received by the Identity manager. All received items of pdOrder are put
	 * into buyerData. If required data is missing, this fact will be returned by the return value false.
	 * @param buyerData The (empty) hashtable, where retrieved data from IDM will be put in
	 * @param idManager The implementation of Management to access to user data via method getReceivedData(lead,context)
	 * @param context Used to select the correct user
	 * @return True if required data is in buyerData, false otherwise
	 */
	private boolean getBuyerData(Hashtable buyerData, Management idManager, Context context){
	    
		byte[][] dataField;
		for(int i = 0; i < pdOrder.length; i++){
			dataField=idManager.getReceivedData(pdOrder[i], context);
			if(dataField.length>0){
				// Only the first value of each item is kept, and its bytes are decoded with the
				// platform default charset.
				buyerData.put(pdOrder[i],new String(dataField[0]));
			}
		}

		return receivedEnoughData(buyerData);
	}

	/**
	 * Try to get needed buyer data by requesting them from the IDM, first with the home address,
	 * then with the business address.
	 * If requested data are with all required data, true will be returned.
	 * @param buyerData Contains initially all received data, and finally all needed buyer data
	 * @param idManager Management implementation, used for communication with identity manager
	 * @param context The user related context information
	 * @return True if received data contains all the necessary data, false otherwise
	 */
	private boolean requestBuyerData(Hashtable buyerData, Management idManager, Context context){

		String []privateData;
		String []recipient;
		String []purpose;
		String retention;
		// get name data and address data for delivery
		// alternative one: take home_info_*
		privateData = new String[5];
		privateData[0] = "#user.name.given";
		privateData[1] = "#user.name.family";
		privateData[2] = "#user.home-info.postal.street";
		privateData[3] = "#user.home-info.postal.postalcode";
		privateData[4] = "#user.home-info.postal.city";

		// recipient data to be set
		recipient = new String[1];
		recipient[0] = "ours";

		// purpose data to be set
		purpose = new String[1];
		purpose[0] = "current";

		// retention data to be set
		retention = "indefinitely";

		// The home address is requested first; the business request follows only if the data is
		// still insufficient. Items from earlier steps stay in buyerData, and later values for the
		// same key replace them.
		if(idManager.requestData(privateData, recipient, purpose, retention, context))
			for(int i = 0; i < privateData.length; i++){
				String id = privateData[i];
				byte[][] data = idManager.getReceivedData(id, context);
				if(data!=null && data.length>0){
					//first byte[] is used
					buyerData.put(id, new String(data[0]));
				}
			}

		// if necessary data is here, return ok
		if(receivedEnoughData(buyerData))
			return true;

		// else ask for alternative two: take business_info_*
		privateData = new String[6];
		privateData[0] = "#user.name.given";
		privateData[1] = "#user.name.family";
		privateData[2] = "#user.department";
		privateData[3] = "#user.business-info.postal.street";
		privateData[4] = "#user.business-info.postal.postalcode";
		privateData[5] = "#user.business-info.postal.city";
	
		// This request also asks again for both names, so values from this answer overwrite those
		// from the home request.
		if(idManager.requestData(privateData, recipient, purpose, retention, context))
			for(int i = 0; i < privateData.length; i++){
				String id = privateData[i];
				byte[][] data = idManager.getReceivedData(id, context);
				if(data!=null && data.length>0){
					//first byte[] is used
					buyerData.put(id, new String(data[0]));
				}
			}

		return receivedEnoughData(buyerData);
	}

	/**
	 * Checks if all necessary data were received from IDM
	 * @param buyerData Data received from IDM
	 * @return True if all necessary OK, false otherwise
	 */
	private boolean receivedEnoughData(Hashtable buyerData){

		/*
		 * following data is needed, to be able to deliver the goods:
		 * #user.name.given and #user.name.family
		 * and
		 * #user.home-info.postal.street and #user.home-info.postal.postalcode and #user.home-info.postal.city
		 * or 
		 * #user.department and #user.business-info.postal.street and #user.business-info.postal.postalcode
		 * and #user.business-info.postal.city
		 */

		// 1st CASE: names missing
		if(	(buyerData.get("#user.name.given")==null || buyerData.get("#user.name.given").equals("")) ||
			(buyerData.get("#user.name.family")==null || buyerData.get("#user.name.family").equals(""))
		){
    		return false;
		} else
		// 2nd CASE: names exist, home address incomplete
			if( (buyerData.get("#user.home-info.postal.street")==null || buyerData.get("#user.home-info.postal.street").equals("")) 	||
				(buyerData.get("#user.home-info.postal.postalcode")==null || buyerData.get("#user.home-info.postal.postalcode").equals("")) ||
				(buyerData.get("#user.home-info.postal.city")==null || buyerData.get("#user.home-info.postal.city").equals(""))
			){
					// 3rd CASE: department and business address are needed
					if(!businessAddressComplete(buyerData)){
			    		return false;
					}
			}
		return true;
	}

	/**
	 * Checks if the department and the whole business address were received
	 * @param buyerData Data received from IDM
	 * @return True if none of them is missing or empty, false otherwise
	 */
	private boolean businessAddressComplete(Hashtable buyerData){
		return !(
						(buyerData.get("#user.department")==null || buyerData.get("#user.department").equals(""))
						||
					(
						(buyerData.get("#user.business-info.postal.street")==null || buyerData.get("#user.business-info.postal.street").equals(""))
						||
						(buyerData.get("#user.business-info.postal.postalcode")==null || buyerData.get("#user.business-info.postal.postalcode").equals(""))
						||
						(buyerData.get("#user.business-info.postal.city")==null || buyerData.get("#user.business-info.postal.city").equals(""))
					));
	}

	/**
	 * Returns the file with the given name in the webshop directory.
	 * @return File
	 */
	private synchronized File getFile(String name) {
		// The path is resolved against the process working directory, so the server must be
		// started from the directory that contains "server/Jigsaw".
		return new File(new File("."), "server/Jigsaw/WWW/webshop/" + name);
	}

	/**
	 * Returns the file's content in form of a String object.
	 */
	private String getFileContent(File f) {
		String s="";
		try(FileInputStream fis = new FileInputStream(f)){
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int c;
			do{
				c=fis.read();
				if(c>=0)
					bytes.write(c);
			}while(c>=0);
			// The whole file is decoded at once using the platform default charset.
			s = bytes.toString();
			return s;
		}catch(Exception e){
			// file f may be null but that's OK
			if(debug) System.err.println("File "+(f==null?"!!!null!!!":f.getName())+" not found!");
		}
		// A missing or unreadable file yields an empty string, so the page is still sent without
		// that fragment.
		return "";
	}
}
