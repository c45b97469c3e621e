/*
 * Runs WebInitializer's root configuration under MockMvc together with the test handlers of
 * TestPages. Covered areas: captcha and QR code images, the weixin signature check and message
 * replies, view and string rendering with Mvc.context values, interceptor order, sid-cookie
 * sessions and JSON output. mockMvc builds the context over src/test/webapp with test properties
 * first, then puts OneInputStreamFilter ahead of the session repository filter. setUp builds one
 * shared instance with no extra properties, and RedisTest calls mockMvc with its own properties.
 */
package pw.cyvinia.project.framework.web;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.core.env.MapPropertySource;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import pw.cyvinia.project.framework.utils.MoneyUtils;
import pw.cyvinia.project.framework.web.beetl.BeetlHtmlRender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

public class WebInitializerTest {

    /** sha1("1700000000" + "cyvinia" + "n1")，token为weixin.properties中的cyvinia */
    private static final String SIGNATURE = "0d9d63cb9beae653075778c11c2257536cc49772";

    /**
     * Built once in setUp and shared by all tests, so session and interceptor state are per
     * request, not per test.
     */
    private static MockMvc mvc;

    /**
     * 与WebInitializer相同的根配置，加上测试的处理器与页面，以及会话过滤器
     */
    public static MockMvc mockMvc(Map<String, Object> properties) {
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        // Web resources of the context are resolved from src/test/webapp on the file system.
        context.setServletContext(new MockServletContext("src/test/webapp", new FileSystemResourceLoader()));
        // addFirst lets these properties override every other source, e.g. session.redis=true in
        // RedisTest.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", properties));
        context.register(new WebInitializer().getRootConfigClasses());
        context.register(TestPages.class);
        context.refresh();
        return MockMvcBuilders.webAppContextSetup(context)
                .addFilters(new OneInputStreamFilter(), context.getBean("springSessionRepositoryFilter", Filter.class)).build();
    }

    @BeforeClass
    public static void setUp() {
        mvc = mockMvc(Collections.<String, Object>emptyMap());
    }

    @Test
    public void captchaIsAPngOfTheAskedSizeOrTheDefault() throws Exception {
        BufferedImage image = image(mvc.perform(get("/captcha/generate?code=ab12&w=120&h=40")).andReturn());
        assertEquals(120, image.getWidth());
        assertEquals(40, image.getHeight());
        assertTrue(hasInk(image));

        // w=501 and h=0 are rejected, and the test expects the 100x30 default size.
        image = image(mvc.perform(get("/captcha/generate?code=ab12&w=501&h=0")).andReturn());
        assertEquals(100, image.getWidth());
        assertEquals(30, image.getHeight());

        // An empty code still answers 200, but with no image bytes.
        MockHttpServletResponse empty = mvc.perform(get("/captcha/generate?code=&w=120&h=40")).andReturn().getResponse();
        assertEquals(200, empty.getStatus());
        assertEquals(0, empty.getContentAsByteArray().length);
    }

    @Test
    public void qrcodeDecodesToItsText() throws Exception {
        BufferedImage image = image(mvc.perform(get("/qrcode/generate?text=hello&w=200&h=200")).andReturn());
        assertEquals(200, image.getWidth());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
        assertEquals("hello", new QRCodeReader().decode(bitmap).getText());

        // The out-of-range h=1001 falls back to a height of 100.
        assertEquals(100, image(mvc.perform(get("/qrcode/generate?text=hello&w=30&h=1001")).andReturn()).getHeight());
        // An empty text makes the request fail with an exception.
        assertThrows(Exception.class, () -> mvc.perform(get("/qrcode/generate?text=&w=200&h=200")));
    }

    @Test
    public void weixinEchoesOnlyWithTheTokenSignature() throws Exception {
        // The exact signature makes the handler echo echostr; a signature with a changed prefix
        // gets an empty body.
        assertEquals("E", body(mvc.perform(get("/weixin/index?echostr=E&timestamp=1700000000&nonce=n1&signature=" + SIGNATURE)).andReturn()));
        assertEquals("", body(mvc.perform(get("/weixin/index?echostr=E&timestamp=1700000000&nonce=n1&signature=x" + SIGNATURE)).andReturn()));
    }

    @Test
    public void weixinRepliesWithTheWelcomeToMessagesButNotToUnsubscribe() throws Exception {
        String head = "<xml><ToUserName><![CDATA[gh_account]]></ToUserName><FromUserName><![CDATA[user1]]></FromUserName>" +
                "<CreateTime>1700000000</CreateTime>";
        String event = head + "<MsgType><![CDATA[event]]></MsgType><Event><![CDATA[%s]]></Event><EventKey><![CDATA[k]]></EventKey></xml>";
        // A text message, a subscribe event and a CLICK event each get the welcome reply, with
        // ToUserName and FromUserName swapped.
        String[] messages = {head + "<MsgType><![CDATA[text]]></MsgType><Content><![CDATA[你好]]></Content><MsgId>1</MsgId></xml>",
                String.format(event, "subscribe"), String.format(event, "CLICK")};
        for (String message : messages) {
            String reply = weixinPost(message);
            assertTrue(reply, reply.contains("<ToUserName><![CDATA[user1]]></ToUserName>"));
            assertTrue(reply, reply.contains("<FromUserName><![CDATA[gh_account]]></FromUserName>"));
            assertTrue(reply, reply.contains("<Content><![CDATA[欢迎关注]]></Content>"));
        }
        // An unsubscribe event gets an empty reply.
        assertEquals("", weixinPost(String.format(event, "unsubscribe")));
        // An unknown request charset makes the request fail with an exception instead of being
        // decoded.
        assertThrows(Exception.class, () -> mvc.perform(post("/weixin/index?timestamp=1700000000&nonce=n1&signature=" + SIGNATURE)
                .contentType("text/xml").characterEncoding("x-unknown").content(messages[0].getBytes("UTF-8"))));
    }

    @Test
    public void viewRendersModelContextAndFormats() throws Exception {
        MvcResult result = mvc.perform(get("/test/hello")).andReturn();
        // price 12345 renders as 123.45, so amounts are in hundredths, matching
        // MoneyUtils.format(-5) = "-0.05". A time of now renders as "刚刚".
        assertEquals("标题|张三|123.45|刚刚", body(result).trim());
        assertEquals("-0.05", MoneyUtils.format(-5));
        assertEquals("v1", result.getResponse().getCookie("c1").getValue());

        // The same template rendered to a string comes back inside the JSON result, hence contains
        // rather than equals.
        String rendered = body(mvc.perform(get("/test/render")).andReturn());
        assertTrue(rendered, rendered.contains("标题|张三|123.45|刚刚"));
    }

    @Test
    public void interceptorsWithoutOrderKeepTheirBeanOrder() throws Exception {
        // Neither interceptor declares an order, and they run in bean declaration order: first,
        // then second.
        assertEquals("first,second,", mvc.perform(get("/test/json")).andReturn().getRequest().getAttribute("interceptors"));
    }

    @Test
    public void sessionValueIsKeptAcrossRequestsByTheSidCookie() throws Exception {
        Cookie sid = mvc.perform(get("/test/session/set?value=abc")).andReturn().getResponse().getCookie("sid");
        assertEquals("abc", body(mvc.perform(get("/test/session/get").cookie(sid)).andReturn()));
        // Without the cookie a new session is used, so "value" is unset and the body is "null".
        assertNotEquals("abc", body(mvc.perform(get("/test/session/get")).andReturn()));
    }

    @Test
    public void responseBodyIsGsonWithDateFormat() throws Exception {
        // Result serializes with code 0, and dates use yyyy-MM-dd HH:mm:ss. The regex swaps the
        // current time for a fixed one before comparing.
        assertEquals("{\"code\":0,\"data\":\"1970-01-01 00:00:00\"}", body(mvc.perform(get("/test/json")).andReturn())
                .replaceAll("\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\"", "\"1970-01-01 00:00:00\""));
    }

    private String weixinPost(String xml) throws Exception {
        // Uses the same timestamp, nonce and signature as the GET check, with a UTF-8 XML body.
        return body(mvc.perform(post("/weixin/index?timestamp=1700000000&nonce=n1&signature=" + SIGNATURE)
                .contentType("text/xml").characterEncoding("UTF-8").content(xml.getBytes("UTF-8"))).andReturn());
    }

    private static String body(MvcResult result) throws Exception {
        return result.getResponse().getContentAsString();
    }

    private static BufferedImage image(MvcResult result) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(result.getResponse().getContentAsByteArray()));
    }

    private static boolean hasInk(BufferedImage image) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // A pixel counts as ink when its alpha byte, the top 8 bits of ARGB, is non-zero;
                // a fully transparent image gives false.
                if ((image.getRGB(x, y) >>> 24) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 与servlet容器一样，每次getInputStream返回同一个流（MockHttpServletRequest每次返回新的流）
     */
    static class OneInputStreamFilter extends OncePerRequestFilter {
        @Override
        protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                throws ServletException, IOException {
            // The stream is taken once, before the chain, and the wrapper below returns only this
            // instance.
            final ServletInputStream in = request.getInputStream();
            chain.doFilter(new HttpServletRequestWrapper(request) {
                @Override
                public ServletInputStream getInputStream() {
                    return in;
                }
            }, response);
        }
    }

    /**
     * 使用框架的应用会有的处理器
     */
    @Configuration
    public static class TestPages {
        /**
         * A plain handler bean in the context; the web configuration is expected to find its
         * mappings.
         */
        @Bean
        public PageController pageController() {
            return new PageController();
        }

        /**
         * The two interceptors are declared first then second, and the order test checks that
         * sequence.
         */
        @Bean
        public HandlerInterceptor firstInterceptor() {
            return new NamedInterceptor("first");
        }

        @Bean
        public HandlerInterceptor secondInterceptor() {
            return new NamedInterceptor("second");
        }
    }

    /**
     * 在请求属性interceptors中记下经过的拦截器
     */
    static class NamedInterceptor extends HandlerInterceptorAdapter {
        private final String name;

        NamedInterceptor(String name) {
            this.name = name;
        }

        @Override
        public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
            Object names = request.getAttribute("interceptors");
            // Appends to the attribute, e.g. null -> "first," -> "first,second,".
            request.setAttribute("interceptors", (names == null ? "" : names) + name + ",");
            return true;
        }
    }

    @Controller
    @RequestMapping("/test/")
    public static class PageController {

        /**
         * Injected from the framework's configuration; render() uses it to turn a template into a
         * string.
         */
        @javax.inject.Inject
        private BeetlHtmlRender beetlHtmlRender;

        @RequestMapping("hello")
        public String hello(Model model) {
            model.addAttribute("title", "标题");
            // Values put into Mvc.context() reach the template alongside the model attribute
            // title.
            Mvc.context().put("name", "张三").put("price", 12345).put("time", new Date());
            Mvc.context().addCookie("c1", "v1", 60);
            return "hello";
        }

        @RequestMapping("render")
        @ResponseBody
        public Result<String> render() {
            Mvc.context().put("name", "张三").put("price", 12345).put("time", new Date());
            return new Result<>(beetlHtmlRender.render("hello", Collections.<String, Object>singletonMap("title", "标题")));
        }

        @RequestMapping("session/set")
        @ResponseBody
        public Result<String> sessionSet(String value) {
            // sSet keeps the value in the session identified by the sid cookie; sessionGet reads
            // it with sGet.
            Mvc.context().sSet("value", value);
            return new Result<>(value);
        }

        @RequestMapping("session/get")
        public void sessionGet(HttpServletResponse response) throws Exception {
            Object value = Mvc.context().sGet("value");
            // String.valueOf turns an unset value into "null".
            response.getWriter().write(String.valueOf(value));
        }

        @RequestMapping("json")
        @ResponseBody
        public Result<Date> json() {
            // Wrapped in Result, which the JSON test expects to serialize as code 0 plus the
            // formatted date.
            return new Result<>(new Date());
        }
    }
}
