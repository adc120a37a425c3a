/*
 * Resolves the SDK's layouts, view ids, dialog styles and drawables by name at run time against
 * the context's package. Each getter passes a resource name, a resource type and the package name
 * to the inherited loadIdentifierResource. Most getters cache the result in a public static field,
 * where 0 means not yet resolved, so the first successful lookup is reused; the rest look the name
 * up on every call. The placeholder picture getters that take screenDir choose between a landscape
 * and a portrait resource name.
 */
package com.tencent.adsdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.tencent.adsdk.tool.Logger;
import com.tencent.adsdk.tool.ResID;

public class ADShowResID extends ResID {

    /**
     * Cached layout ids, each filled by one getter below; 0 means unresolved. Being public and
     * static, they are shared by every caller in the process, and a value stored here from outside
     * is returned as is by the matching getter.
     */
    public static int layout_ad_pause_two_show = 0;
    public static int layout_ad_stop_two_show = 0;
    public static int layout_ad_wall_two_show = 0;
    public static int layout_ad_banner_show = 0;
    public static int layout_ad_open_show = 0;
    public static int layout_ad_pager_item = 0;
    public static int layout_ad_wall_list_item = 0;
    public static int layout_ad_score_view = 0;

    /**
     * Cached view ids found inside the layouts; ad_view_pager is filled only by getIdAdViewPager.
     */
    public static int ad_image_view = 0;
    public static int ad_view_pager = 0;
    public static int ad_view_btn_1 = 0;
    public static int ad_view_btn_2 = 0;
    public static int ad_close_btn = 0;
    public static int ad_wall_listview = 0;
    public static int ad_wall_imageview = 0;

    public static int id_ad_pager_item_image = 0;
    public static int id_ad_pager_item_text = 0;
    public static int id_ad_score_webview = 0;

    /**
     * Cached dialog theme style ids, resolved on first use like the layouts.
     */
    public static int ad_style_dialog_theme = 0;
    public static int ad_style_Score_dialog_theme = 0;

    /**
     * Cached drawable ids for placeholder pictures that do not depend on orientation.
     */
    public static int exit_blank_picture = 0;
    public static int wall_blank_picture_v = 0;

    /**
     * A nonzero cached id is returned without touching the context, so a later call with another
     * package's context still gets the first package's id; a 0 result is not kept, so a name that
     * fails to resolve is looked up again on each call.
     */
    public static int getLayoutPagerItem(Context context) {
        if (layout_ad_pager_item == 0) {
            String packageName = context.getPackageName();
            layout_ad_pager_item = loadIdentifierResource(context.getResources(), "ad_pager_item", "layout", packageName);
        }
        return layout_ad_pager_item;
    }

    /**
     * Uncached: resolves the id on every call, as do the four getters that follow.
     */
    public static int getDialogBottomLayout(Context context) {
        String packageName = context.getPackageName();
        return loadIdentifierResource(context.getResources(), "ad_bottom_layout", "id", packageName);
    }

    public static int getDlgImgLayout(Context context) {
        String packageName = context.getPackageName();
        return loadIdentifierResource(context.getResources(), "middle_content", "id", packageName);
    }

    public static int getDlgView(Context context) {
        String packageName = context.getPackageName();
        return loadIdentifierResource(context.getResources(), "gap_view", "id", packageName);
    }

    public static int getDlgStrokeView(Context context) {
        String packageName = context.getPackageName();
        return loadIdentifierResource(context.getResources(), "stroke_view", "id", packageName);
    }

    public static int getButtonLayout(Context context) {
        String packageName = context.getPackageName();
        return loadIdentifierResource(context.getResources(), "ad_button_layout", "id", packageName);
    }

    public static int getLayoutPagerItemImageId(Context context){
        if(id_ad_pager_item_image ==0){
            String packageName = context.getPackageName();
            id_ad_pager_item_image =loadIdentifierResource(context.getResources(),"item_image","id",packageName);
        }
        return id_ad_pager_item_image;
    }

    public static int getLayoutPagerItemTextId(Context context){
        if(id_ad_pager_item_text ==0){
            String packageName = context.getPackageName();
            id_ad_pager_item_text = loadIdentifierResource(context.getResources(),"item_tv","id",packageName);
        }
        return id_ad_pager_item_text;
    }

    /**
     * Looks up the style named translucent; the score dialog theme below uses qmsdk_translucent
     * and has its own cache field.
     */
    public static int getStyleDlgTheme(Context context){
        if(ad_style_dialog_theme ==0){
            String packageName = context.getPackageName();
            ad_style_dialog_theme = loadIdentifierResource(context.getResources(),"translucent","style",packageName);
        }
        return ad_style_dialog_theme;
    }
    
    public static int getStyleScoreDlgTheme(Context context){
        if(ad_style_Score_dialog_theme ==0){
            String packageName = context.getPackageName();
            ad_style_Score_dialog_theme = loadIdentifierResource(context.getResources(),"qmsdk_translucent","style",packageName);
        }
        return ad_style_Score_dialog_theme;
    }

    /**
     * The log line is written only on a call that performs the lookup; once the id is cached,
     * nothing is logged.
     */
    public static int getLayoutAdPauseInsertShow(Context context) {
        if (layout_ad_pause_two_show == 0) {
            String packageName = context.getPackageName();
            String viewName = "ad_pause_insert_show";
            Log.d("Logss", "PauseTwoShow:" + viewName);
            layout_ad_pause_two_show = loadIdentifierResource(context.getResources(), viewName, "layout", packageName);
        }
        return layout_ad_pause_two_show;
    }

    public static int getLayoutAdWallInsertShow(Context context) {
        if (layout_ad_wall_two_show == 0) {
            String packageName = context.getPackageName();
            String viewName = "ad_wall_insert_show";
            Log.d("cloud.wall", "WallTwoShow:" + viewName);
            layout_ad_wall_two_show = loadIdentifierResource(context.getResources(), viewName, "layout", packageName);
        }
        return layout_ad_wall_two_show;
    }

    /**
     * Unlike its cached neighbours, this never checks layout_ad_open_show: it looks the layout up
     * on every call and overwrites the field with the latest result.
     */
    public static int getLayoutAdHomePage(Context context) {
        String packageName = context.getPackageName();
        String viewName = "ad_open_show";
        Log.d("Logss", "PauseTwoShow:" + viewName);
        layout_ad_open_show = loadIdentifierResource(context.getResources(), viewName, "layout", packageName);
        return layout_ad_open_show;
    }

    public static int getLayoutAdStopTwoShow(Context context) {
        if (layout_ad_stop_two_show == 0) {
            String packageName = context.getPackageName();
            String viewName = "ad_stop_two_show";
            Log.d("Logss", "StopTwoShow:" + viewName);
            layout_ad_stop_two_show = loadIdentifierResource(context.getResources(), viewName, "layout", packageName);
        }
        return layout_ad_stop_two_show;
    }

    /**
     * Landscape picks ad_pause_blank_pic_h; portrait, undefined or any other orientation value
     * falls through to ad_pause_blank_pic_v. Left uncached because the chosen name depends on
     * screenDir.
     */
    public static int getAdSpotDefaultPic(Context context, int screenDir) {
        int res = 0;
        String packageName = context.getPackageName();
        if (screenDir == Configuration.ORIENTATION_LANDSCAPE) {
            res = loadIdentifierResource(context.getResources(), "ad_pause_blank_pic_h", "drawable", packageName);
        } else {
            res = loadIdentifierResource(context.getResources(), "ad_pause_blank_pic_v", "drawable", packageName);
        }
        return res;
    }

    /**
     * Same landscape-or-else choice as getAdSpotDefaultPic, between the two banner placeholder
     * names.
     */
    public static int getAdBannerDefaultPic(Context context, int screenDir) {
        int res = 0;
        String packageName = context.getPackageName();
        if (screenDir == Configuration.ORIENTATION_LANDSCAPE) {
            res = loadIdentifierResource(context.getResources(), "ad_banner_blank_pic_h", "drawable", packageName);
        } else {
            res = loadIdentifierResource(context.getResources(), "ad_banner_blank_pic_v", "drawable", packageName);
        }
        return res;
    }

    /**
     * Cached, unlike the orientation-switched pictures, since only the _v name is ever looked up.
     */
    public static int getWallBlankPicV(Context context) {
        if (wall_blank_picture_v == 0) {
            String packageName = context.getPackageName();
            String viewName = "ad_msdk_wall_blank_v";
            Logger.d("cloud.wall", "WallBlankPicV:" + viewName);
            wall_blank_picture_v = loadIdentifierResource(context.getResources(), viewName, "drawable", packageName);
        }
        return wall_blank_picture_v;
    }

    public static int getAdExitPic(Context context) {
        if (exit_blank_picture == 0) {
            String packageName = context.getPackageName();
            String viewName = "ad_exit_blank_pic";
            Logger.d("Logss", "ADBlankPicH:" + viewName);
            exit_blank_picture = loadIdentifierResource(context.getResources(), viewName, "drawable", packageName);
        }
        return exit_blank_picture;
    }

    /**
     * Landscape selects ad_default_home_page_2 and every other orientation value
     * ad_default_home_page_1, looked up on each call.
     */
    public static int getAdHomePageDefaultPic(Context context, int screenDir) {
        int res = 0;
        String packageName = context.getPackageName();
        if (screenDir == Configuration.ORIENTATION_LANDSCAPE) {
            res = loadIdentifierResource(context.getResources(), "ad_default_home_page_2", "drawable", packageName);
        } else {
            res = loadIdentifierResource(context.getResources(), "ad_default_home_page_1", "drawable", packageName);
        }
        return res;
    }

    public static int getLayoutBannerShow(Context context) {
        if (layout_ad_banner_show == 0) {
            String packageName = context.getPackageName();
            String viewName = "ad_banner_show";
            Log.d("Logss", "BannerShow:" + viewName);
            layout_ad_banner_show = loadIdentifierResource(context.getResources(), viewName, "layout", packageName);
        }
        return layout_ad_banner_show;
    }

    public static int getLayoutWallListItem(Context context) {
        if (layout_ad_wall_list_item == 0) {
            String packageName = context.getPackageName();
            String viewName = "wall_list_item";
            layout_ad_wall_list_item = loadIdentifierResource(context.getResources(), viewName, "layout", packageName);
        }
        return layout_ad_wall_list_item;
    }

    public static int getIdAdViewPager(Context context) {
        if (ad_view_pager == 0) {
            String packageName = context.getPackageName();
            ad_view_pager = loadIdentifierResource(context.getResources(), "ad_view_pager", "id", packageName);
        }
        return ad_view_pager;
    }

    public static int getIdAdHomepageViewPager(Context context) {
        String packageName = context.getPackageName();
        // Not cached: the static ad_view_pager is neither read nor updated, although the resource
        // name matches getIdAdViewPager.
        return loadIdentifierResource(context.getResources(), "ad_view_pager", "id", packageName);
    }

    /**
     * Uncached lookup of the ad_view_skip id.
     */
    public static int getIdAdHomepageViewText(Context context) {
        String packageName = context.getPackageName();
        return loadIdentifierResource(context.getResources(), "ad_view_skip", "id", packageName);
    }

    /**
     * The cancel and exit getters resolve ad_btn_1 and ad_btn_2, each cached in its own field.
     */
    public static int getIdAdViewBtnCancel(Context context) {
        if (ad_view_btn_1 == 0) {
            String packageName = context.getPackageName();
            ad_view_btn_1 = loadIdentifierResource(context.getResources(), "ad_btn_1", "id", packageName);
        }
        return ad_view_btn_1;
    }

    public static int getIdAdViewBtnExit(Context context) {
        if (ad_view_btn_2 == 0) {
            String packageName = context.getPackageName();
            ad_view_btn_2 = loadIdentifierResource(context.getResources(), "ad_btn_2", "id", packageName);
        }
        return ad_view_btn_2;
    }

    public static int getIdAdCloseBtn(Context context) {
        if (ad_close_btn == 0) {
            String packageName = context.getPackageName();
            ad_close_btn = loadIdentifierResource(context.getResources(), "ad_close", "id", packageName);
        }
        return ad_close_btn;
    }

    public static int getIdAdWallListView(Context context) {
        if (ad_wall_listview == 0) {
            String packageName = context.getPackageName();
            ad_wall_listview = loadIdentifierResource(context.getResources(), "ad_wall_view", "id", packageName);
        }
        return ad_wall_listview;
    }

    public static int getIdWallImageView(Context context) {
        if (ad_wall_imageview == 0) {
            String packageName = context.getPackageName();
            ad_wall_imageview = loadIdentifierResource(context.getResources(), "wall_image_view", "id", packageName);
        }
        return ad_wall_imageview;
    }

    /**
     * The score layout and the gift_webview id are cached separately, so each resolves on its own
     * first call.
     */
    public static int getLayoutScoreView(Context context) {
        if (layout_ad_score_view == 0) {
            String packageName = context.getPackageName();
            layout_ad_score_view = loadIdentifierResource(context.getResources(), "ad_score_view", "layout", packageName);
        }
        return layout_ad_score_view;
    }

    public static int getIdScoreWebView(Context context) {
        if (id_ad_score_webview == 0) {
            String packageName = context.getPackageName();
            id_ad_score_webview = loadIdentifierResource(context.getResources(), "gift_webview", "id", packageName);
        }
        return id_ad_score_webview;
    }

}
