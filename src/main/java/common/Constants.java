/*
 * Holds shared configuration: server endpoint URLs, the app version number sent with requests, and
 * the message codes used by MsgThread and the UI handlers.
 */
package common;

//常量

final public class Constants {

	public static final String CFG_FILE = "telnoto_eduhelper";

	// url
	public static final String SERV_IP = "www.bikemap.example:8080/map/";

	public static final String URL_QueryBikeSite = "http://" + SERV_IP + "queryBikeSiteAction.action";
	public static final String URL_QueryBikeSiteUpdate = "http://" + SERV_IP + "queryBikeSiteUpdateAction.action";
	public static final String URL_Suggest = "http://" + SERV_IP + "addGuestMsgAction.action";
	public static final String URL_QueryAppversion = "http://" + SERV_IP + "queryAppVersionAction.action";
	
	/**
	 * Sent to the server as the sVersion form field.
	 */
	public static final int APP_VERSION = 1;
	
	public static final int TEST = 0;

		// message codes
		public static final int CMD_QueryBikeSite = 1;
		/**
		 * Codes share one switch per handler, so they must stay distinct; CMD_QueryVersion is both
		 * the request to the worker and the reply to the view handler.
		 */
		public static final int CMD_QueryVersion = 2;
		public static final int CMD_QueryLocalDB = 3;

		/**
		 * Reply codes the worker sends to a view handler with the cleaned JSON string as obj.
		 */
		public static final int CMD_MsgJsonBikeSite = 4;
		public static final int CMD_MsgJsonBikeSiteUpdate = 5;

		public static final int CMD_MsgSuggest = 6;
		public static final int CMD_LoadingShow = 7;
		public static final int CMD_LoadingDismiss = 8;

}
