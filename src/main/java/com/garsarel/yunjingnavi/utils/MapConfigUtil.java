/*
 * Holds map drawing constants and colors. init must run once to parse the colorConfig.json asset
 * into a cache keyed by type, with the entry of type 100300 kept as the fallback. getFillColor and
 * getPathColor then look up a type, fall back to that default, and turn its "0x…" hex text into an
 * Android color, giving white when nothing usable is found. Region, highlight and marker colors
 * are fixed values chosen by type ranges, and formatFloorLabel and getFloorNameById turn floor
 * numbers and ids into display text.
 */
package com.garsarel.yunjingnavi.utils;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsarel.yunjingnavi.MainApplication;
import com.garsarel.yunjingnavi.bean.Floor;
import com.garsarel.yunjingnavi.bean.MapColorConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图配置常量类
 * 
 */
public class MapConfigUtil {

    public static final String NO_FLOOR_ID = "-1";
    /**
     * 最大地图层级
     */
    public static final int MAX_ZOOM_LEVEL = 11;
    /**
     * 最大无符号UInt16
     */
    public static final float MAX_UNSIGNED_16 = 65536 - 1;

    /**
     * These pixel sizes are computed once, when this class first loads, from the display density
     * of that moment. DensityUtil takes its context from MainApplication.getInstance() when it
     * loads, so that instance must already exist.
     */
    public static final int FLOOR_LABEL_MARGIN = DensityUtil.dpToPx(8);

    public static final int MARKER_PADDING = DensityUtil.dpToPx(8);

    public static final int BUTTON_PADDING = DensityUtil.dpToPx(10);

    public static final int ICON_MARGIN = DensityUtil.dpToPx(8);

    public static final int ICON_PADDING = DensityUtil.dpToPx(8);

    public static final int TEXT_PADDING = DensityUtil.dpToPx(10);

    public static final int TITLE_MARGIN = DensityUtil.dpToPx(14);

    /**
     * 标注字体大小
     */
    public static final int LABEL_TEXT_SIZE = 20;

    private static final String COLOR_CONFIG_PATH = "js/mapConfig/colorConfig.json";
    private static final int COLOR_WHITE = 0xFFffffff;
    private static final int COLOR_GREY = 0xFFbdbebd;
    private static final int COLOR_DARK_GREY = 0xFFe0e0e0;
    /**
     * Filled only by loadColorConfigs. A later entry with the same type replaces an earlier one.
     */
    private static Map<Integer, MapColorConfig> colorConfigCache = new HashMap<Integer, MapColorConfig>();
    /**
     * Stays null until init finds an entry of type 100300. If several entries have that type, the
     * last one wins.
     */
    private static MapColorConfig defaultColorConfig;

    public static void init() {
        //加载json缓存中
        loadColorConfigs();
    }

    /**
     * 加载地图颜色配置(json)
     */
    private static void loadColorConfigs() {
        // The asset must exist and hold a JSON array. A failed read returns null, fromJson then
        // returns null, and the loop below would throw NullPointerException.
        String json = AssetReader.readAssetFile(COLOR_CONFIG_PATH);

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // MapColorConfig objects rather than maps.
        Type colorConfigType = new TypeToken<ArrayList<MapColorConfig>>() {
        }.getType();

        ArrayList<MapColorConfig> colorConfigs = gson.fromJson(json, colorConfigType);

        for (MapColorConfig colorConfig : colorConfigs) {
            colorConfigCache.put(colorConfig.type, colorConfig);

            if (colorConfig.type == 100300) {
                defaultColorConfig = colorConfig;
            }
        }
    }

    /**
     * 拿到 fillColor
     */
    private static int getFillColor(int type) {
        // White is returned when both the type and the default are missing, when fill_color is
        // null, or when the text does not parse.
        int parseColor = COLOR_WHITE;
        MapColorConfig colorConfig = findColorConfig(type);

        if (colorConfig != null && colorConfig.fill_color != null) {
            try {
                // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB", so "0xFF336699" becomes
                // "#FF336699". Text in any other form throws IllegalArgumentException and gives
                // white.
                parseColor = Color.parseColor(colorConfig.fill_color.replace("0x", "#"));
            } catch (IllegalArgumentException exception) {
                return COLOR_WHITE;
            }
        }
        return parseColor;
    }

    /**
     * 拿到 pathColor
     */
    private static int getPathColor(int type) {
        // Uses the same lookup and fallbacks as getFillColor, but reads path_color.
        int parseColor = COLOR_WHITE;
        MapColorConfig colorConfig = findColorConfig(type);

        if (colorConfig != null && colorConfig.path_color != null) {
            try {
                parseColor = Color.parseColor(colorConfig.path_color.replace("0x", "#"));
            } catch (IllegalArgumentException exception) {
                return COLOR_WHITE;
            }
        }
        return parseColor;
    }

    private static MapColorConfig findColorConfig(int type) {
        // A type with no entry of its own uses the default entry. Before init both are absent, so
        // null is returned.
        MapColorConfig mapColorConfig = colorConfigCache.get(type);
        if (mapColorConfig != null) {
            return mapColorConfig;
        }
        return defaultColorConfig;
    }

    /**
     * 用fl_id查表拿到楼层名称
     */
    public static String getFloorNameById(String fl_id) {
        // Reads the floor list held by MainApplication on each call. A null list, or no floor with
        // a matching fl_id, gives the fixed unknown-floor label.
        List<Floor> floorList = MainApplication.getInstance().getFloorList();
        if (floorList != null) {
            for (Floor floor : floorList) {
                // 根据fl_id来匹配，找到后返回
                if (floor.fl_id.equals(fl_id)) {
                    return floor.getFloorName();
                }
            }
        }
        return "未知楼层";
    }

    /**
     * 添加楼层标注文字
     */
    public static String formatFloorLabel(int z) {
        String label = "";
        // For example, 3 gives "3层", −2 gives "负2层" and 0 gives an empty label.
        if (z == 0) {
            // 0层没有文字
            label = "";
        } else if (z > 0) {
            label = z + "层";
        } else {
            label = "负" + Math.abs(z) + "层";
        }
        return label;
    }

    private static int getPrimaryFloorColor() {
        return 0xFFeeeded;
    }

    private static int getSecondaryFloorColor() {
        return 0xFFf6c685;
    }

    /**
     * 按类型取区域填充色
     */
    private static int getRegionFillColor(int type) {
        // Ranges are inclusive and tested in order, so 520500 falls in the second branch and gets
        // 0xFFe6ebee. Any type outside them, such as 100300, gets COLOR_DARK_GREY.
        if (type == 100900) {
            return 0xFFe6e6e3;
        } else if (type >= 520200 && type <= 521002) {
            return 0xFFe6ebee;
        } else if (type >= 531000 && type <= 531004) {
            return 0xFFe1e2e6;
        } else if (type >= 540100 && type <= 541000) {
            return 0xFFf2eee6;
        } else if (type >= 541100 && type <= 541500) {
            return 0xFFebe2ee;
        } else if (type >= 620100 && type <= 620300) {
            return 0xFFe0ead3;
        }
        return COLOR_DARK_GREY;
    }

    /**
     * 按类型取区域描边色
     */
    private static int getRegionStrokeColor(int type) {
        // Uses the same type ranges as getRegionFillColor, so a region's stroke follows its fill
        // bucket. Types outside the ranges get COLOR_GREY.
        if (type == 100900) {
            return 0xFFf6c685;
        } else if (type >= 520200 && type <= 521002) {
            return COLOR_GREY;
        } else if (type >= 531000 && type <= 531004) {
            return 0xFFffff;
        } else if (type >= 540100 && type <= 541000) {
            return COLOR_GREY;
        } else if (type >= 541100 && type <= 541500) {
            return COLOR_GREY;
        } else if (type >= 620100 && type <= 620300) {
            return 0xFFffff;
        }
        return COLOR_GREY;
    }

    /**
     * 高亮颜色
     */
    private static int getHighlightColor() {
        return 0xFFa9dabd;
    }

    /**
     * 楼层背景类型填充色
     */
    private static int getFloorFillColor(int type) {
        // Both the floor and the fallback colors go through the JSON-driven lookup, so they change
        // with colorConfig.json rather than with code.
        return getFillColor(type);
    }

    /**
     * 楼层背景类型描边色
     */
    private static int getFloorPathColor(int type) {
        return getPathColor(type);
    }

    /**
     * 备用填充色
     */
    private static int getFallbackFillColor(int type) {
        return getFillColor(type);
    }

    private static int getFallbackPathColor(int type) {
        return getPathColor(type);
    }

    /**
     * Marker颜色
     */
    private static int getMarkerColor() {
        return 0xFFd3c6a5;
    }

    public static float getDefaultStrokeWidth() {
        return 2f;
    }

    public static int getDefaultStrokeColor() {
        return Color.BLACK;
    }

    public static int getAccentColor() {
        return 0xFFb9efcf;
    }

}
