/*
 * Connects the application to the WeChat official-account API: it checks server signatures, turns
 * incoming message XML into reply XML through a reply provider, and calls the token, OAuth,
 * JS-SDK, menu, industry, media and message endpoints. Only the config is set by the constructor,
 * so the reply provider, repository, HttpApi and Gson must be set through the setters before the
 * methods that use them run. The access token and jsapi ticket are read from the repository first,
 * and are fetched and saved only when it returns no text. Every menu, industry, media and message
 * call, and the ticket fetch, builds its URL from getAccessToken(). A failed token or ticket fetch
 * is logged and returned as an empty string instead of an exception.
 */
package pw.cyvinia.project.framework.weixin;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pw.cyvinia.project.framework.http.HttpApi;
import pw.cyvinia.project.framework.utils.ExceptionUtils;
import pw.cyvinia.project.framework.utils.RandUtils;
import pw.cyvinia.project.framework.utils.Sha1Utils;
import pw.cyvinia.project.framework.utils.StringUtils;
import pw.cyvinia.project.framework.web.Result;

/**
 * 微信服务
 */
public class WeixinService {

    private static final Logger        logger             = LoggerFactory.getLogger(WeixinService.class);

    //配置
    private WeixinConfig               weixinConfig;

    //微信回复提供者
    private WeixinReplyProvider        weixinReplyProvider;

    //微信服务存储
    private WeixinRepository           weixinRepository;

    //网络请求
    private HttpApi                    httpApi;

    //json工具类
    private Gson                       gson;

    /**
     * 构造器
     *
     * @param weixinConfig 相关配置
     */
    public WeixinService(WeixinConfig weixinConfig) {
        // The other collaborators stay null until their setters are called.
        this.weixinConfig = weixinConfig;
    }

    /**
     * 验证
     *
     * @param echostr   接收到的参数
     * @param signature 接受到的参数
     * @param timestamp 请求过来的时间戳
     * @param nonce     请求的随机数
     * @return 如果验证成功，返回echostr, 否则返回空字符串
     */
    public String echostr(String echostr, String signature, String timestamp, String nonce) {
        // The echo string is handed back only when the recomputed signature matches; any mismatch
        // gives an empty string.
        if (checkSignature(signature, timestamp, nonce)) {
            return echostr;
        }
        return "";
    }


    /**
     * 获取微信回复
     *
     * @param content xml内容
     *
     * @return 微信规定的回复xml
     */
    public String getReply(String content) {
        String response = null;
        // The parser can return null, and then no branch runs and the method returns null; a
        // message that is neither a TextMessage nor an EventMessage also returns null.
        BaseMessage message = MessageParser.parse(content);
        if (null != message) {
            // replyToStr takes the sender first, so passing the incoming ToUserName as sender and
            // FromUserName as recipient sends the reply from the account back to the user.
            if (message instanceof TextMessage) {
                //文本消息
                response = replyToStr(weixinReplyProvider.getReply(message), message.getToUserName(), message.getFromUserName());
            } else if (message instanceof EventMessage) {
                //事件消息
                EventMessage eventMessage = (EventMessage)message;
                // Event names are compared case-sensitively: "subscribe" and "unsubscribe" in
                // lower case, "CLICK" in upper case. An unsubscribe or any other event leaves the
                // response null.
                if ("subscribe".equals(eventMessage.getEvent())) {
                    response = replyToStr(weixinReplyProvider.subscribe(eventMessage), message.getToUserName(), message.getFromUserName());
                } else if ("unsubscribe".equals(eventMessage.getEvent())) {
                    //取消关注, 不回复
                } else if ("CLICK".equals(eventMessage.getEvent())) {
                    //菜单点击
                    response = replyToStr(weixinReplyProvider.click(eventMessage), message.getToUserName(), message.getFromUserName());
                }
            }
        }
        // A null result means there is no reply to send.
        return response;
    }

    /**
     * 获取接口调用的access token
     *
     * @return access token
     */
    public String getAccessToken() {
        // Any cached value with text is returned without a network call.
        String accessToken = weixinRepository.getAccessToken();
        if (StringUtils.hasText(accessToken)) {
            return accessToken;
        }
        // The app id and secret are formatted into the query string as they are, without URL
        // encoding.
        String url = String.format("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s" +
            "&secret=%s", weixinConfig.getAppId(), weixinConfig.getAppSecret());
        String json = httpApi.get(url).string();
        // A blank body, or one without the substring "access_token", is treated as an error
        // response: it is logged and an empty string is returned.
        if (!StringUtils.hasText(json) || json.indexOf("access_token") == -1) {
            logger.error("获取微信access token失败{}", json);
            return "";
        }
        try {
            AccessTokenResponse response = gson.fromJson(json, AccessTokenResponse.class);
            // The creation time is stamped locally at fetch time, and the repository later
            // measures expiry from it.
            response.setCreateTime(new Date());
            weixinRepository.saveAccessToken(response);
            logger.debug("新获取accessToken");
            return response.getAccess_token();
        } catch (Exception e) {
            logger.error("获取微信access token失败 json:{} e:{}", json, ExceptionUtils.formatException(e));
            return "";
        }
    }

    /**
     * 获取jsApi的token
     *
     * @return jsapi token
     */
    public String getJsApiToken() {
        String jsapiTicket = weixinRepository.getJsApiToken();
        if (StringUtils.hasText(jsapiTicket)) {
            return jsapiTicket;
        }
        // The access token is resolved inline, so this can trigger a token fetch first. If that
        // fetch fails, the URL carries an empty access_token and only the check below catches the
        // failure.
        String url = String.format("https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=%s&type=jsapi",
            getAccessToken());
        String json = httpApi.get(url).string();
        // Only null and a missing "ticket" substring are checked here; unlike the access-token
        // path, a blank body is not tested separately.
        if (json == null || json.indexOf("ticket") == -1) {
            logger.error("获取微信jsapi ticket失败{}", json);
            return "";
        }
        try {
            JsApiTicketResponse response = gson.fromJson(json, JsApiTicketResponse.class);
            response.setCreateTime(new Date());
            weixinRepository.saveJsApiToken(response);
            logger.debug("新获取jsapiTicket:{}", response.getTicket());
            return response.getTicket();
        } catch (Exception e) {
            logger.error("获取微信jsapi ticket失败 json:{} e:{}", json, ExceptionUtils.formatException(e));
            return "";
        }
    }

    /**
     * 获取网页授权跳转的url
     *
     * @param uri 授权后返回的url
     * @param scope 授权的域, 默认为snsapi_userinfo
     *
     * @return 微信授权的url
     */
    public String auth(String uri, String scope) {
        // A blank uri yields null rather than an authorization URL.
        if (!StringUtils.hasText(uri)) {
            logger.debug("授权连接为空");
            return null;
        }
        String toUseUri = "";
        try {
            // A relative uri such as "/a/b" is prefixed with the configured host and then
            // URL-encoded as a whole, so its slashes become %2F in redirect_uri.
            if (!uri.startsWith(weixinConfig.getHost())) {
                toUseUri = URLEncoder.encode(weixinConfig.getHost() + uri, "UTF-8");
            } else {
                toUseUri = URLEncoder.encode(uri, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
        }
        logger.debug("微信授权 returnUrl:{}", toUseUri);
        //授权的域
        if (!StringUtils.hasText(scope)) {
            scope = "snsapi_userinfo";
        }
        // The state parameter is always the literal STATE, and the #wechat_redirect fragment is
        // appended after the query.
        String url = String.format("https://open.weixin.qq.com/connect/oauth2" +
                "/authorize?appid=%s&redirect_uri=%s&response_type=code&scope=%s&state=STATE#wechat_redirect",
            weixinConfig.getAppId(), toUseUri, scope);
        return url;
    }

    /**
     * 获取用户授权后的信息
     *
     * @param code 微信code
     */
    public Result authInfo(String code) {
        logger.debug("微信授权 code:{} ", code);
        // Two calls happen in sequence: the code is exchanged for an OAuth token, and that token
        // plus its openid then fetch the user info. A null from either step becomes a Result with
        // code -1 and its own message.
        AuthAccessTokenResponse authAccessTokenResponse = getAuthAccessToken(code);
        logger.debug("微信授权 authAccessTokenResponse:{} ", authAccessTokenResponse);
        if (authAccessTokenResponse == null) {
            return new Result<>(-1, "微信授权失败");
        }
        AuthedUserInfoResponse userInfo = getAuthedUserInfo(authAccessTokenResponse);
        logger.debug("微信授权 authedUserInfoResponse:{} ", userInfo);
        if(userInfo == null) {
            return new Result<>(-1, "获取用户信息失败");
        }
        return new Result<>(userInfo);
    }

    /**
     * 获取用于微信js api的数据
     *
     * @param url 地址
     */
    public JsApi getJsApi(String url) {
        String toUseUrl = url;
        // The url must be non-null. Everything from the first '#' is dropped before signing, so
        // "p?x=1#top" is signed as "p?x=1".
        int pos = toUseUrl.indexOf("#");
        if (pos != -1) {
            toUseUrl = url.substring(0, pos);
        }
        JsApi jsApi = new JsApi();
        jsApi.setAppId(weixinConfig.getAppId());
        // The timestamp is in seconds, not milliseconds.
        jsApi.setTimestamp(System.currentTimeMillis()/1000);
        jsApi.setNonceStr(RandUtils.randStr(12));
        String jsApiTicket = getJsApiToken();
        // The keys are in fixed alphabetical order. The same nonce and timestamp stored on the
        // JsApi are used here, so the returned object carries exactly the values that were signed.
        String text = String.format("jsapi_ticket=%s&noncestr=%s&timestamp=%d&url=%s",
                jsApiTicket, jsApi.getNonceStr(), jsApi.getTimestamp(), toUseUrl);
        jsApi.setSignature(Sha1Utils.hash(text));
        logger.debug("text:{} signature:{}", text, jsApi.getSignature());
        return jsApi;
    }

    /**
     * 更新菜单
     *
     * @param menuList 菜单列表
     */
    public void updateMenu(List<Menu> menuList) {
        // The menu list is converted to the {"button": [...]} map and posted; the response is only
        // logged.
        String url = String.format("https://api.weixin.qq.com/cgi-bin/menu/create?access_token=%s", getAccessToken());
        String json = httpApi.post(url, menuToMap(menuList)).string();
        logger.debug("更新微信公众号菜单, 响应:{}", json);
    }


    /**
     * 设置行业
     */
    public void setIndustry() {
        String url = "https://api.weixin.qq.com/cgi-bin/template/api_set_industry?access_token=" + getAccessToken();
        Industry industry = new Industry();
        // The industry ids are fixed at 1 and 2.
        industry.setIndustry_id1(1);
        industry.setIndustry_id2(2);
        String result = httpApi.post(url, gson.toJson(industry)).string();
        logger.debug("设置行业结果{}", result);
    }

    /**
     * 上传临时的媒体素材
     *
     * @param type 类型
     * @param filename 文件名
     * @param content 文件内容
     */
    public UploadMediaResponse uploadMedia(String type, String filename,byte[] content) {
        // The type is appended to the URL without encoding.
        String url = "https://api.weixin.qq.com/cgi-bin/media/upload?access_token=" + getAccessToken() + "&type=" + type;
        String result = httpApi.upload(url, filename, content).string();
        logger.debug("上传临时素材 url:{} result:{}", url, result);
        // The body is parsed directly, with none of the text checks the token methods apply.
        return gson.fromJson(result, UploadMediaResponse.class);
    }

    /**
     * 发送客户消息
     *
     * @param msg 消息内容
     */
    public void sendCustomMessage(Object msg) {
        String url = "https://api.weixin.qq.com/cgi-bin/message/custom/send?access_token=" + getAccessToken();
        // The message object is passed to the HTTP layer as it is; the result is only logged.
        String result = httpApi.post(url, msg).string();
        logger.debug("发送客户消息结果: msg:{} result:{}", msg, result);
    }
    /**
     * 发送模板消息
     *
     * @param message 消息内容
     */
    public void sendTempalteMessage(TemplateMessage message) {
        String url = "https://api.weixin.qq.com/cgi-bin/message/template/send?access_token=" + getAccessToken();
        String result = httpApi.post(url, message).string();
        logger.debug("发送模板消息结果: message:{} result:{}", message, result);
    }

    /**
     * 通过code获取{@link #auth(String, String)}
     *
     * @param code 微信code
     *
     * @return 微信授权的access token 响应
     */
    private AuthAccessTokenResponse getAuthAccessToken(String code) {
        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                weixinConfig.getAppId(),weixinConfig.getAppSecret(),code);
        String json = httpApi.get(url).string();
        // A body without the "access_token" substring is logged and gives null, as does a parse
        // failure.
        if (json != null && json.indexOf("access_token") != -1) {
            try {
                return gson.fromJson(json, AuthAccessTokenResponse.class);
            } catch (Exception e) {
                logger.error("通过code获取access token失败 json:{} e:{}", json, ExceptionUtils.formatException(e));
            }
        } else {
            logger.error("通过code获取access token失败 json:{}", json);
        }
        return null;
    }

    /**
     * 获取授权后的用户信息
     *
     * @param authAccessTokenResponse {@link #getAuthAccessToken(String)}获取的access token响应
     *
     * @return 授权后用户的信息
     */
    private AuthedUserInfoResponse getAuthedUserInfo(AuthAccessTokenResponse authAccessTokenResponse) {
        // The null guard lets a failed token exchange pass straight through as null.
        if (authAccessTokenResponse == null) {
            return null;
        }
        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
                authAccessTokenResponse.getAccess_token(), authAccessTokenResponse.getOpenid());
        String json = httpApi.get(url).string();
        // The body must contain "openid" to count as a successful user-info response.
        if (json == null || json.indexOf("openid") == -1) {
            logger.error("通过授权用户信息失败 json:{}", json);
            return null;
        }
        try {
            return gson.fromJson(json, AuthedUserInfoResponse.class);
        } catch (Exception e) {
            logger.error("通过授权用户信息失败 json:{} e:{}", json, ExceptionUtils.formatException(e));
            return null;
        }
    }



    // ------------------ private method ------------------

    /**
     * 验证签名是否和微信服务器端一致
     *
     * @param signature 上次请求带过来的签名
     * @param timestamp 时间戳
     * @param nonce     随机数
     * @return 是否一致
     */
    private boolean checkSignature(String signature, String timestamp, String nonce) {
        // The token, timestamp and nonce are sorted lexicographically, concatenated and SHA-1
        // hashed. For example, token "b", timestamp "c" and nonce "a" hash "abc". A null timestamp
        // or nonce makes Arrays.sort throw, so both must be present.
        String[] args = new String[]{weixinConfig.getToken(), timestamp, nonce};
        Arrays.sort(args);
        StringBuilder tmpStr = new StringBuilder();
        for (String arg : args) {
            tmpStr.append(arg);
        }
        String tmpSignature = Sha1Utils.hash(tmpStr.toString());
        logger.debug("checkSignature signature:{} timestamp:{} nonce:{} tmpStr:{}",
            new Object[]{signature, timestamp, nonce, tmpSignature});
        // Objects.equals makes a null signature compare unequal instead of throwing.
        if (Objects.equals(signature, tmpSignature)) {
            return true;
        }
        return false;
    }

    /**
     * 回复xml
     *
     * @param reply {@link WeixinReplyProvider#getReply}返回的回复
     * @param fromUser 用户
     * @param toUser   公众号
     *
     * @return 微信规定的回复xml
     */
    private String replyToStr(Reply reply, String fromUser, String toUser) {
        // Type 0 produces a text reply. Any other type produces an article reply whose images are
        // resolved against the configured image host.
        if (0 == reply.getType()) {
            TextResponse textResponse = new TextResponse();
            textResponse.setFromUserName(fromUser).setToUserName(toUser);
            return textResponse.toXml(reply.getContent());
        }
        PicResponse picResponse = new PicResponse();
        picResponse.setFromUserName(fromUser).setToUserName(toUser);
        return picResponse.toXml(reply.getArticleList(), weixinConfig.getImgHost());
    }

    /**
     * 菜单对象转微信菜单
     *
     * @param menuList 菜单对象
     *
     * @return 转换后的微信菜单
     */
    private Map menuToMap(List<Menu> menuList) {
        // A "click" entry keeps its type, name and key. Any other entry with no children becomes a
        // view button with a url, and every child is written as a view button whatever its own
        // type. Non-click menus need a non-null child list.
        Map menuMap = new HashMap();
        List<Map> menus = new ArrayList<Map>();
        for (Menu menu : menuList) {
            Map map = new HashMap();
            if ("click".equals(menu.getType())) {
                map.put("type", menu.getType());
                map.put("name", menu.getName());
                map.put("key", menu.getKey());
            } else {
                if (menu.getChildMenus().size() == 0) {
                    map.put("type", "view");
                    map.put("name", menu.getName());
                    map.put("url", menu.getUrl());
                } else {
                    List<Map> childMenus = new ArrayList<Map>();
                    for (Menu childMenu : menu.getChildMenus()) {
                        Map childMenuMap = new HashMap();
                        childMenuMap.put("type", "view");
                        childMenuMap.put("name", childMenu.getName());
                        childMenuMap.put("url", childMenu.getUrl());
                        childMenus.add(childMenuMap);
                    }
                    map.put("name", menu.getName());
                    map.put("sub_button", childMenus);
                }
            }
            menus.add(map);
        }
        menuMap.put("button", menus);
        return menuMap;
    }


    // ------------------ setters ------------------


    public void setWeixinReplyProvider(WeixinReplyProvider weixinReplyProvider) {
        this.weixinReplyProvider = weixinReplyProvider;
    }

    public void setWeixinConfig(WeixinConfig weixinConfig) {
        this.weixinConfig = weixinConfig;
    }

    public void setWeixinRepository(WeixinRepository weixinRepository) {
        this.weixinRepository = weixinRepository;
    }

    public void setHttpApi(HttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }
}
