/*
 * Collects the HTTP endpoint addresses the app calls, so callers refer to a name instead of a
 * literal URL. Most are formed by appending a script path to API_BASE_URL. Role-specific scripts
 * sit under its rso/ folder, while login, password reset, token update, exception reporting and
 * logout sit at its root. Many entries come in pairs: a plain name and a _PJP variant that points
 * at its own script. The FAQ, terms document and update-check entries are full addresses that do
 * not use API_BASE_URL.
 */
package com.ixdadex.triad.rsobaseomron.utility;

/**
 * Fields of an interface are implicitly public, static and final. Every one here is a compile-time
 * constant, so Java copies its value into each class that reads it. A change here reaches those
 * classes only after they are recompiled.
 */
public interface Apis {

    /**
     * Ends in a slash, so each path appended below is written without a leading one. Without this
     * slash the folder name and the script name would run together into one path segment.
     */
    String API_BASE_URL                             = "https://api-host.example/omronapi/";
    String API_UPDATE_BASE_URL                             = "https://portal-host.example/pages/uploads/app/";
    /**
     * Built from the base root rather than rso/, like the password, token, exception and logout
     * entries further down.
     */
    String APP_LOGIN                                = API_BASE_URL + "login_rso.php";
    String APP_FORGOT_PASSWORD                      = API_BASE_URL + "forgot_password.php";
    String APP_DASHBOARD                            = API_BASE_URL + "rso/dashboard.php";
    String   APP_ADD_MOM                             = API_BASE_URL + "rso/beat_add_mom.php";
    /**
     * _PJP names pair with a plain name of the same stem and usually reach a script whose file
     * name ends in _pjp. For example, APP_ADD_MOM_PJP resolves to API_BASE_URL followed by
     * rso/beat_add_mom_pjp.php.
     */
    String   APP_ADD_MOM_PJP                             = API_BASE_URL + "rso/beat_add_mom_pjp.php";
    String APP_SHOW_MOM                             = API_BASE_URL + "rso/beat_get_mom.php";
    String APP_SHOW_MOM_PJP                             = API_BASE_URL + "rso/beat_get_mom_pjp.php";
    String APP_UPDATE_INVENTORY_VIEW_LIST           =   API_BASE_URL + "rso/update_inventory_data.php";
    String APP_UPDATE_INVENTORY_VIEW2_LIST    =  API_BASE_URL + "rso/update_inventory_detail.php";
    String APP_INDENT_VIEW_LIST_ITEM_DETAIL      =  API_BASE_URL + "rso/stock_reorder_detail.php";
    String APP_INDENT_VIEW_LIST_ITEM_DETAIL_PJP      =  API_BASE_URL + "rso/stock_reorder_detail.php";
    String APP_NO_UPDATION                             =  API_BASE_URL + "rso/no_updation.php";
    String APP_NO_UPDATION_PJP                             =  API_BASE_URL + "rso/no_updation_pjp.php";
    String APP_MARK_COMPLETE                             =  API_BASE_URL + "rso/mark_complete.php";
    String APP_MARK_COMPLETE_PJP                             =  API_BASE_URL + "rso/mark_complete_pjp.php";
    String APP_SUPPORT_AUDIT                           =  API_BASE_URL + "rso/beat_merchandise.php";
    String APP_SUPPORT_AUDIT_PJP                           =  API_BASE_URL + "rso/beat_merchandise_pjp.php";
    String APP_ORDER_LOGGING_SUBMIT                    = API_BASE_URL  +  "rso/order_logging.php";
    String APP_INDENT_VIEW_LIST_PJP                       = API_BASE_URL  +  "rso/stock_reorder_data_pjp.php";
    String APP_ORDER_LOGGING_SUBMIT_PJP                    = API_BASE_URL  +  "rso/order_logging_pjp.php";
    String APP_UPDATE_INVENTORY_SUBMIT                  =  API_BASE_URL  +  "rso/update_inventory.php";
    String APP_UPDATE_INVENTORY                         =  API_BASE_URL  +  "rso/recent_update_inventory.php";
    String APP_UPDATE_INVENTORY_SUBMIT_PJP                  =  API_BASE_URL  +  "rso/update_inventory_pjp.php";
    String APP_UPDATE_INVENTORY_PJP                         =  API_BASE_URL  +  "rso/recent_update_inventory_pjp.php";
    String APP_INDENT_VIEW_LIST                         =  API_BASE_URL  +  "rso/stock_reorder_data.php";
    String APP_PRODUCT_LIST                             =  API_BASE_URL  +  "rso/product_list.php";
    String APP_STORE_LIST                             =  API_BASE_URL  +  "rso/store_list.php";
    String APP_DISTRI_LIST                             =  API_BASE_URL  +  "rso/distributor_list.php";
    String APP_CREATE_STORE                               = API_BASE_URL  +  "rso/create_store.php";
    String APP_VIEW_Bills                              = API_BASE_URL + "rso/retailer_po.php";
    String APP_VIEW_Bills_Details                              = API_BASE_URL + "rso/retailer_po_details.php";
    String APP_Category_LIST                             =  API_BASE_URL  +  "rso/category.php";
    String APP_SCHEME_LIST                             =  API_BASE_URL  +  "rso/rso_scheme.php";
    String APP_SHARED_MESSAGE                             =  API_BASE_URL  +  "rso/shared_message.php";
    String BEAT_PLAN                             =  API_BASE_URL  +  "rso/beat_plan.php";
    String GROUP_LIST                             =  API_BASE_URL  +  "rso/group_list_pjp.php";
    String BEAT_GROUP_LIST                             =  API_BASE_URL  +  "rso/group_date_wise.php";
    String SWAP_GROUP                             =  API_BASE_URL  +  "rso/update_group_date.php";
  String STOCK_IN_HAND                             =  API_BASE_URL  +  "rso/stock_in_hand.php";
  String BEAT_STORE_LIST                             =  API_BASE_URL  +  "rso/list_pjp.php";
  /**
   * Mixed-case names like this one and Mark_Today_Beat follow the same base-plus-rso/ pattern as
   * the upper-case entries.
   */
  String Today_Beat_Store_List                             =  API_BASE_URL  +  "rso/store_list_pjp.php";
  String Mark_Today_Beat                             =  API_BASE_URL  +  "rso/beat_plan_pjp.php";


    String APP_VIEW_TICKET                              = API_BASE_URL + "rso/rso_tickets.php";
    String Update_distributor_ad                              = API_BASE_URL + "rso/update_distributor_ad.php";
    String Caught_Exception                              = API_BASE_URL + "caught_exception.php";
    String APP_NOTIFICATION_UPDATE_TOKEN                              = API_BASE_URL + "update_token_rso.php";
    String APP_RAISE_TICKET                              = API_BASE_URL + "rso/create_rso_ticket.php";
    String STATE_CITY_LIST                             = API_BASE_URL  +  "rso/city_list.php";
    String APP_NOTIFICATION_LIST                       = API_BASE_URL  +  "rso/notification_list.php";
    String APP_CHANGE_PASSWORD                          = API_BASE_URL + "rso/change_password.php";
    String APP_LOG_OUT                                  = API_BASE_URL + "logout.php";
    String UPDATE_STORE                           = API_BASE_URL  +  "rso/update_store.php";
    String value_transfer                           = API_BASE_URL  +  "rso/value_transfer_activity.php";
    String value_transfer_activity_new                           = API_BASE_URL  +  "rso/value_transfer_activity_new.php";
    String VISITS                           = API_BASE_URL  +  "rso/visits.php";
    /**
     * FAQ and the terms document are absolute addresses on another host, so changing API_BASE_URL
     * leaves them unchanged.
     */
    String FAQ                              = "https://portal-host.example/pages/faq_kre.php";
    String Ticket_Subject                        = API_BASE_URL  +  "rso/ticket_subject.php";
    String APP_TERMS_AND_CONDITION_LOGIN             = "https://portal-host.example/pages/Amazon_User_Terms.pdf";
    /**
     * The version text file and the package file sit in the same folder, so moving that folder
     * means editing both entries.
     */
    String UPDATE_VERSION_APK                      = "https://api-host.example/apk/IxdadexRSO/omronrso_version.txt";
    String UpdateApk                      = "https://api-host.example/apk/IxdadexRSO/omronrso.apk";

}
