/*
 * Wraps the customer-service chat endpoints: running, history and queued session lists and
 * searches, message history, member info and access, chat settings, order notices and online
 * channels. Every URL hangs off one prefix. Sessions, messages, init, queue, channels and reading
 * settings sit under a customer path. Member details, settings changes and order notices sit under
 * manage paths. Each method puts its arguments, if any, into a HashMap of strings and returns the
 * Observable from RxUtils.request for the matching response bean class; nothing is cached between
 * calls.
 */
package com.evtevia.shopassistant.api.chat;

import com.easy.module.net.BaseResponse;
import com.evtevia.shopassistant.api.RxUtils;
import com.evtevia.shopassistant.bean.chat.ChatAccessInfo;
import com.evtevia.shopassistant.bean.chat.CustomerSetting;
import com.evtevia.shopassistant.bean.chat.MemberInfo;
import com.evtevia.shopassistant.bean.chat.MessageListBean;
import com.evtevia.shopassistant.bean.chat.OnlineChannelBean;
import com.evtevia.shopassistant.bean.chat.OrderNoticeList;
import com.evtevia.shopassistant.bean.chat.list.ConversationDetailResponse;
import com.evtevia.shopassistant.bean.chat.list.ConversationInitResult;
import com.evtevia.shopassistant.bean.chat.list.ConversationList;
import com.lzy.okgo.model.HttpMethod;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class ChatServiceApi {

    /**
     * Every other URL in this class is built on this prefix, so changing it moves all chat,
     * settings and order-notice endpoints together.
     */
    private static final String URL_CHAT_SERVICE_PREFIX = "https://shop.example/" + "shop/apps/customer";

    //service api
    private static final String URL_CHAT_SERVICE_CHAT_LIST = URL_CHAT_SERVICE_PREFIX + "/customer/get-sessions";
    private static final String URL_CHAT_SERVICE_CHAT_MESSAGES = URL_CHAT_SERVICE_PREFIX + "/customer/get-messages";
    private static final String URL_CHAT_SERVICE_CHAT_HISTORY_LIST = URL_CHAT_SERVICE_PREFIX + "/customer/get-history-sessions";
    private static final String URL_CHAT_SERVICE_SEARCH_HISTORY = URL_CHAT_SERVICE_PREFIX + "/customer/search-history-sessions";
    /**
     * Hang-up sessions are searched at their own endpoint, separate from search-history-sessions,
     * though both send just a keywords parameter.
     */
    private static final String URL_CHAT_SERVICE_SEARCH_HANGUP = URL_CHAT_SERVICE_PREFIX + "/customer/search-hangup-sessions";
    private static final String URL_CHAT_SERVICE_MEMBER_INFO = URL_CHAT_SERVICE_PREFIX + "/manage/session/member/get-info";
    private static final String URL_CHAT_SERVICE_MEMBER_ACCESS = URL_CHAT_SERVICE_PREFIX + "/manage/session/member/get-access";
    private static final String URL_CHAT_SERVICE_INIT = URL_CHAT_SERVICE_PREFIX + "/customer/init";
    private static final String URL_CHAT_SERVICE_CHAT_QUEUE_LIST = URL_CHAT_SERVICE_PREFIX + "/customer/get-queue-sessions";
    private static final String URL_CHAT_GET_ONE_SESSION = URL_CHAT_SERVICE_PREFIX + "/customer/get-one-session";
    private static final String URL_CHAT_GET_ONLINE_CHANNEL = URL_CHAT_SERVICE_PREFIX + "/customer/get-online-channels";

    //setting
    private static final String URL_CHAT_SETTING_PREFIX_CHAT = URL_CHAT_SERVICE_PREFIX + "/customer";
    /**
     * Settings are read from the customer path (get-settings) but written under this
     * /manage/settings path, so the read and write URLs use different prefixes.
     */
    private static final String URL_CHAT_SETTING_PREFIX = URL_CHAT_SERVICE_PREFIX + "/manage/settings";
    /**
     * Read by getCustomerSettings, which returns the whole CustomerSetting.
     */
    private static final String URL_CHAT_GET_SETTINGS = URL_CHAT_SETTING_PREFIX_CHAT + "/get-settings";
    private static final String URL_CHAT_ASSIGN_SETTINGS = URL_CHAT_SETTING_PREFIX + "/assign/set";
    private static final String URL_CHAT_SYSTEM_SETTINGS = URL_CHAT_SETTING_PREFIX + "/system/set";

    //order notice
    private static final String URL_ORDER_NOTICE_PREFIX = URL_CHAT_SERVICE_PREFIX + "/manage/order";
    private static final String URL_ORDER_NOTICE_LIST = URL_ORDER_NOTICE_PREFIX + "/list";
    private static final String URL_ORDER_NOTICE_CLEAR = URL_ORDER_NOTICE_PREFIX + "/clear";

    /**
     * 获取会话初始数据
     */
    public static Observable<ConversationInitResult> getConversationInit() {
        return RxUtils.request(HttpMethod.GET, URL_CHAT_SERVICE_INIT, ConversationInitResult.class);
    }

    /**
     * 获取正在进行中的会话
     *
     * @param keywords 关键字
     * @return 会话列表
     */
    public static Observable<ConversationList> getSessions(String keywords) {
        Map<String, String> params = new HashMap<>();
        // getSessions and getHistorySessions send the same single keywords parameter and parse the
        // same ConversationList type; only the endpoint differs.
        params.put("keywords", keywords);

        return RxUtils.request(HttpMethod.GET, URL_CHAT_SERVICE_CHAT_LIST,
                ConversationList.class, params);
    }

    /**
     * 获取历史会话列表
     *
     * @param keywords 关键字
     * @return 会话列表
     */
    public static Observable<ConversationList> getHistorySessions(String keywords) {
        Map<String, String> params = new HashMap<>();
        params.put("keywords", keywords);

        return RxUtils.request(HttpMethod.GET, URL_CHAT_SERVICE_CHAT_HISTORY_LIST,
                ConversationList.class, params);
    }

    /**
     * 搜索已结束的会话
     *
     * @param keywords 关键字
     * @return 会话列表
     */
    public static Observable<ConversationList> searchHistorySessions(String keywords) {
        Map<String, String> params = new HashMap<>();
        params.put("keywords", keywords);

        return RxUtils.request(HttpMethod.GET, URL_CHAT_SERVICE_SEARCH_HISTORY, ConversationList.class, params);
    }

    /**
     * 搜索进行中的会话
     *
     * @param keywords 关键字
     * @return 会话列表
     */
    public static Observable<ConversationList> searchHangupSessions(String keywords) {
        Map<String, String> params = new HashMap<>();
        params.put("keywords", keywords);

        return RxUtils.request(HttpMethod.GET, URL_CHAT_SERVICE_SEARCH_HANGUP, ConversationList.class, params);
    }

    /**
     * 获取会话中的聊天记录
     *
     * @param lastId    起始id
     * @param sessionId 会话id
     * @return 聊天内容
     */
    public static Observable<MessageListBean> getMessages(String lastId, String sessionId) {
        Map<String, String> params = new HashMap<>();
        params.put("last_id", lastId);
        params.put("session_id", sessionId);
        // lastId sets the starting message id; is_history is hard-coded to 0, and no argument of
        // this method can change it.
        params.put("is_history", "0");

        return RxUtils.request(HttpMethod.GET, URL_CHAT_SERVICE_CHAT_MESSAGES,
                MessageListBean.class, params);
    }

    /**
     * 查看用户权限信息
     */
    public static Observable<ChatAccessInfo> getMemberAccessInfo(String memberId, String sessionId) {

        Map<String, String> params = new HashMap<>();
        // Access info is scoped to a session, so member_id and session_id are both sent, whereas
        // getMemberInfo sends member_id alone.
        params.put("member_id", memberId);
        params.put("session_id", sessionId);

        return RxUtils.request(HttpMethod.GET, URL_CHAT_SERVICE_MEMBER_ACCESS,
                ChatAccessInfo.class, params);
    }

    /**
     * 获取用户信息
     */
    public static Observable<MemberInfo> getMemberInfo(String memberId) {

        Map<String, String> params = new HashMap<>();
        params.put("member_id", memberId);

        return RxUtils.request(HttpMethod.GET, URL_CHAT_SERVICE_MEMBER_INFO,
                MemberInfo.class, params);
    }

    /**
     * 获取与聊天相关配置
     */
    public static Observable<CustomerSetting> getCustomerSettings() {
        return RxUtils.request(HttpMethod.GET, URL_CHAT_GET_SETTINGS, CustomerSetting.class);
    }

    /**
     * 订单通知列表
     *
     * @param lastOrderId 最后一条记录id
     * @return 列表
     */
    public static Observable<OrderNoticeList> getOrderNotices(String lastOrderId) {
        Map<String, String> params = new HashMap<>();
        // The list is requested relative to last_order_id, the id of the last record; no page
        // number or page size is sent.
        params.put("last_order_id", lastOrderId);

        return RxUtils.request(HttpMethod.GET, URL_ORDER_NOTICE_LIST, OrderNoticeList.class, params);
    }

    /**
     * 清除订单通知
     *
     * @return 状态
     */
    public static Observable<BaseResponse> clearOrderNotices() {
        // Sent as a GET with no parameters, so no notice id is passed; only a BaseResponse status
        // comes back.
        return RxUtils.request(HttpMethod.GET, URL_ORDER_NOTICE_CLEAR, BaseResponse.class);
    }

    /**
     * 设置自动分配设置
     *
     * @return 结果
     */
    public static Observable<BaseResponse> setAssignSettings(Map<String, String> params) {
        // All setting keys come from the caller's map; this method adds none and posts it to the
        // assign endpoint as given.
        return RxUtils.request(HttpMethod.POST, URL_CHAT_ASSIGN_SETTINGS, BaseResponse.class, params);
    }

    /**
     * 设置系统设置
     *
     * @return 结果
     */
    public static Observable<BaseResponse> setSystemSettings(Map<String, String> params) {
        // Same pattern as setAssignSettings, posted to the system settings endpoint instead.
        return RxUtils.request(HttpMethod.POST, URL_CHAT_SYSTEM_SETTINGS, BaseResponse.class, params);
    }

    /**
     * 申请列表/排队列表
     *
     * @param priority 分类的id
     * @param from     来源
     * @param channel  渠道
     */
    public static Observable<ConversationList> getQueueSessions(String priority, String from, String channel) {
        Map<String, String> params = new HashMap<>();
        params.put("priority", priority);
        params.put("from", from);
        // priority is a category id. All three filters go into the map, and since HashMap accepts
        // null values, a null filter still appears as a key.
        params.put("channel", channel);

        return RxUtils.request(HttpMethod.GET, URL_CHAT_SERVICE_CHAT_QUEUE_LIST, ConversationList.class, params);
    }

    /**
     * 获取一个会话信息
     *
     * @param id 会话的id
     */
    public static Observable<ConversationDetailResponse> getOneSession(String id) {
        Map<String, String> params = new HashMap<>();
        // id is the session id; the result is parsed as ConversationDetailResponse rather than the
        // list type the other session calls use.
        params.put("id", id);

        return RxUtils.request(HttpMethod.GET, URL_CHAT_GET_ONE_SESSION, ConversationDetailResponse.class, params);
    }

    /**
     * 获取可用渠道
     */
    public static Observable<OnlineChannelBean> getOnlineChannels() {
        return RxUtils.request(HttpMethod.GET, URL_CHAT_GET_ONLINE_CHANNEL, OnlineChannelBean.class);
    }

}
