/*
 * Stand-in for WeChat's API server (api.weixin.qq.com), which can't be had here; tests only.
 * It answers just the calls that WeixinService makes, each from what it receives: tokens and
 * tickets are made up on request and only those it issued are accepted, OAuth codes become
 * tokens for the users added with addUser, posted JSON and uploaded media are kept for the test.
 */
package pw.cyvinia.project.framework.weixin;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class WeixinServerStub extends Dispatcher {

    private static final Pattern MEDIA_PART = Pattern.compile("(?s)name=\"media\"; filename=\"([^\"]*)\".*?\r\n\r\n(.*?)\r\n--");

    private final String appId;
    private final String secret;
    private final Gson gson = new Gson();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> tickets = ConcurrentHashMap.newKeySet();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> nicknames = new ConcurrentHashMap<>();
    private final Map<String, String> authTokens = new ConcurrentHashMap<>();

    /** path -> 最后收到的json */
    public final Map<String, String> received = new ConcurrentHashMap<>();
    /** media_id -> 文件名与内容 */
    public final Map<String, String> media = new ConcurrentHashMap<>();
    public final AtomicInteger tokenRequests = new AtomicInteger();
    public final AtomicInteger ticketRequests = new AtomicInteger();

    public WeixinServerStub(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }

    public void addUser(String code, String openid, String nickname) {
        codes.put(code, openid);
        nicknames.put(openid, nickname);
    }

    public boolean issuedTicket(String ticket) {
        return tickets.contains(ticket);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        Map<String, Object> answer = new HashMap<>();
        switch (url.encodedPath()) {
            case "/cgi-bin/token":
                tokenRequests.incrementAndGet();
                if (appId.equals(url.queryParameter("appid")) && secret.equals(url.queryParameter("secret"))) {
                    String token = UUID.randomUUID().toString();
                    // Issued tokens stay valid for the stub's whole life. On WeChat they expire
                    // after expires_in seconds.
                    accessTokens.add(token);
                    answer.put("access_token", token);
                    answer.put("expires_in", 7200);
                    return json(answer);
                }
                return error(40125, "invalid appsecret");
            case "/cgi-bin/ticket/getticket":
                ticketRequests.incrementAndGet();
                if (!issuedToken(url)) {
                    return error(40001, "invalid credential");
                }
                String ticket = UUID.randomUUID().toString();
                tickets.add(ticket);
                answer.put("errcode", 0);
                answer.put("ticket", ticket);
                answer.put("expires_in", 7200);
                return json(answer);
            // Only the code and the secret are checked here, and no refresh_token is returned. The
            // real server also checks appid and sends a refresh_token.
            case "/sns/oauth2/access_token":
                String openid = codes.remove(String.valueOf(url.queryParameter("code")));
                if (openid == null || !secret.equals(url.queryParameter("secret"))) {
                    return error(40029, "invalid code");
                }
                String authToken = UUID.randomUUID().toString();
                authTokens.put(authToken, openid);
                answer.put("access_token", authToken);
                answer.put("expires_in", 7200);
                answer.put("openid", openid);
                answer.put("scope", "snsapi_userinfo");
                return json(answer);
            case "/sns/userinfo":
                String user = authTokens.get(String.valueOf(url.queryParameter("access_token")));
                if (user == null || !user.equals(url.queryParameter("openid"))) {
                    return error(40001, "invalid credential");
                }
                // Only openid and nickname come back. WeChat's userinfo also gives fields such as
                // sex, city, headimgurl and privilege.
                answer.put("openid", user);
                answer.put("nickname", nicknames.get(user));
                return json(answer);
            case "/cgi-bin/menu/create":
            case "/cgi-bin/template/api_set_industry":
            case "/cgi-bin/message/custom/send":
            case "/cgi-bin/message/template/send":
                if (!issuedToken(url)) {
                    return error(40001, "invalid credential");
                }
                received.put(url.encodedPath(), request.getBody().readUtf8());
                // Every posted call gets a bare ok here. WeChat's template send also returns a
                // msgid.
                return error(0, "ok");
            case "/cgi-bin/media/upload":
                Matcher part = MEDIA_PART.matcher(new String(request.getBody().readByteArray(), StandardCharsets.ISO_8859_1));
                if (!issuedToken(url) || !part.find()) {
                    return error(40004, "invalid media");
                }
                String mediaId = UUID.randomUUID().toString();
                media.put(mediaId, part.group(1) + ":" + part.group(2));
                answer.put("type", url.queryParameter("type"));
                answer.put("media_id", mediaId);
                answer.put("created_at", System.currentTimeMillis() / 1000);
                return json(answer);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private boolean issuedToken(HttpUrl url) {
        return accessTokens.contains(url.queryParameter("access_token"));
    }

    private MockResponse error(int errcode, String errmsg) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("errcode", errcode);
        answer.put("errmsg", errmsg);
        return json(answer);
    }

    private MockResponse json(Map<String, Object> answer) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(answer));
    }
}
