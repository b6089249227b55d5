/*
 * Int codes for activity requests and results, grouped by screen. Each constant has its own value
 * from 1 to 17, so no request code equals a result code.
 */
package com.lansano.app.android.yuejing.utils;

public class ActivityForResultUtil {

    /**
     * The cure and drug lists each have a request code and a matching result code.
     */
    public final static int REQUEST_CODE_CURE_LIST = 1;
    public final static int REQUEST_CODE_DRUG_LIST = 2;
    public final static int RESULT_CODE_CURE_LIST = 3;
    public final static int RESULT_CODE_DRUG_LIST = 4;
    public final static int REQUEST_CODE_FINISH = 5;
    public final static int RESULT_CODE_FINISH = 6;
    
    public final static int REQUEST_CODE_GROUP_SELECT = 7;  //圈子
    public final static int REQUEST_CODE_MEMBER = 8;  //会员
    public final static int RESULT_CODE_SIGN_UP = 9;
    public final static int RESULT_CODE_LOGIN = 10;

    public final static int REQUEST_GROUP_DETIAL = 11;  //圈子
    public final static int REQUEST_TOPIC_DETIAL = 12;  //话题

    public final static int RESULT_CODE_SEARCH = 13;  //搜索

    public final static int REQUEST_CODE_MEMBER_LOGIN = 14;

    public final static int REQUEST_CODE_SELECT_CITY = 15;
    public final static int RESULT_CODE_SELECT_CITY = 16;

    public final static int REQUEST_CODE_SIGN_UP = 17;
}
