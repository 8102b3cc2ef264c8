/*
 * Shows the stores of a card, or of a prize, both as a list and as pins on a Baidu map. onCreate
 * reads the "backname" extra into the back buttons and starts Baidu location, whose listener
 * stores each fix in the "location" preferences. newWork then posts the cached coordinates through
 * StoreMapTask, and the JSON reply passes through initValue into initList, which fills the adapter
 * and calls initMapView to add one marker per store. Tapping a marker shows popView as an info
 * window. Tapping that window, or a list row, opens StoreMapActivity with the chosen StoreInfo.
 * initButton must run before newWork, because it sets title, which newWork reads.
 */
package com.veltanex.spuu.activity.brandcard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.veltanex.spuu.BaseActivity;
import com.veltanex.spuu.R;
import com.veltanex.spuu.adapter.StoreAdapter;
import com.veltanex.spuu.model.StoreInfo;
import com.veltanex.spuu.sping.database.manager.StoreInfoManager;
import com.veltanex.spuu.util.HttpUtils;
import com.veltanex.spuu.util.StringUtils;
import com.veltanex.spuu.util.TaskUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 商家门店地图Activity
 * 
 */
@SuppressLint("ResourceAsColor")
public class StoreGroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BaiduMap.OnMarkerClickListener {

    // 定位相关
    public LocationClient mLocationClient = null;
    /**
     * Receives location fixes. It is registered with mLocationClient in initLocation and
     * unregistered in onDestroy.
     */
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * Assigned from mMapView in initLocation, which onCreate runs before it registers the marker
     * click handler that uses this field.
     */
    private BaiduMap mBaiduMap;

    /**
     * btnBack, btnBackThree and btnBackFour are alternative back buttons; initButton shows one of
     * them depending on the title's length.
     */
    private Button btnBack;
    private Button btnMap;
    private Button btnBackThree;
    private Button btnBackFour;
    
    /**
     * Inflated in initMapView and reused as the info-window content for every marker tap. Markers
     * exist only after initMapView has run, so this view is set by the time a marker can be
     * tapped.
     */
    private View popView;
    private TextView txtRecord;

    MapView mMapView;
    private ListView listShow;
    private Button btnList;
    
    /**
     * Filled from the "location" preferences in newWork; only longitude and latitude go into the
     * request.
     */
    private String sp_longitude;
    private String sp_latitude;
    private Float sp_radius;
    private Float sp_derect;

    /**
     * Taken from the "cardid" extra; newWork sends it as giftId or as cardId, depending on title.
     */
    private String cardid;
    /**
     * Assigned in initList only when the reply holds at least one store, so it stays null until
     * then; onClick and onItemClick read it.
     */
    public List<StoreInfo> storeInfoList;
    private StoreAdapter storeAdapter;
    private TextView notRecord;
    /**
     * lat and lon hold the latest location fix, written by MyLocationListener.
     */
    private double lat;
    private double lon;
    
    /**
     * Set from the "backname" extra in initButton; it is both the back button label and the switch
     * that picks the endpoint in newWork.
     */
    private String title;
    
    EditText indexText = null;

    /**
     * Reassigned for each store in initMapView according to that store's isKernel value.
     */
    private Drawable marker = null;
    private Animation animation_Left;
    private Animation animation_Right;
    private Animation animation_Left_out;
    private Animation animation_Right_out;
    
    /**
     * Assigned in newWork; MyLocationListener writes each fix into it.
     */
    private SharedPreferences location_sp = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        // 注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView takes effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.card_storegroup);
        // Runs before newWork, because it sets title, which newWork compares.
        initButton();
        mMapView = (MapView) findViewById(R.id.bmapView);
        // Needs mMapView from the previous line and sets mBaiduMap, which the marker listener
        // below uses.
        initLocation();
        // Kept hidden until initMapView shows it once stores have arrived.
        mMapView.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        cardid = intent.getStringExtra("cardid");
        initListView();
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {
                // The "info" bundle entry is put on each marker by initMapView.
                final StoreInfo info = (StoreInfo) marker.getExtraInfo().get("info");
                ImageView delectorBtn = (ImageView) popView.findViewById(R.id.map_bubbleImage); 
                 delectorBtn.setOnClickListener(new View.OnClickListener() {  
                 @Override  
                 public void onClick(View v) {  
                     mBaiduMap.hideInfoWindow();
                 }  
                 });  
                
                 TextView storeName = (TextView) popView.findViewById(R.id.map_bubbleTitle);
                 TextView storeAddress = (TextView) popView.findViewById(R.id.map_bubbleText);
                 if(info!=null){
                     storeName.setText(info.getStoreName());
                     storeAddress.setText(info.getAddress());
                 }else{
                     storeName.setText("商户信息");
                     storeAddress.setText("暂无信息");
                 }
                popView.setVisibility(View.VISIBLE);
                // Converts the position to a screen point and back again, so the window is
                // anchored at the position as the current projection resolves it.
                LatLng ll = marker.getPosition();
                Point p = mBaiduMap.getProjection().toScreenLocation(ll);
                ll = mBaiduMap.getProjection().fromScreenLocation(p);
                LatLng mLatLng = new LatLng(info.getLatGPS(), info.getLngGPS());
                // The -47 pixel y-offset raises the window above the pin image.
                InfoWindow mInfoWindow= new InfoWindow(popView, ll, -47);
                mBaiduMap.showInfoWindow(mInfoWindow);
                popView.setVisibility(View.VISIBLE);
                // Tapping the bubble opens StoreMapActivity with the tapped store as the
                // serializable "store" extra.
                popView.setOnClickListener(new View.OnClickListener() {
                    
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("store", info);
                        intent.setClass(getApplicationContext(), StoreMapActivity.class);
                        startActivity(intent);
                    }
                });
                // Returning true consumes the tap, so the map does no default handling of it.
                return true;
            }
        });
        
        // Called last, because it needs both title and cardid, which are set above.
        newWork();

    }
    
    /**
     * 根据缓存的经纬度请求门店列表
     */
    private void newWork(){
        // Reads the coordinates that MyLocationListener cached from earlier fixes; an empty string
        // is sent when nothing has been cached yet.
        location_sp = getApplicationContext().getSharedPreferences("location", MODE_PRIVATE);
        sp_longitude = location_sp.getString("Location_longitude", "");
        sp_latitude = location_sp.getString("Location_latitude", "");
        sp_radius = location_sp.getFloat("Location_radius", 0);
        sp_derect = location_sp.getFloat("Location_derect", 0);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String url = null;
        params.add(new BasicNameValuePair("longitude", sp_longitude));
        params.add(new BasicNameValuePair("latitude", sp_latitude));
        // A prize-detail caller uses the gift endpoint, keyed by giftId plus the "cid" extra; any
        // other caller gets nearby stores keyed by cardId.
        if(title.equals("奖品详情")){
            params.add(new BasicNameValuePair("giftId", cardid));
            params.add(new BasicNameValuePair("cid", getIntent().getStringExtra("cid")));
            url = "http://api.shopcard.example/api/uu/1.1/store/listByGift";
        }else{
            params.add(new BasicNameValuePair("cardId", cardid));
            url = "http://api.shopcard.example/api/uu/1.1/store/listNearBy";
        }
        // The request runs in the background; its reply reaches initValue on the UI thread through
        // StoreMapTask.onPostExecute.
        new StoreMapTask(this,url, params).execute();
    }

    protected void initListView() {
        listShow = (ListView) findViewById(R.id.list_show);
        listShow.setOnItemClickListener(this);
        // A transparent cache color hint stops the list painting a solid background while it
        // scrolls.
        listShow.setCacheColorHint(Color.alpha(0));
        listShow.setOnScrollListener(mScrollListener);
        animation_Left = AnimationUtils.loadAnimation(this, R.anim.in_translate_left_action);
        animation_Right = AnimationUtils.loadAnimation(this, R.anim.in_translate_right_action);
        animation_Left_out = AnimationUtils.loadAnimation(this, R.anim.out_translate_left_action);
        animation_Right_out = AnimationUtils.loadAnimation(this, R.anim.out_translate_right_action);

    }
    /**
     * Sets the adapter's busy flag to true only during a fling and to false when idle or
     * touch-scrolling, then notifies the adapter. When a fling stops, for example, IDLE clears the
     * flag and the visible rows are redrawn.
     */
    AbsListView.OnScrollListener mScrollListener=new AbsListView.OnScrollListener() {
        /**
         * 返回的state参数有三种状态，分别如下所示:
            SCROLL_STATE_FLING        手指做了抛的动作（手指离开屏幕前，用力滑了一下）
            SCROLL_STATE_IDLE 　 　　  屏幕停止滚动
            SCROLL_STATE_TOUCH_SCROLL     正在滚动
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState){
            switch (scrollState) {  
                // 当不滚动时  
                case SCROLL_STATE_IDLE:  
                    storeAdapter.setFlagBusy(false); 
                    break;  
                case SCROLL_STATE_TOUCH_SCROLL:  
                    storeAdapter.setFlagBusy(false); 
                    break;  
                case SCROLL_STATE_FLING:  
                	storeAdapter.setFlagBusy(true);
                    break;  
            }   
            storeAdapter.notifyDataSetChanged();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,  
                int visibleItemCount, int totalItemCount) { 

        }
    }; 

    private void initLocation() {
        mBaiduMap = mMapView.getMap();
        // Removes any overlays before the my-location layer is switched on.
        mBaiduMap.clear();
        mBaiduMap.setMyLocationEnabled(true);
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        // Asks for high-accuracy fixes with GPS, address and direction, in bd09ll coordinates,
        // which is the system the Baidu map uses, so fixes line up with the markers.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setNeedDeviceDirect(true);
        option.setOpenGps(true); // 打开GPS
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setIsNeedAddress(true);
        option.setIgnoreKillProcess(false);
        mLocationClient.setLocOption(option);
        // Fixes then arrive asynchronously at MyLocationListener.onReceiveLocation.
        mLocationClient.start();
        
    }
    MapStatus mMapStatus;
    /**
     * 初始化地图
     * @param storeInfoList
     */
    private void initMapView(List<StoreInfo> storeInfoList) {
        mMapView.setVisibility(View.VISIBLE);
        mMapView.setLongClickable(true);
        mMapView.showZoomControls(true);
        // Restricts zooming to the range from level 5 to level 21.
        mMapView.getMap().setMaxAndMinZoomLevel(21, 5);
        // Starts out hidden; the marker click handler makes it visible.
        popView = getLayoutInflater().inflate(R.layout.overlay_pop, null);
        popView.setVisibility(View.GONE);

        LatLng cenpt = new LatLng(lat, lon);
        // Adds one marker per store. If isKernel is "1" the store gets map_pin_2; any other value
        // gets map_pin_0 as the bitmap.
        for(int i=0;i<storeInfoList.size();i++){
            if("0".equals(storeInfoList.get(i).getIsKernel())){
                marker = getResources().getDrawable(R.drawable.map_pin_0);
            }else if("1".equals(storeInfoList.get(i).getIsKernel())){
                marker = getResources().getDrawable(R.drawable.map_pin_2);
            }
            marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
            LatLng mLatLng = new LatLng(storeInfoList.get(i).getLatGPS(), storeInfoList.get(i).getLngGPS());
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource("1".equals(storeInfoList.get(i).getIsKernel()) ? R.drawable.map_pin_2 : R.drawable.map_pin_0);
            //构建MarkerOption，用于在地图上添加Marker  
            OverlayOptions option = new MarkerOptions()  
                .position(mLatLng)  
                .icon(bitmap).zIndex(5);  
            //在地图上添加Marker，并显示  
            Marker marker = (Marker) mBaiduMap.addOverlay(option);
            // Attaches the store to its marker so that the click handler in onCreate can read it
            // back under "info".
            Bundle mBundle=new Bundle();
            mBundle.putSerializable("info", (StoreInfo) storeInfoList.get(i));
            marker.setExtraInfo(mBundle);
        }
        // Sets only the zoom, with no target, so the map keeps whatever center MyLocationListener
        // last animated it to.
        mMapStatus = new MapStatus.Builder().zoom(12).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
    }

    /**
     * 弹出Info
     * 
     * @param model
     */
    @SuppressLint("SetTextI18n")
    protected void popupInfo(View view, StoreInfo model) {
         Toast.makeText(getApplicationContext(), "Info没有显示", Toast.LENGTH_SHORT).show();
         popView.setVisibility(View.VISIBLE);
        // Caches the three bubble views in a ViewHolder tag, so later calls on the same view skip
        // the findViewById lookups.
        if (view.getTag() == null) {
            ViewHolder holder = new ViewHolder();
            holder.infoImg = (ImageView) view.findViewById(R.id.map_bubbleImage);
            holder.infotitle = (TextView) view.findViewById(R.id.map_bubbleTitle);
            holder.infocontext = (TextView) view.findViewById(R.id.map_bubbleText);
            view.setTag(holder);
        }
        final ViewHolder tag = (ViewHolder) view.getTag();

        if(model!=null){
            tag.infotitle.setText(model.getStoreName());
            tag.infocontext.setText(model.getAddress());
        }else{
            tag.infotitle.setText("商户信息");
            tag.infocontext.setText("暂无信息");
        }
        tag.infoImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Holds the bubble's image, title and text views for popupInfo.
     */
    private class ViewHolder {
        ImageView infoImg;
        TextView infotitle;
        TextView infocontext;
    }

    private void initButton() {
        notRecord = (TextView) findViewById(R.id.not_record_id);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBackThree = (Button) findViewById(R.id.btn_back_three);
        btnBackFour = (Button) findViewById(R.id.btn_back_four);
        Intent intent  = getIntent();
        title = intent.getStringExtra("backname");
        // Picks a button by the count that StringUtils.subCharacter returns: 2 or less uses
        // btnBack, 3 uses btnBackThree, 4 uses btnBackFour. Anything longer, for example 6, also
        // uses btnBackFour, but its text is replaced by subCharacter(title, 4).
        Double charNum = StringUtils.subCharacter(title);
        if(charNum<=2){
            btnBack.setOnClickListener(this);
            btnBack.setText(title);
        }else if(charNum == 3){
            btnBackThree.setOnClickListener(this);
            btnBackThree.setText(title);
            btnBack.setVisibility(View.GONE);
            btnBackThree.setVisibility(View.VISIBLE);
        }else if(charNum == 4){
            btnBackFour.setOnClickListener(this);
            btnBackFour.setText(title);
            btnBackFour.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        }else{
            btnBackFour.setOnClickListener(this);
            btnBackFour.setText(StringUtils.subCharacter(title,4));
            btnBackFour.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        }
        btnMap = (Button) findViewById(R.id.btn_map);
        btnMap.setOnClickListener(this);
        btnList = (Button) findViewById(R.id.btn_list);
        btnList.setOnClickListener(this);
        // Refers to the same layout view as notRecord.
        txtRecord = (TextView) findViewById(R.id.not_record_id);
    }
    
    /** 
     * 解析门店列表的返回结果
     */ 
    public void initValue(String result) { 
        try {
            JSONObject object = new JSONObject(result);
            // A success value of 1 hands the "data" array to StoreInfoManager.sync. Any other
            // value shows the no-record notice and styles the list tab as selected. An empty reply
            // fails to parse and ends in the catch, with no change to the screen.
            int success = object.getInt("success");
            if (Integer.valueOf(success).intValue() == 1) {
                StoreInfoManager manager = new StoreInfoManager();
                List<StoreInfo> storeList =  manager.sync(object.getJSONArray("data"));
                initList(storeList);
            } else {
                notRecord.setVisibility(View.VISIBLE);
                btnMap.setBackgroundResource(R.drawable.comment_3);
                btnList.setBackgroundResource(R.drawable.comment_1_down);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 初始化商户列表
     * @param storeList
     */
    private void initList(List<StoreInfo> storeList) {
        // With no stores, the no-record notice is shown and the list tab styled as selected;
        // storeInfoList is left unchanged.
        if(storeList ==null || storeList.size()==0){
            notRecord.setVisibility(View.VISIBLE);
            btnMap.setBackgroundResource(R.drawable.comment_3);
            btnList.setBackgroundResource(R.drawable.comment_1_down);
            return;
        }
        // Shared with onClick and onItemClick, so row positions index the same list that the
        // adapter shows.
        storeInfoList = storeList;
        storeAdapter = new StoreAdapter(this, storeList);
        listShow.setAdapter(storeAdapter);

        // initMapView makes the map visible, so the map tab is styled as the selected one.
        initMapView(storeList);
        btnMap.setBackgroundResource(R.drawable.comment_3_down);
        btnList.setBackgroundResource(R.drawable.comment_1);
    }
    /**
     * Button监听
     */
    @Override
    public void onClick(View v) {
        // All three back buttons close the activity.
        switch (v.getId()) {
        case R.id.btn_back_four:
        case R.id.btn_back_three:
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_map:
            // When no stores are loaded, either tab shows only the no-record notice and hides both
            // the list and the map.
            if(storeInfoList == null || storeInfoList.size() ==0){
                txtRecord.setVisibility(View.VISIBLE);
                listShow.setVisibility(View.GONE);
                mMapView.setVisibility(View.GONE);
                btnMap.setBackgroundResource(R.drawable.comment_3_down);
                btnList.setBackgroundResource(R.drawable.comment_1);
            } else{
                mMapView.setVisibility(View.VISIBLE);
                btnMap.setBackgroundResource(R.drawable.comment_3_down);
                btnList.setBackgroundResource(R.drawable.comment_1);
                listShow.setVisibility(View.GONE);
            }
            break;
        case R.id.btn_list:
            if(storeInfoList == null || storeInfoList.size() ==0){
                txtRecord.setVisibility(View.VISIBLE);
                listShow.setVisibility(View.GONE);
                mMapView.setVisibility(View.GONE);
                btnMap.setBackgroundResource(R.drawable.comment_3);
                btnList.setBackgroundResource(R.drawable.comment_1_down);
                
            }else{
                // bringToFront draws the list above the map, which this branch leaves visible.
                listShow.setVisibility(View.VISIBLE);
                listShow.bringToFront();
                btnMap.setBackgroundResource(R.drawable.comment_3);
                btnList.setBackgroundResource(R.drawable.comment_1_down);
            }
            break;

        default:
            break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes storeInfoList, which is the same list the adapter was built from in
        // initList.
        StoreInfo store = (StoreInfo) storeInfoList.get(position);
        Intent intent = new Intent();
        intent.putExtra("store", store);
        intent.setClass(this, StoreMapActivity.class);
        startActivity(intent);
    }

    /**
     * 定位监听，位置更新时刷新地图并缓存经纬度
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Drops fixes that arrive when the location or the map is not available.
            if (location == null || mMapView == null || mBaiduMap == null)
                return;
            // Accuracy, latitude and longitude come from the fix; direction is fixed at 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            lat = location.getLatitude();
            lon = location.getLongitude();
            LatLng cenpt = new LatLng(location.getLatitude(),location.getLongitude());

            // 缓存经纬度信息
            SharedPreferences.Editor editor = location_sp.edit();
            editor.putString("Location_longitude", "" + location.getLongitude());
            editor.putString("Location_latitude", "" + location.getLatitude());
            editor.commit();
            
            // Recenters the map on each fix, provided the map already has a status.
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(cenpt);
            if (mBaiduMap.getMapStatus() != null) {
                mBaiduMap.animateMapStatus(mMapStatusUpdate);
            }
        }

        public void onConnectHotSpotMessage(String arg0, int arg1) {
            
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates, unregisters the listener, disables the location layer and then
        // destroys the map view.
        if (mMapView != null) {
            mLocationClient.stop();
            if (myListener != null) {
                mLocationClient.unRegisterLocationListener(myListener);
            }
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap.setOnMapLoadedCallback(null);
            mMapView.onDestroy();
        }
    }
    @Override
    protected void onPause() {
    // Forwards the pause to the MapView, as the Baidu map needs for its lifecycle.
    if (mMapView != null)
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Forwards the resume to the MapView before the activity resumes.
        if (mMapView != null)
            mMapView.onResume();
            super.onResume();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
         super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {

        /**
         * Matches the broadcast action against two fixed strings and shows a centered toast for
         * either one; any other action is ignored.
         */
        public void onReceive(Context context, Intent intent) {

            String s = intent.getAction();

            if (s.equals("permission check error")) {
                Toast toast = Toast.makeText(context, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (s.equals("network error")) {
                Toast toast = Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
    
    @Override
    public boolean onMarkerClick(Marker arg0) {
        return false;
    }
    
    /**
     * Posts formparams to url off the UI thread and passes the reply to initValue, showing a
     * cancellable progress dialog while it runs.
     */
    class StoreMapTask extends AsyncTask<String, Void, String> {

        private static final String CHARSET = "UTF-8";
        private String url;
        private Context context;
        private List<NameValuePair> formparams;
        private String imei;
        private AlertDialog mProgressDialog; 
        private boolean isCancel = false;

        public StoreMapTask(Context context, String url,
                List<NameValuePair> params) {
            this.context = context;
            this.formparams = params;
            this.url = url;
            // The dialog is created here and shown by TaskUtil.ShowProgress in onPreExecute.
            this.mProgressDialog = new AlertDialog.Builder(context).create();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // result stays null when there is no network and becomes an empty string on an
                // exception.
                boolean isConnected = HttpUtils.checkNetWork(context);
                if (isConnected) {
                    result = TaskUtil.getHttpPost(context, formparams, url,spConfig);
                }
            } catch (Exception e) {
            	e.printStackTrace();
                result = "";
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The cancel action dismisses the dialog, sets isCancel, finishes the activity,
                // calls TaskUtil.setReturn(true) and plays the right-slide transition.
                TaskUtil.ShowProgress(mProgressDialog, "正在获取内容,请稍候！",
                        context, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                // onPostExecute reads this flag, so a reply that arrives after
                                // cancelling is ignored.
                                isCancel = true;
                                StoreGroupActivity customActivity = (StoreGroupActivity)context;
                                customActivity.finish();
                                TaskUtil.setReturn(true);
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The dialog is dismissed whether or not the task was cancelled.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                String panrent_result;
                if (!isCancel) {
                    // A null result is changed to an empty string, so initValue always gets a
                    // string; an empty string then fails to parse and is caught there.
                    if (result == null) {
                        panrent_result = "";
                    } else {
                        panrent_result = result;
                    }
                    initValue(panrent_result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }
}
