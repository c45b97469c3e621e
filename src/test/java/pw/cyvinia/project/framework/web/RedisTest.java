/*
 * Integration tests of a local Redis. One test writes and reads a value through the RedisTemplate
 * bean of AppConfig. The other builds the web setup with session.redis=true, stores a session
 * value, checks that the spring:session:sessions: key for the sid cookie exists, and reads the
 * value back through the cookie. Each AppConfig context is closed by try-with-resources.
 */
package pw.cyvinia.project.framework.web;

import java.util.Collections;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.web.servlet.MockMvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * 使用本机的Redis
 */
public class RedisTest {

    @Test
    public void redisTemplateStoresAndReads() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AppConfig.class)) {
            RedisTemplate<Object, Object> redisTemplate = context.getBean(RedisTemplate.class);
            redisTemplate.opsForValue().set("framework:test", "值");
            assertEquals("值", redisTemplate.opsForValue().get("framework:test"));
        }
    }

    @Test
    public void sessionIsKeptInRedisWhenSessionRedisIsTrue() throws Exception {
        // mockMvc puts these properties ahead of all others, so session.redis=true selects the
        // Redis session store.
        MockMvc mvc = WebInitializerTest.mockMvc(Collections.<String, Object>singletonMap("session.redis", "true"));
        Cookie sid = mvc.perform(get("/test/session/set?value=abc")).andReturn().getResponse().getCookie("sid");
        assertEquals("sid", sid.getName());
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AppConfig.class)) {
            // A StringRedisTemplate on the same connection factory looks the key up as a plain
            // string, independent of any serializers on the RedisTemplate bean.
            StringRedisTemplate redis = new StringRedisTemplate(context.getBean(RedisConnectionFactory.class));
            assertTrue(redis.hasKey("spring:session:sessions:" + sid.getValue()));
        }
        // The value set by the first request comes back in a later request because the sid cookie
        // is sent with it.
        assertEquals("abc", mvc.perform(get("/test/session/get").cookie(sid)).andReturn().getResponse().getContentAsString());
    }
}
