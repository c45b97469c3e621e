/*
 * Tests WeixinService over real HTTP against WeixinServerStub, which a MockWebServer serves on the
 * loopback address. setUp starts the server with the stub as its dispatcher and builds a service.
 * That service's OkHttp client keeps each request's path and query but sends it to the server's
 * host and port. The stub records posted bodies and counts token and ticket requests, and the
 * tests read these back. JUnit makes a new test instance for every test, so server, stub and
 * counters start fresh each time.
 */
package pw.cyvinia.project.framework.weixin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

import pw.cyvinia.project.framework.http.HttpApi;
import pw.cyvinia.project.framework.jdbc.ParamMap;
import pw.cyvinia.project.framework.web.AppConfig;
import pw.cyvinia.project.framework.web.Result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 通过WeixinService、HttpApi与WeixinServletContextRepository调用本机的微信服务器替代品
 */
public class WeixinServiceTest {

    /**
     * The expected login URL. redirect_uri is the configured host plus the path, URL-encoded, so
     * ":" becomes %3A, "/" %2F, "?" %3F and "=" %3D. It ends with the fixed state and the
     * #wechat_redirect fragment.
     */
    private static final String AUTH_URL = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=wxapp" +
            "&redirect_uri=http%3A%2F%2Fm.example.com%2Fu%3Fa%3D1&response_type=code&scope=snsapi_userinfo&state=STATE#wechat_redirect";

    private final MockWebServer server = new MockWebServer();
    private final WeixinServerStub stub = new WeixinServerStub("wxapp", "secret");
    /**
     * The Gson from AppConfig is shared by HttpApi and the service, so both read and write JSON
     * with one setup.
     */
    private final Gson gson = new AppConfig().gson();
    private WeixinService weixinService;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(stub);
        // Port 0 lets the system choose a free port, which the interceptor later reads through
        // getHostName and getPort.
        server.start(InetAddress.getLoopbackAddress(), 0);
        weixinService = service("secret");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Each call builds a separate service with its own repository and MockServletContext. The test
     * for a wrong secret uses this, so nothing stored by the main service is seen.
     */
    private WeixinService service(String secret) {
        WeixinConfig config = new WeixinConfig();
        config.setAppId("wxapp");
        config.setAppSecret(secret);
        // This host is the one auth puts in front of relative paths, and it appears encoded in
        // AUTH_URL.
        config.setHost("http://m.example.com");
        // api.weixin.qq.com 指向本机的替代品
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host(server.getHostName()).port(server.getPort()).build())
                .build())).build();
        HttpApi httpApi = new HttpApi(client);
        httpApi.setGson(gson);
        WeixinServletContextRepository repository = new WeixinServletContextRepository();
        repository.setServletContext(new MockServletContext());

        WeixinService service = new WeixinService(config);
        service.setHttpApi(httpApi);
        service.setGson(gson);
        service.setWeixinRepository(repository);
        return service;
    }

    @Test
    public void accessTokenIsAskedOnceThenKept() {
        String token = weixinService.getAccessToken();
        assertTrue(token.length() > 0);
        assertEquals(token, weixinService.getAccessToken());
        // The stub counts every /cgi-bin/token call. A count of 1 shows the second getAccessToken
        // used the kept token.
        assertEquals(1, stub.tokenRequests.get());
        // With a wrong secret the stub answers error 40125 without access_token, and the service
        // is expected to give an empty string.
        assertEquals("", service("wrong").getAccessToken());
    }

    @Test
    public void jsApiTicketIsGotWithTheTokenThenKept() {
        String ticket = weixinService.getJsApiToken();
        // The stub only hands out tickets for tokens it issued, so a known ticket shows the
        // service sent a valid access token.
        assertTrue(stub.issuedTicket(ticket));
        assertEquals(ticket, weixinService.getJsApiToken());
        assertEquals(1, stub.ticketRequests.get());
    }

    @Test
    public void authUrlPrefixesTheHostOnce() {
        // A relative path gets the host in front, and a null scope is expected to mean
        // snsapi_userinfo.
        assertEquals(AUTH_URL, weixinService.auth("/u?a=1", null));
        // A URL that already starts with the host is not given it twice, and an empty scope counts
        // as null.
        assertEquals(AUTH_URL, weixinService.auth("http://m.example.com/u?a=1", ""));
        assertEquals(AUTH_URL.replace("snsapi_userinfo", "snsapi_base"), weixinService.auth("/u?a=1", "snsapi_base"));
        // An empty path is expected to give null instead of a URL.
        assertNull(weixinService.auth("", null));
    }

    @Test
    public void authInfoGivesTheUserOfAKnownCode() throws Exception {
        // The stub maps the code to the openid and removes the code when it is exchanged, so each
        // added code is accepted once.
        stub.addUser("code1", "openid1", "小明");
        Result result = weixinService.authInfo("code1");
        assertEquals("小明", ((AuthedUserInfoResponse) result.getData()).getNickname());
        assertEquals("openid1", ((AuthedUserInfoResponse) result.getData()).getOpenid());

        // The stub answers an unknown code with errcode 40029. authInfo is expected to turn this
        // into a Result with code -1.
        Result refused = weixinService.authInfo("unknown");
        assertEquals(-1, refused.getCode());
        assertEquals("微信授权失败", refused.getMessage());

        // With the server down the request cannot connect, and authInfo must still return the
        // failure Result rather than throw.
        server.shutdown();
        assertEquals("微信授权失败", weixinService.authInfo("code1").getMessage());
    }

    @Test
    public void jsApiSignsTicketNonceTimestampAndUrlWithoutFragment() throws Exception {
        JsApi jsApi = weixinService.getJsApi("http://m.example.com/p?x=1#top");
        // The signed string lists jsapi_ticket, noncestr, timestamp and url in that order. The url
        // loses its "#top" fragment.
        String text = "jsapi_ticket=" + weixinService.getJsApiToken() + "&noncestr=" + jsApi.getNonceStr() +
                "&timestamp=" + jsApi.getTimestamp() + "&url=http://m.example.com/p?x=1";
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        // %040x pads to 40 hex digits, because BigInteger drops leading zero bytes of the digest.
        assertEquals(String.format("%040x", new BigInteger(1, sha1)), jsApi.getSignature());
        assertEquals("wxapp", jsApi.getAppId());
        // The nonce must be exactly 12 letters or digits.
        assertTrue(jsApi.getNonceStr().matches("[A-Za-z0-9]{12}"));
    }

    @Test
    public void updateMenuPostsTheButtons() {
        Menu parent = menu(null, "更多", null, null);
        parent.getChildMenus().add(menu(null, "子", null, "http://b"));
        // A menu with a url and no type is expected as type 'view'. The parent with children is
        // expected to carry only name and sub_button.
        weixinService.updateMenu(Arrays.asList(menu("click", "点我", "k1", null), menu(null, "官网", null, "http://a"), parent));
        // Keys, quotes and order don't matter here, because assertJson compares parsed trees and
        // JsonParser reads the single-quoted, unquoted-key text leniently.
        assertJson("{button:[{type:'click',name:'点我',key:'k1'},{type:'view',name:'官网',url:'http://a'}," +
                "{name:'更多',sub_button:[{type:'view',name:'子',url:'http://b'}]}]}", "/cgi-bin/menu/create");
    }

    @Test
    public void industryAndMessagesArePostedAsJson() {
        // The industry ids are fixed at 1 and 2.
        weixinService.setIndustry();
        assertJson("{industry_id1:1,industry_id2:2}", "/cgi-bin/template/api_set_industry");

        // The ParamMap is expected to be posted as it is, with keys and nesting unchanged.
        weixinService.sendCustomMessage(new ParamMap<String, Object>("touser", "openid1").add("msgtype", "text")
                .add("text", Collections.singletonMap("content", "你好")));
        assertJson("{touser:'openid1',msgtype:'text',text:{content:'你好'}}", "/cgi-bin/message/custom/send");

        TemplateMessage message = new TemplateMessage();
        message.setTouser("openid1");
        message.setTemplate_id("t1");
        message.setData(Collections.<String, Object>singletonMap("first", Collections.singletonMap("value", "v")));
        weixinService.sendTempalteMessage(message);
        assertJson("{touser:'openid1',template_id:'t1',data:{first:{value:'v'}}}", "/cgi-bin/message/template/send");
    }

    @Test
    public void uploadMediaCarriesTheMediaIdOfTheFile() {
        // The stub matches the multipart part named media, so "a.jpg:JPEG" shows both the file
        // name and the bytes went into that part.
        UploadMediaResponse response = weixinService.uploadMedia("image", "a.jpg", "JPEG".getBytes());
        assertEquals("a.jpg:JPEG", stub.media.get(response.getMedia_id()));
    }

    private void assertJson(String expected, String path) {
        // received keeps only the last body for each path. If nothing was posted to path, the body
        // is null and parsing throws, so the test errors rather than failing an assert.
        JsonElement received = JsonParser.parseString(stub.received.get(path));
        assertEquals(received.toString(), JsonParser.parseString(expected), received);
    }

    /**
     * Null arguments leave a field unset, which lets callers build click, view and parent menus
     * with one helper.
     */
    private static Menu menu(String type, String name, String key, String url) {
        Menu menu = new Menu();
        menu.setType(type);
        menu.setName(name);
        menu.setKey(key);
        menu.setUrl(url);
        return menu;
    }
}
