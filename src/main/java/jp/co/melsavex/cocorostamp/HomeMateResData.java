package jp.co.melsavex.cocorostamp;

import h7.c_2;

/**
 * Response for one page of home items. pagePoint carries no annotation.
 */
public class HomeMateResData {
    @c_2("error")
    int errorCode;
    @c_2("cnt")
    String number;
    @c_2("total_pg")
    int totalPage;
    int pagePoint;
    @c_2("data")
    HomeMateItem[] sozaiList;
}
