/*
 * Shared constants for navigation messages. The MessageType codes identify events; the other
 * nested classes hold the string keys under which guidance, route summaries and enlarged-junction
 * images are put into a Bundle. The MessageType codes are not contiguous: 23 and 28 to 30 are
 * unused. RASTERMAPTYPE_DERECTBOARD and RASTERMAPTYPE_GRID appear both in MessageType and in
 * BNEnlargeRoadKey, with the same values 1 and 2. BNGuideKey.TOTAL_REMAIN_DISTANCE and
 * BNEnlargeRoadKey.REMAIN_DISTANCE share the key string "remain_distance". FIRST_SERVICE_TIME and
 * SECOND_SERVICE_TIME hold the key strings "first_service_distance" and "second_service_distance".
 */
package com.baidu.navisdk.adapter;

/**
 * 声明一些导航Msg中公用参数；
 */
public class BNaviCommonParams {

    /**
     * 消息的类型
     */
    public static final class MessageType {
        
        /**
         * 路口放大图类型：路口的方向牌类型的放大图；
         */
        public static final int RASTERMAPTYPE_DERECTBOARD 			= 1;

        /**
         * 路口放大图类型：路口的网格类型的放大图；
         */
        public static final int RASTERMAPTYPE_GRID 					= 2;

        /**
         * 导航状态逻辑：开始导航状态；
         */
        public static final int EVENT_NAVIGATING_STATE_BEGIN 	= 3;

        /**
         * 导航状态逻辑：结束导航状态；
         */
        public static final int EVENT_NAVIGATING_STATE_END 			= 4;

        /**
         * 开始定位；
         */
        public static final int EVENT_GPS_LOCATED 					= 5;

        /**
         * 丢失定位信号；
         */
        public static final int EVENT_GPS_DISMISS 					= 6;

        /**
         * 开始Routeplan；
         */
        public static final int EVENT_ROUTEPLAN_BEGIN 			= 7;

        /**
         * 结束Routeplan；
         */
        public static final int EVENT_ROUTEPLAN_END 				= 8;

        /**
         * Routeplan成功；
         */
        public static final int EVENT_ROUTEPLAN_SUCCESS 			= 9;

        /**
         * Routeplan失败；
         */
        public static final int EVENT_ROUTEPLAN_FAILED 			= 10;

        /**
         * 上报普通的事件信息；
         */
        public static final int EVENT_AVOID_TRAFFIC_TIPS 			= 11;

        /**
         * 上报切换到下一条推荐路线；
         */
        public static final int EVENT_AVOID_TRAFFIC_SWITCH 		= 12;

        /**
         * Code 13 sits in the avoid-traffic group, between the switch code 12 and the
         * switch-success code 14. Each receiver compares against this int, so changing it changes
         * which events they match.
         */
        public static final int EVENT_AVOID_TRAFFIC_EJECT 			= 13;

        /**
         * 上报切换备选路线成功的消息；
         */
        public static final int EVENT_AVOID_TRAFFIC_SWITCH_SUCCESS = 14;

        /**
         * 上报切换备选路线失败的消息；
         */
        public static final int EVENT_AVOID_TRAFFIC_SWITCH_FAILED 	= 15;

        /**
         * 偏航；
         */
        public static final int EVENT_ON_YAW_SUCCESS 					= 16;

        /**
         * 下一个路口的icon类型改变；
         */
        public static final int EVENT_ROAD_TURN_ICON_UPDATE 			= 17;

        /**
         * 下一个路口的距离更新；
         */
        public static final int EVENT_ROAD_TURN_DISTANCE_UPDATE 		= 18;

        /**
         * 下一条路口的名称更新；
         */
        public static final int EVENT_ROAD_NEXT_ROAD_NAME 			= 19;

        /**
         * 当前路的名称更新；
         */
        public static final int EVENT_ROAD_CURRENT_ROAD_NAME 		= 20;

        /**
         * 剩余距离更新；
         */
        public static final int EVENT_REMAIN_DISTANCE_UPDATE 			= 21;

        /**
         * 剩余时间更新；
         */
        public static final int EVENT_REMAIN_TIME_UPDATE 				= 22;

        /**
         * 显示放大地图；
         */
        public static final int EVENT_RASTER_MAP_SHOW 				= 24;

        /**
         * 刷新放大地图图片；
         */
        public static final int EVENT_RASTER_MAP_UPDATE 				= 25;

        /**
         * 隐藏放大地图；
         */
        public static final int EVENT_RASTER_MAP_HIDE 				= 26;

        /**
         * 路径规划成功；
         */
        public static final int EVENT_ROUTE_PLAN_SUCCESS 			= 27;

        /**
         * 服务区更新；
         */
        public static final int EVENT_SERVICE_AREA_UPDATE 			= 31;

        /**
         * 上报速度；
         */
        public static final int EVENT_CURRENT_SPEED 					= 32;

        /**
         * 沿途搜索请求；
         */
        public static final int EVENT_ALONG_UPDATE 					= 33;

        /**
         * 上报累计行驶里程；
         */
        public static final int EVENT_CURRENT_MILES 					= 34;
    }
    
    /**
     * 路线规划后，所使用的引导类RouteGuide的键枚举
     */
    public static final class BNGuideKey {

        /**
         * 当前路的名称键值；
         */
        public static final String CURRENT_ROAD_NAME                = "current_road_name";
        
        /**
         * 下一条路口的名称键值；
         */
        public static final String NEXT_ROAD_NAME                   = "next_road_name";

        /**
         * 下一个路口的距离键值；
         */
        public static final String TROAD_TURN_DISTANCE             = "road_turn_distance";

        /**
         * 下一个路口的icon类型键值；
         */
        public static final String ROAD_TURN_ICON  = "road_turn_icon";
        
        /**
         * 是否沿途
         */
        public static final String IS_ALONG  = "is_along";

        /**
         * 总的剩余距离键值；
         */
        public static final String TOTAL_REMAIN_DISTANCE    = "remain_distance";

        /**
         * 总的剩余时间键值；
         */
        public static final String TOTAL_REMAIN_TIME        = "remain_time";
        
        /**
         * 第一个服务区的距离
         */
        public static final String FIRST_SERVICE_TIME       = "first_service_distance";
        
        /**
         * 第一个服务区的名称
         */
        public static final String FIRST_SERVICE_NAME       = "first_service_name";
        
        /**
         * 第二个服务区的距离
         */
        public static final String SECOND_SERVICE_TIME      = "second_service_distance";
        
        /**
         * 第二个服务区的名称
         */
        public static final String SECOND_SERVICE_NAME      = "second_service_name";
    }
    
    /**
     * 算完路后，返回的Bundle中包含的key值
     */
    public static final class BNRouteInfoKey {

        /**
         * 总距离键值；
         */
        public static final String TOTAL_DISTANCE                = "distance";
        
        /**
         * 总时间键值
         */
        public static final String TOTAL_TIME                	 = "time";
        
        /**
         * 收费
         */
        public static final String TOLL_FESS                     = "toll_fees";
        
        /**
         * 红绿灯
         */
        public static final String TRAFFIC_LIGHT                 = "lights_count";

        
        /**
         * 加油费
         */
        public static final String GAS_MONEY	                 = "gas_money";
    }
    
    /**
     * 传递给放大图Msg用的bundle的Key值
     */
    public static final class BNEnlargeRoadKey {
        
        /**
         * 放大图的类型
         * @see #RASTERMAPTYPE_DERECTBOARD
         * @see #RASTERMAPTYPE_GRID
         */
        public static final String ENLARGE_TYPE = "type";

        /**
         * 路口放大图类型：路口的方向牌类型的放大图；
         */
        public static final int RASTERMAPTYPE_DERECTBOARD 			= 1;

        /**
         * 路口放大图类型：路口的网格类型的放大图；
         */
        public static final int RASTERMAPTYPE_GRID 					= 2;
        
        /**
         * 箭头位图的键值
         */
        public static final String ARROW_IMAGE                   = "arrow_bmp";
        
        /**
         * 背景位图的键值
         */
        public static final String BACKGROUND_IMAGE              = "bg_bmp";

        /**
         * 网格显示子模块背景图中，需要显示的剩余距离的键值
         */
        public static final String REMAIN_DISTANCE               = "remain_distance";
        
        /**
         * 网格显示子模块中，当前道路的名称
         */
        public static final String ROAD_NAME                     = "road_name";
        
        /**
         * 网格显示子模块中，行程进度条的百分比
         */
        public static final String DRIVE_PROGRESS                = "progress";
    }

}
