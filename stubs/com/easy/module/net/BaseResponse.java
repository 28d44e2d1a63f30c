// Stand-in for com.easy.module.net.BaseResponse (the maker's own library, not served): the common
// envelope of the shop API's JSON answers, parsed by Gson.
package com.easy.module.net;

public class BaseResponse {
    /** 0 when the request succeeded. */
    public int error;
    public String message;
    /** Filled by the goods generalize answer. */
    public String goods_url;
    public String buy_qrcode;
}
