/*
 * Shows bike sites as markers on a map and keeps a local SQLite copy of them in step with a
 * server. At startup the ViewHandler loads the stored rows of bike_site into the marker overlay.
 * It then asks the MsgThread worker for newer sites, passing the highest local id and the stored
 * db_version, and asks for the app version as well. The worker is given the ViewHandler, which
 * handles its results on the UI thread as CMD_QueryVersion, CMD_UpdateList and CMD_UpdateData
 * messages. Each returned site is written to bike_site and drawn, and the highest version_id seen
 * is saved in shared preferences. onResume and onPause start and stop the map engine and location
 * updates, and onDestroy tears down the engine and the worker's looper.
 */
package cn.com.telnoto.bike;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;

import common.CommonUtil;
import common.Constants;
import common.DbHelper;
import common.MsgThread;
import common.ViewAppVersion;
import common.ViewBikeSite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BikeSiteMap extends MapActivity {
	static String CLASS_TAG = "BikeSiteMap";
	/**
	 * Static, so it is shared by every instance of this activity; it stays null until onCreate has
	 * run findViewById.
	 */
	static  MapView mMapView= null; 
	/**
	 * Inflated once in onCreate and added to the map as a hidden child view.
	 */
	static View mPopView = null;
	/**
	 * Never changed from true, so the overlay and listener are always built; onPause and onResume
	 * dereference both whenever this flag is set.
	 */
	private boolean bIsLocation = true ;
	private GlobalApp app = null ;
	private String strJsonResult = null   ;
	private TextView tv = null ;
	
	LocationListener mLocationListener = null ;
	MyLocationOverlay mLocationOverlay = null ;
	
	/**
	 * Markers are appended to overitem.mGeoList, and they appear only after updateOverlay() is
	 * called.
	 */
	OverItemBike overitem = null;   	//存放图层方法的实例
	private DbHelper  dbHelper = null ;
	/**
	 * Time of the last Back press; it starts at 0, so the first press always gives a difference
	 * above 2000 ms and only shows the toast.
	 */
	private long mExitTime;
	/**
	 * Set on the first non-null fix, so the map animates to the user's position only once per
	 * activity.
	 */
	private boolean bLocationInit = false ;
	
	/**
	 * mMsgHandler posts commands to the worker thread, and mViewHandler receives its results on
	 * the UI thread.
	 */
	private MsgThread mMsgThread = null  ;
    private  Handler  mMsgHandler = null  ;
	private  ViewHandler  mViewHandler = null ;
	/**
	 * Highest id read from bike_site rows with flag=0; it is sent as arg1 of the startup
	 * CMD_QueryBikeSite.
	 */
	private int iMaxBikeSiteID = 0 ;
	/**
	 * Read from the "db_version" preference, with 0 when absent, and sent as arg2 of the startup
	 * CMD_QueryBikeSite.
	 */
	private int iLocalDbVersion = 0  ;

	private Button btnSate = null ;
	private Button btnQuery = null ;
	/**
	 * Non-null only while a manual query is in progress; CMD_UpdateList and onDestroy dismiss it
	 * and reset it to null.
	 */
	private ProgressDialog  mProgressDlg = null ;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        app = (GlobalApp)this.getApplication() ;
        
        // 获得IMEI码
        app.setsIMEI(CommonUtil.getIMEI(this)  ) ;
        // 获得IMSI码
        app.setsIMSI(CommonUtil.getIMSI(this)  ) ;
        
        tv = (TextView)findViewById(R.id.tvMain);
        btnSate = (Button) findViewById(R.id.sateBtn) ;
        btnQuery = (Button)findViewById(R.id.queryBtnMain);
        
		// The button label names the mode that the next tap will switch to, not the mode currently
		// shown.
		View.OnClickListener clickListenerChange = new View.OnClickListener() {
			public void onClick(View v) {
				
				if ( mMapView.isSatellite() )  
				{
					btnSate.setText("卫星模式") ;
					mMapView.setSatellite(false);
				}
				else
				{
					btnSate.setText("地图模式") ;
					mMapView.setSatellite(true);
				}
			}
		  };
		  
		  
		  
      	View.OnClickListener clickListenerQuery = new View.OnClickListener() 
      	{
      		public void onClick(View v) 
      		{
      			
    			// The dialog is shown before the network check, so on the offline branch it is
    			// dismissed and nulled at once; nulling matters because CMD_UpdateList dismisses
    			// only a non-null dialog.
    			mProgressDlg = new ProgressDialog(BikeSiteMap.this);
    			mProgressDlg.setTitle("正在查询...");
    			mProgressDlg.setMessage("请稍候！");
    			mProgressDlg.show();
    			
      			if(false == CommonUtil.isNetworkAvailable( BikeSiteMap.this )) {
      				Toast.makeText( BikeSiteMap.this , "网络不可用，请联网后再操作", Toast.LENGTH_SHORT ).show() ;
      				mProgressDlg.dismiss() ;
      				mProgressDlg = null ;
      			}
      			else
      			{
        			Message  cmdMsg = mMsgHandler.obtainMessage() ;
        			cmdMsg.what = Constants.CMD_QueryBikeSite ;   // 请求更新数据
        			// Unlike the startup request, which sends the stored max id and db_version,
        			// the manual query sends fixed values of 0 and 99999.
        			cmdMsg.arg1 = 0  ;
        			cmdMsg.arg2 = 99999 ;
        			cmdMsg.sendToTarget() ;
      			}
      		}
      	};

        btnSate.setOnClickListener(clickListenerChange);
        btnQuery.setOnClickListener(clickListenerQuery);
        findViewById(R.id.suggestBtn).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		startActivity(new Intent(BikeSiteMap.this, Suggest.class));
        	}
        });
        findViewById(R.id.exitBtnMain).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		showExitAlert();
        	}
        });
		
        // The ViewHandler is created here on the UI thread, so its handleMessage runs there; the
        // worker is handed it so it can post results back.
        mViewHandler = new ViewHandler() ;
        mMsgThread = new MsgThread( app, mViewHandler) ;
        mMsgThread.start() ;
        mMsgHandler =  mMsgThread.getHandler() ;

        
        // Queries and writes in ViewHandler each open a database from this helper and close it
        // when done.
        dbHelper = new DbHelper( this ) ;
        
        //用以创建一个新的地图引擎实例，并进行初始化
        if ( app.mBMapMan  == null)
        	{
        		// The engine lives on the application object and is created only when absent;
        		// onDestroy destroys it and sets it to null, so the next activity creates a new
        		// one.
        		app.mBMapMan = new BMapManager(getApplication());
        		app.mBMapMan.init( app.mStrKey , new GlobalApp.MyGeneralListener());
        	}
        	//启动百度地图
        	app.mBMapMan.start();
        	// The engine must be started before initMapActivity, and both steps must come before
        	// the MapView is looked up and configured.
        	super.initMapActivity( app.mBMapMan );
        	
        	// 对MapView初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		//设置启用内置的缩放控件； 
		mMapView.setBuiltInZoomControls(true);
		
		//MapController 控制地图的中心点、缩放级别等
		mMapView.setDrawOverlayWhenZooming(true);
		
		// Coordinates are latitude and longitude in millionths of a degree; this centre is shown
		// only until the first location fix.
		GeoPoint point = new GeoPoint(37852237, 112568421);
		mMapView.getController().setCenter(point);
		mMapView.getController().setZoom( 15 );
		
		if (bIsLocation) {
			mLocationOverlay = new MyLocationOverlay(this, mMapView);
			if (mLocationOverlay == null) {
				Log.e(CLASS_TAG, "mLocationOverlay is null");
				return;
			}
			mMapView.getOverlays().add(mLocationOverlay);
			// Every non-null fix stores longitude and latitude as strings on the app object; the
			// first fix also converts degrees to microdegrees, e.g. 30.5 becomes 30500000, and
			// animates the map there.
			mLocationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (location != null) {
						double dLng = location.getLongitude();
						double dLat = location.getLatitude();
						app.setsLng(String.valueOf(dLng)) ;
						app.setsLat(String.valueOf(dLat)) ;
						
					}

					if (location != null && bLocationInit == false) {
						GeoPoint pt = new GeoPoint(
								(int)(location.getLatitude()*1E6),
								(int)(location.getLongitude()*1E6)
								);
						mMapView.getController().animateTo(pt);
						
						bLocationInit = true ;
					}

				}
			};

		}
		
		Drawable marker = getResources().getDrawable(R.drawable.iconmarka);  //得到需要标在地图上的资源
		// Bounds must be set before the overlay draws the drawable; here they cover its intrinsic
		// size with the top-left at 0,0.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());   //为maker定义位置和边界
		overitem = new OverItemBike(marker, this,0);   
		mMapView.getOverlays().add(overitem);   //添加ItemizedOverlay实例到mMapView
		
		//加载PopupOverlay涉及方法
		mPopView = super.getLayoutInflater().inflate(R.layout.popview,
					null);
		// The popup is attached at TOP_LEFT with a null geo point and stays GONE until something
		// makes it visible.
		mMapView.addView( mPopView,
						new  MapView.LayoutParams(
								MapView.LayoutParams.WRAP_CONTENT, 
								MapView.LayoutParams.WRAP_CONTENT,
								null,
								MapView.LayoutParams.TOP_LEFT)
				);
		mPopView.setVisibility(View.GONE);
		
		// With no stored value, db_version is 0, so the first incremental query reports version 0.
		SharedPreferences sp = getSharedPreferences( Constants.CFG_FILE , MODE_PRIVATE) ;
		if( sp != null )
		{
			iLocalDbVersion = sp.getInt( "db_version" , 0 );
		}
		Log.d( CLASS_TAG ,   "db_version = " + iLocalDbVersion);
		
		// Loading the local database is queued through the view handler, so it runs after onCreate
		// returns; it then sends the incremental CMD_QueryBikeSite to the worker.
		Message msg = mViewHandler.obtainMessage() ;
		msg.what=ViewHandler.CMD_QueryLocalDB ;
		msg.sendToTarget() ;
		
		msg = mMsgHandler.obtainMessage() ; 
		msg.what = Constants.CMD_QueryVersion ;   // 请求版本信息
		msg.sendToTarget() ;	
		
		// Only a settings prompt is shown when offline; the local load and the version query are
		// still queued above.
		if( false == CommonUtil.isNetworkAvailable( BikeSiteMap.this )){
			setPhoneNetConnect( BikeSiteMap.this ) ;
		}
    }
    
    @Override
	protected void onDestroy() 
	{
		// The engine is destroyed and set to null so that the next onCreate builds a fresh one.
		if (app.mBMapMan != null) {
			app.mBMapMan.destroy();
			app.mBMapMan = null;
		}
		if ( mProgressDlg != null ) {
			mProgressDlg.dismiss() ;
			mProgressDlg = null ;
		}
		
		// Quitting the looper behind mMsgHandler ends the worker's message loop and drops any
		// messages still queued for it.
		mMsgHandler.getLooper().quit() ;
		
		super.onDestroy();
	}
    
	@Override
    protected void onPause() 
    {
		Log.d(CLASS_TAG, "onPause");
		// This undoes what onResume enables: location updates, my-location, the compass and the
		// map engine.
		if (bIsLocation) {
			app.mBMapMan.getLocationManager().removeUpdates(
					mLocationListener);
			mLocationOverlay.disableMyLocation();
			mLocationOverlay.disableCompass();
		}
 		app.mBMapMan.stop();
        super.onPause();
    }
    
    @Override  
    protected void onResume() 
    {
    	Log.d(CLASS_TAG, "onResume");
		// onResume runs after onCreate, so the listener and overlay already exist when they are
		// registered here.
		if (bIsLocation) {
			 app.mBMapMan.getLocationManager()
					.requestLocationUpdates(mLocationListener);
			mLocationOverlay.enableMyLocation();
			mLocationOverlay.enableCompass();
		}
		app.mBMapMan.start();
        super.onResume();
    }
    
    @Override
    protected boolean isRouteDisplayed() 
    {
        return false;
    }

    private class ViewHandler extends   Handler
    {
    	static final String  CLASS_TAG = "ViewHandler" ;
        public static final int CMD_QueryLocalDB = 3 ;     // 查询本地系统数据库
        public static final int   CMD_UpdateList = 4 ;       //   查询最新数据
     	public static final int   CMD_UpdateData = 5 ;     //  更新最新数据

    	
    	@Override
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    		Log.d(CLASS_TAG  , " ViewHandler  "  + msg.what );
    		switch (msg.what)
    		{
    		// Parses a JSON array of versions and keeps only the last element. An update prompt
    		// appears only when its app_version_id is greater than Constants.APP_VERSION; if
    		// parsing fails before the first element is read, vAppVersion stays null and no prompt
    		// appears.
    		case Constants.CMD_QueryVersion:   // 版本信息
    			String strVersion = (String)msg.obj ;    		
    			ViewAppVersion   vAppVersion = null ;
    			Log.d(CLASS_TAG  , "strVersion="+strVersion );

     			
        		try {
					JSONArray jsonArrayVersion = new JSONArray( strVersion );	
            		for( int i=0 ; i<jsonArrayVersion.length() ; i++ ){
            			JSONObject obj = (JSONObject) jsonArrayVersion.opt(i);
            			vAppVersion = new  ViewAppVersion() ;
            			vAppVersion.setApp_version_id(obj.getLong("app_version_id"));
            			vAppVersion.setChange_list(obj.getString("change_list"));
            			vAppVersion.setApp_url( obj.getString("app_url") );
            			vAppVersion.setCreated_date( obj.getString("created_date") );
           		}
            	}  catch (JSONException e) {
            		Log.e(CLASS_TAG,e.toString());
        			e.printStackTrace();
        		}
            	
       		if(     vAppVersion != null 
       				&&  vAppVersion.getApp_version_id().intValue() > Constants.APP_VERSION   ) 
        		{
        			 showAppUpdateAlert(vAppVersion) ;
        		}
        		
    			break;
    		// The local load sets iMaxBikeSiteID, so the server is asked only for sites after that
    		// id, together with the stored db_version.
    		case CMD_QueryLocalDB:
    			Log.d( CLASS_TAG  , "CMD_QueryLocalDB " ) ;
    			queryLocalBikeSite()  ;
    			
    			Log.d(CLASS_TAG  , "after queryLocalBikeSite "+" iMaxBikeSiteID="+iMaxBikeSiteID + " iLocalDbVersion=" + iLocalDbVersion ) ;
    			  
    			Message cmdMsg = mMsgHandler.obtainMessage() ;
    			cmdMsg.what = Constants.CMD_QueryBikeSite ;   // 请求更新数据
    			cmdMsg.arg1 = iMaxBikeSiteID ;  
    			cmdMsg.arg2 = iLocalDbVersion  ;
    			cmdMsg.sendToTarget() ;
	    
    			break;
    			
    		// The progress dialog is closed, and a toast with the row count shown, only when the
    		// array is non-empty and a manual query dialog is open. Each row is upserted into
    		// bike_site and drawn; a JSON error stops the loop, but rows already handled remain
    		// saved and are drawn by the updateOverlay call after the catch.
    		case CMD_UpdateList:
    			String str = (String)msg.obj ;    		
            	JSONArray jsonArray;
            	try {
            		jsonArray = new JSONArray( str );
            		
            			if( 	jsonArray.length() > 0 
            					&& mProgressDlg != null )
            			{
            				mProgressDlg.dismiss() ;
            				mProgressDlg = null ;
            				
            				Toast.makeText( BikeSiteMap.this , 
            						"更新" + jsonArray.length() + "条记录" ,
            						Toast.LENGTH_SHORT).show();
            					        		
            			}
            			
            	 		for( int i=0 ; i<jsonArray.length() ; i++ ){
            	 			JSONObject obj = (JSONObject) jsonArray.opt(i);
            	 			ViewBikeSite vBikeSite = new  ViewBikeSite() ;
            	 			vBikeSite.setId( obj.getLong("id") );
            	 			vBikeSite.setName(obj.getString("name"));
            	 			vBikeSite.setAddress( obj.getString("address") );
            	 			vBikeSite.setLon( obj.getString("lon") );
            	 			vBikeSite.setLat(obj.getString("lat"));
            	 			vBikeSite.setFlag( obj.getLong("flag"));
            	 			
            	 			addLocalBikeSite( vBikeSite ) ;
                 			Log.d( CLASS_TAG  , "from web id=" + vBikeSite.getId()+
                 					" name="+vBikeSite.getName() + " address=" + vBikeSite.getAddress()
                 					+ " lon="+vBikeSite.getLon() + " lat=" + vBikeSite.getLat()
                 					) ;
                 			addMarker( vBikeSite );
            	 		
            	 		}
            	}  catch (JSONException e) {
        			Log.e(CLASS_TAG,e.toString());
        			e.printStackTrace();
        		}
            		
            	overitem.updateOverlay() ;
            	break;
                
            // Handled like CMD_UpdateList, but also tracks the highest version_id. For example,
            // with a stored version of 3 and rows with versions 2, 5 and 4, iMaxDataVersion ends
            // at 5 and 5 is written. If no row has a higher version than the stored one, nothing
            // is written.
            case CMD_UpdateData:
    			String strUpdate = (String)msg.obj ;    		
    			int iMaxDataVersion = 0 ;
    			
            	JSONArray jsonArrayUpdate;
            	try {
            		jsonArrayUpdate = new JSONArray( strUpdate );
            				        		
            	 		for( int i=0 ; i<jsonArrayUpdate.length() ; i++ ){
            	 			JSONObject obj = (JSONObject) jsonArrayUpdate.opt(i);
            	 			ViewBikeSite vBikeSite = new  ViewBikeSite() ;
            	 			
            	 			Long  iVersion = obj.getLong("version_id") ; 
                 			Log.d( CLASS_TAG  , "iVersion="+iVersion) ;

            	 			if( iVersion.intValue() > iMaxDataVersion ){
            	 				iMaxDataVersion = iVersion.intValue()  ;
            	 			}
  
                 			vBikeSite.setId( obj.getLong("id") );
            	 			vBikeSite.setName(obj.getString("name"));
            	 			vBikeSite.setAddress( obj.getString("address") );
            	 			vBikeSite.setLon( obj.getString("lon") );
            	 			vBikeSite.setLat(obj.getString("lat"));
            	 			vBikeSite.setFlag( obj.getLong("flag"));
            	 			
            	 			addLocalBikeSite( vBikeSite ) ;
                 			Log.d( CLASS_TAG  , "from web update id=" + vBikeSite.getId()+
                 					" name="+vBikeSite.getName() + " address=" + vBikeSite.getAddress()
                 					+ " lon="+vBikeSite.getLon() + " lat=" + vBikeSite.getLat()
                 					) ;
                 			addMarker( vBikeSite );
            	 		
            	 		}
            	}  catch (JSONException e) {
        			Log.e(CLASS_TAG,e.toString());
        			e.printStackTrace();
        		}
            		
            	overitem.updateOverlay() ;
            	
        		SharedPreferences sp = getSharedPreferences( Constants.CFG_FILE , MODE_PRIVATE) ;
        		if ( sp != null && iMaxDataVersion > iLocalDbVersion ){
        			SharedPreferences.Editor editor = sp.edit() ;
        			editor.putInt("db_version",  iMaxDataVersion) ;
        			Log.d( CLASS_TAG , "write db_version="+iMaxDataVersion );
        			editor.commit() ;
        		}
            	
            	break;
                
    		}
    	}
    	
        /**
         * Reads rows with flag=0 in ascending id order and appends one marker per row to mGeoList
         * without clearing it. A bad coordinate skips only its own row, while a failed query
         * returns false before updateOverlay is reached.
         */
        private boolean queryLocalBikeSite( )
        {
    		SQLiteDatabase db = dbHelper.getReadableDatabase();
    		Log.d( CLASS_TAG , "db="+db);
        	String strSQL_Query = "select id, name, address, lon, lat from bike_site where flag=0 order by id asc" ;
        	Cursor cursor = null ;
        	try{
        		cursor = db.rawQuery( strSQL_Query , null);
        		Log.d( CLASS_TAG , "cnt="+cursor.getColumnCount() + " sum="+cursor.getCount()) ;
      
        		while ( cursor != null && cursor.moveToNext() ){
        			int id = cursor.getInt(0);
        			String  name =cursor.getString(1) ;
        			String  address = cursor.getString(2) ;
        			double lon = cursor.getDouble(3) ;
        			double lat = cursor.getDouble(4);
        			
        			// Because rows come in ascending order, this ends as the id of the last flag=0
        			// row; rows with other flags never raise it.
        			if ( id > iMaxBikeSiteID  )
        			{
        				iMaxBikeSiteID = id  ;
        			}
        			
        			
        			// add local overlayitem
        			try{
            			GeoPoint p = new GeoPoint(
            					(int) (lat * 1E6),
            					(int) (lon * 1E6)
            					);
            			 overitem.mGeoList.add(
            					 new OverlayItem( p ,   name,   address)
            					 );
        			}
        			 catch(  Exception  e ){
        				 Log.d( CLASS_TAG  , e.toString());
        			 }
        			 
            			Log.d( CLASS_TAG , 
            					"local_db id="+id + " name=" + name + " address=" + address
            					+ " lon=" + lon + " lat" + lat
            			)  ;
        			
                }
                cursor.close() ;
                db.close() ;
        		
        	} catch (Exception e) {
        		Log.d( ViewHandler.CLASS_TAG , e.toString());
        		if ( cursor != null ){
        			cursor.close() ;
        		}
        		db.close() ;
        		return false ;
        	} 
        	
        	Log.d( CLASS_TAG , "iMaxBikeSiteID =" + iMaxBikeSiteID);

        	overitem.updateOverlay() ;
        	return true ;
        }
        
        /**
         * Upserts one site by id: count(*) always returns a single row, so the loop runs once and
         * picks either UPDATE or INSERT. Each call opens and closes its own database, and any
         * error returns false after closing it.
         */
        private boolean addLocalBikeSite( ViewBikeSite vBikeSite )
        {
    		SQLiteDatabase db = dbHelper.getWritableDatabase();
    		Log.d( ViewHandler.CLASS_TAG , "db="+db);
        	
        	String sql="" ;
        	
        	// 判断是update还是inert
        	String strSQL_Query = "select count(*) as cnt from bike_site where id = " + vBikeSite.getId() ;
        	Cursor cursor = null ;
        	try{
        		cursor = db.rawQuery( strSQL_Query , null);
        	
        		while ( cursor.moveToNext() ){
        			int cnt = cursor.getInt(0);
        			
                    if ( cnt > 0  ){
                        sql = 
                         " update  bike_site  set name =   ?," +
               			"      address= ?," +
            			"      lon=     ?,"  +
            			"      lat=     ?," +
            			"       flag=    ?" +
            			"   where id=?"
            			;
               			Log.d( CLASS_TAG , sql ) ;
            			// The bind order must match the placeholders: the five SET columns first,
            			// then id for the WHERE clause.
            			db.execSQL(sql, new Object[] {
            					vBikeSite.getName(), vBikeSite.getAddress(),
            					vBikeSite.getLon(), vBikeSite.getLat(),
            					vBikeSite.getFlag(), vBikeSite.getId() }) ;

                    }else{
                		 sql = 
                                 " insert into bike_site   " +
                                 " ( id, name, address, lon, lat,flag )  values   " +
                                 " ( ?," +
                                 "      ?," +
                        			"     ?," +
                    			"     ?,"  +
                    			"     ? ," +
                    			"      ?" +
                    			" ) "
                    			;
                       			Log.d( CLASS_TAG , sql ) ;
                    			// Here id comes first, matching the column list of the INSERT.
                    			db.execSQL(sql, new Object[] {
                    					vBikeSite.getId(), vBikeSite.getName(),
                    					vBikeSite.getAddress(), vBikeSite.getLon(),
                    					vBikeSite.getLat(), vBikeSite.getFlag() }) ;
                    }
                }
                cursor.close() ;
                db.close() ;
        		
        	}  catch (Exception e) {
        		Log.d( ViewHandler.CLASS_TAG , e.toString());
        		if ( cursor != null ){
        			cursor.close() ;
        		}
        		db.close() ;
        		return false ;
        	} 
    
        	return true ;
        }

        /**
         * Site coordinates arrive as strings and are parsed here; a parse failure is logged and
         * the site is skipped. Only sites with flag 0 get a marker, the same rule the local query
         * applies.
         */
        private void  addMarker( ViewBikeSite vBikeSite  )
        {
        	// add local overlayitem
        try{
        		double lat = Double.parseDouble(vBikeSite.getLat()); 
        		double lon = Double.parseDouble(vBikeSite.getLon()); 
        			GeoPoint p = new GeoPoint(
        					(int) (lat * 1E6),
        					(int) (lon * 1E6)
        					);
        			if ( vBikeSite.getFlag().intValue() ==0 ) {
        				overitem.mGeoList.add(
        					 new OverlayItem( p ,   vBikeSite.getName(),   vBikeSite.getAddress() )
        					 );
        			}
         	}
        		 catch(  Exception  e ){
        			 Log.d( CLASS_TAG  , e.toString());
        		 }
        }
        
    }
    
    // 显示最新的APP版本信息
    protected void showAppUpdateAlert(final  ViewAppVersion  vAppVersion)
    {
        // Shows the version's change list, and the update button opens the app URL in a browser
        // view.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);  
        builder.setMessage( vAppVersion.getChange_list() );   
        builder.setTitle("发现新版本"); 
           
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {  
             public void onClick(DialogInterface dialog, int which) {  
                 dialog.dismiss();   
                 Uri uri = Uri.parse("http://"+ vAppVersion.getApp_url() );  
                 Intent it = new Intent(Intent.ACTION_VIEW, uri);
                 startActivity(it);

             }  
         });  
         builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {  
             public void onClick(DialogInterface dialog, int which) {  
                 dialog.dismiss();  
             }  
         });  
         builder.create().show();
    }
    
    /**
     * Back is always consumed. Two presses within 2000 ms exit: a press at 10000 ms shows the
     * toast and stores 10000, and a press at 11500 ms gives a 1500 ms gap, which calls finish().
     * Other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = true;
        
        if(keyCode == KeyEvent.KEYCODE_BACK)   //监控/拦截/屏蔽返回键   
        {
        	if(System.currentTimeMillis() - mExitTime > 2000)   
        	{
        		Toast.makeText(  BikeSiteMap.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        		mExitTime = System.currentTimeMillis();
        	}else
        	{
        		finish();
        		//再按后,退出程序。
        	}
        	flag = true;
        }
        else
        {
        	flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
    protected void showExitAlert()
    {
        // Exits only after the user confirms; cancelling just closes the dialog.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);  
        builder.setMessage("确定要退出吗?");  
        builder.setTitle("提示"); 
           
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
             public void onClick(DialogInterface dialog, int which) {  
                 dialog.dismiss();  
                 finish();
             }  
         });  
         builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
             public void onClick(DialogInterface dialog, int which) {  
                 dialog.dismiss();  
             }  
         });  
         builder.create().show();
    }
    
    // 弹出setting界面
            public void setPhoneNetConnect(Context context){
	    	// The dialog is built on the given context, but the wireless settings screen is always
	    	// started from this activity; the cancel button has no listener and only closes the
	    	// dialog.
	    	new AlertDialog.Builder(context).setTitle("设置网络")
			.setMessage("网络错误,请检查网络设置。")
			.setPositiveButton("设置网络",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					BikeSiteMap.this
							.startActivity(new Intent(  Settings.ACTION_WIRELESS_SETTINGS ));
				}
			}).setNegativeButton("取消", null).show();
    }
    
}
