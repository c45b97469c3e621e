/*
 * Sets up Spring MVC for this application: Beetl templates as views, the session store and its
 * cookie, static resource paths, every HandlerInterceptor bean, message converters, content
 * negotiation and a Date formatter. Settings are read from the Environment, and a built-in default
 * is used when a property is missing or blank. The view resolver and the HTML renderer share the
 * single GroupTemplate bean, so the resource loader that BeetlViewResolver installs on it also
 * serves BeetlHtmlRender. The Redis connection factory is only used when session.redis is true.
 */
package pw.cyvinia.project.framework.web;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.beetl.core.GroupTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.format.Formatter;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.session.MapSessionRepository;
import org.springframework.session.SessionRepository;
import org.springframework.session.data.redis.RedisOperationsSessionRepository;
import org.springframework.session.web.http.CookieSerializer;
import org.springframework.session.web.http.DefaultCookieSerializer;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

import pw.cyvinia.project.framework.utils.StringUtils;
import pw.cyvinia.project.framework.web.beetl.BeetlHtmlRender;
import pw.cyvinia.project.framework.web.beetl.BeetlViewResolver;
import pw.cyvinia.project.framework.web.gson.GsonBuilderHttpMessageConverter;
import pw.cyvinia.project.framework.web.interceptor.OutputContextInterceptor;

/**
 * web配置
 *
 */
@Configuration
@EnableWebMvc
public class WebConfig extends WebMvcConfigurerAdapter {

    private static final Logger logger = LoggerFactory.getLogger(WebConfig.class);

    /**
     * Injected in every case but only read by sessionRepository when Redis-backed sessions are
     * switched on.
     */
    @Inject
    private RedisConnectionFactory redisConnectionFactory;

    @Inject
    private Environment environment;

    @Inject
    private ApplicationContext applicationContext;

    /**
     * Registered as a bean so that addInterceptors, which collects every HandlerInterceptor bean
     * from the context, picks it up.
     */
    @Bean("outputContextInterceptor")
    public HandlerInterceptor outputContextInterceptor() {
        OutputContextInterceptor interceptor = new OutputContextInterceptor();
        return interceptor;
    }

    /**
     * 视图解析
     *
     * @return
     */
    @Bean
    public ViewResolver viewResolver() {
        // A blank view.prefix falls back to WEB-INF/pages/, and BeetlViewResolver later turns this
        // prefix into the template root directory.
        String viewPrefix = environment.getProperty("view.prefix", "");
        if (!StringUtils.hasText(viewPrefix)) {
            viewPrefix = "WEB-INF/pages/";
        }

        String viewSuffix = environment.getProperty("view.suffix");
        if (!StringUtils.hasText(viewSuffix)) {
            viewSuffix = ".html";
        }

        BeetlViewResolver beetlViewResolver = new BeetlViewResolver(viewPrefix, viewSuffix);
        // Calling the @Bean method inside a @Configuration class returns the container singleton,
        // so the resolver and beetlHtmlRender get the same GroupTemplate.
        beetlViewResolver.setGroupTemplate(this.groupTemplate());
        return beetlViewResolver;
    }

    /**
     * beetl组模版
     *
     * @return
     */
    @Bean
    public GroupTemplate groupTemplate() {
        // The checked IOException from loading Beetl's default configuration is rethrown
        // unchecked, so a failure here stops context startup.
        org.beetl.core.Configuration cfg = null;
        try {
            cfg = org.beetl.core.Configuration.defaultConfiguration();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        GroupTemplate gt = new GroupTemplate(cfg);

        return gt;
    }

    /**
     * beetl渲染
     *
     * @return
     */
    @Bean
    public BeetlHtmlRender beetlHtmlRender() {
        // Uses the same defaults as viewResolver; if the two ever differ, the renderer would
        // append a suffix that does not match the loader root.
        String viewPrefix = environment.getProperty("view.prefix", "");
        if (!StringUtils.hasText(viewPrefix)) {
            viewPrefix = "WEB-INF/pages/";
        }

        String viewSuffix = environment.getProperty("view.suffix");
        if (!StringUtils.hasText(viewSuffix)) {
            viewSuffix = ".html";
        }

        return new BeetlHtmlRender(viewPrefix, viewSuffix, this.groupTemplate());
    }

    /**
     * session cookie序列化
     *
     * @return
     */
    @Bean
    public CookieSerializer cookieSerializer() {
        // A missing or blank session.cookieName gives a cookie named sid.
        String sessionCookieName = environment.getProperty("session.cookieName");
        if (!StringUtils.hasText(sessionCookieName)) {
            sessionCookieName = "sid";
        }
        DefaultCookieSerializer serializer = new DefaultCookieSerializer();
        serializer.setCookieName(sessionCookieName);
        serializer.setCookiePath("/");
        // The cookie domain is taken from the pattern's first group, the last two labels of the
        // host: a request to x.y.cn sets domain y.cn, which shares the session across its
        // subdomains, while a host such as localhost does not match and no domain is set.
        serializer.setDomainNamePattern("^.+?\\.(\\w+\\.[a-z]+)$");
        return serializer;
    }

    /**
     * session存储仓库
     *
     * @return
     */
    @Bean
    public SessionRepository sessionRepository() {
        // The value is in seconds and defaults to 1800, which is 30 minutes of inactivity.
        Integer sessionActiveTime = environment.getProperty("session.activeTime", Integer.class);
        if (sessionActiveTime == null) {
            sessionActiveTime = 30 * 60;
        }

        // Only an explicit true selects Redis; a missing property or false keeps sessions in
        // memory.
        Boolean redisSession = environment.getProperty("session.redis", Boolean.class);

        if (redisSession != null && redisSession) {
            RedisOperationsSessionRepository redisOperationsSessionRepository = new RedisOperationsSessionRepository(redisConnectionFactory);
            redisOperationsSessionRepository.setDefaultMaxInactiveInterval(sessionActiveTime);

            return redisOperationsSessionRepository;
        } else {
            // In-memory sessions are lost on restart and are not shared between application
            // instances.
            MapSessionRepository sessionRepository = new MapSessionRepository();
            sessionRepository.setDefaultMaxInactiveInterval(sessionActiveTime);
            return sessionRepository;
        }
    }

    /**
     * 资源配置
     *
     * @param registry
     */
    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        super.addResourceHandlers(registry);

        String resources = environment.getProperty("web.resources");
        if (!StringUtils.hasText(resources)) {
            resources = "/css/,/js/,/images/,/img/,/upload/";
        }
        String[] paths = resources.split(",");
        for (String path : paths) {
            if (StringUtils.hasText(path)) {
                registry.addResourceHandler(path + "**").addResourceLocations(path);

                logger.debug("resource path:{}", path);
            }
        }

    }

    /***********************拦截器配置Start**************************/

    /**
     * 拦截器配置
     *
     * @param registry
     */
    public void addInterceptors(final InterceptorRegistry registry) {
        // Collects every HandlerInterceptor bean, including outputContextInterceptor, and applies
        // each one to all paths.
        Map<String, HandlerInterceptor> handlerInterceptorMap = applicationContext.getBeansOfType(HandlerInterceptor.class);

        List<HandlerInterceptor> handlerInterceptors = new ArrayList<>(handlerInterceptorMap.values());
        // Classes annotated with @Order come first in ascending value; classes without it are
        // placed after them, and since Collections.sort is stable they keep the map's order among
        // themselves. For example, @Order(1), none and @Order(5) become 1, 5, none.
        Collections.sort(handlerInterceptors, new Comparator<HandlerInterceptor>() {
            @Override
            public int compare(HandlerInterceptor o1, HandlerInterceptor o2) {
                Order order1 = o1.getClass().getAnnotation(Order.class);
                Order order2 = o2.getClass().getAnnotation(Order.class);

                // Only the annotation on the runtime class is read; an Ordered interface or an
                // annotation on a superclass does not count.
                if (order1 == null) {
                    if (order2 == null) {
                        return 0;
                    }
                    return 1;
                }

                if (order2 == null) {
                    return -1;
                }

                return Integer.compare(order1.value(), order2.value());
            }
        });
        for (HandlerInterceptor handlerInterceptor : handlerInterceptors) {
            registry.addInterceptor(handlerInterceptor).addPathPatterns("/**");
        }
    }

    /***********************拦截器配置End**************************/

    /**
     * http消息转换器配置
     *
     * @param converters
     */
    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        super.configureMessageConverters(converters);

        // Adding converters here replaces Spring's default list, so only byte arrays and Gson JSON
        // are handled, tried in this order.
        converters.add(new ByteArrayHttpMessageConverter());
        converters.add(new GsonBuilderHttpMessageConverter());
    }

    /**
     * 内容协商
     *
     * @param configurer
     */
    @Override
    public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
        super.configureContentNegotiation(configurer);

        // A URL ending such as .json no longer selects the response type.
        configurer.favorPathExtension(false);
    }

    /**
     * 格式化
     *
     * @param registry
     */
    @Override
    public void addFormatters(FormatterRegistry registry) {
        super.addFormatters(registry);

        // Dates are bound and printed as yyyy-MM-dd HH:mm:ss, for example 2000-01-02 03:04:05. A
        // new SimpleDateFormat is built on every call, so no formatter instance is shared between
        // requests.
        registry.addFormatter(new Formatter<Date>() {
            @Override
            public Date parse(String text, Locale locale) throws ParseException {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
            }

            @Override
            public String print(Date object, Locale locale) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(object);
            }

        });
    }

}
