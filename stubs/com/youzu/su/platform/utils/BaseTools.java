// Stand-in for the game framework's tools (not part of this project): the order id callback.
package com.youzu.su.platform.utils;

public class BaseTools {
    public interface IOrderIdSuccessCallBack {
        void onSuccess(String relpid, String orderid);
    }
}
