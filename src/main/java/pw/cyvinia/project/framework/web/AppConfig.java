/*
 * Spring configuration that builds the shared infrastructure beans from properties files. These
 * are a Druid connection pool with a Dao over it, a Jedis-based Redis connection factory and
 * template, a Gson, an OkHttp client, an HttpApi and a WeixinService. Properties files that are
 * missing are ignored. The database and Redis beans are switched on by the presence of db.url and
 * redis.useSentinel; without them their factory methods return null, and so do the beans built on
 * them. Calls between @Bean methods, such as httpApi calling okHttpClient and gson, go through
 * Spring's @Configuration proxy and so receive the container's instances.
 */
package pw.cyvinia.project.framework.web;

import com.alibaba.druid.pool.DruidDataSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.sql.DataSource;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.RedisSentinelConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import pw.cyvinia.project.framework.http.HttpApi;
import pw.cyvinia.project.framework.jdbc.Dao;
import pw.cyvinia.project.framework.utils.StringUtils;
import pw.cyvinia.project.framework.weixin.DefaultWeixinReplyProvider;
import pw.cyvinia.project.framework.weixin.WeixinConfig;
import pw.cyvinia.project.framework.weixin.WeixinService;
import pw.cyvinia.project.framework.weixin.WeixinServletContextRepository;

import redis.clients.jedis.JedisPoolConfig;

/**
 * Spring的配置文件
 */

@PropertySource(value = {"classpath:app.properties","classpath:jdbc.properties",
        "classpath:redis.properties","classpath:weixin.properties"}, ignoreResourceNotFound = true)
@EnableTransactionManagement
@Configuration
public class AppConfig {
    private static Logger logger = LoggerFactory.getLogger(AppConfig.class);

    // The source of every property read below. getRequiredProperty throws when a key is missing or
    // cannot be converted, so once a feature is enabled all of its keys must be present.
    // getProperty returns null instead.
    @Inject
    Environment environment;

    /**
     * Druid数据源定义
     * @return
     */
    @Bean
    public DataSource druidDataSource() {
        // db.url acts as the switch: a missing or blank value disables the database, and the null
        // returned here also makes dao return null.
        String url = environment.getProperty("db.url");

        if(!StringUtils.hasText(url)){
            logger.info("没有启用mysql");
            return null;
        }

        DruidDataSource druidDataSource = new DruidDataSource();

        // Once the URL is set, each of these keys is required. Typed lookups such as db.maxActive
        // also fail if the text cannot be converted to the target type.
        druidDataSource.setDriverClassName(environment.getRequiredProperty("db.driverClassName"));
        druidDataSource.setUrl(url);
        druidDataSource.setUsername(environment.getRequiredProperty("db.username"));
        druidDataSource.setPassword(environment.getRequiredProperty("db.password"));
        druidDataSource.setInitialSize(environment.getRequiredProperty("db.initialSize",Integer.class));
        druidDataSource.setMaxActive(environment.getRequiredProperty("db.maxActive",Integer.class));
        druidDataSource.setMaxWait(environment.getRequiredProperty("db.maxWait",Long.class));
        druidDataSource.setMinIdle(environment.getRequiredProperty("db.minIdle",Integer.class));
        druidDataSource.setValidationQuery(environment.getRequiredProperty("db.validationQuery"));
        druidDataSource.setTestOnBorrow(environment.getRequiredProperty("db.testOnBorrow",Boolean.class));
        // Idle connections are always checked with db.validationQuery, whatever the configuration
        // says.
        druidDataSource.setTestWhileIdle(true);

        return druidDataSource;
    }

    @Bean
    public Dao dao(DataSource dataSource){
        // Receives the data source bean by type. When the database is disabled there is no data
        // source, and no Dao is created.
        if(dataSource == null)
            return null;

        NamedParameterJdbcTemplate namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
        return new Dao(namedParameterJdbcTemplate);
    }

    /**
     * 支持哨兵模式与单机模式，未配置redis.useSentinel时不启用redis
     * @return
     */
    @Bean
    public RedisConnectionFactory redisConnectionFactory(){
        // Only the presence of redis.useSentinel enables Redis. Its value then picks sentinel mode
        // when true or single-host mode when false.
        Boolean useSentinel = environment.getProperty("redis.useSentinel",Boolean.class);

        if(useSentinel == null){
            logger.info("没有启用redis");
            return null;
        }

        JedisPoolConfig poolConfig = new JedisPoolConfig();

        poolConfig.setMaxTotal(environment.getRequiredProperty("poolConfig.maxTotal",Integer.class));
        poolConfig.setMaxIdle(environment.getRequiredProperty("poolConfig.maxIdle",Integer.class));
        poolConfig.setMinIdle(environment.getRequiredProperty("poolConfig.minIdle",Integer.class));
        poolConfig.setTestOnBorrow(environment.getRequiredProperty("poolConfig.testOnBorrow",Boolean.class));
        poolConfig.setTestWhileIdle(true);
        // Fixed eviction settings: a connection idle for 300000 ms (5 minutes) becomes evictable,
        // the evictor runs every 60000 ms, and -1 makes each run examine every idle connection.
        poolConfig.setMinEvictableIdleTimeMillis(300000L);
        poolConfig.setTimeBetweenEvictionRunsMillis(60000L);
        poolConfig.setNumTestsPerEvictionRun(-1);


        JedisConnectionFactory connectionFactory = null;

        if(useSentinel)
        {
            Set<String> sentinelSet = new HashSet<>();
            // Only one sentinel address is configured, read from the sentinel key.
            sentinelSet.add(environment.getRequiredProperty("sentinel"));

            // sentinel.master names the master set that the sentinel is asked to resolve.
            RedisSentinelConfiguration sentinelConfiguration = new RedisSentinelConfiguration(environment.getRequiredProperty("sentinel.master"),sentinelSet);

            connectionFactory = new JedisConnectionFactory(sentinelConfiguration,poolConfig);
        }else{
            connectionFactory = new JedisConnectionFactory(poolConfig);
            connectionFactory.setHostName(environment.getRequiredProperty("redis.host"));
            connectionFactory.setPort(environment.getRequiredProperty("redis.port",Integer.class));
        }

        // These apply in both modes. redis.timeout goes straight to setTimeout, which
        // JedisConnectionFactory takes in milliseconds.
        int timeout =  environment.getRequiredProperty("redis.timeout",Integer.class);
        int database = environment.getRequiredProperty("redis.database",Integer.class);

        connectionFactory.setDatabase(database);
        connectionFactory.setTimeout(timeout);

        return connectionFactory;
    }

    @Bean
    public RedisTemplate redisTemplate(){
        // This calls the factory method directly. When it returns null, Redis is off and no
        // template is built.
        RedisConnectionFactory redisConnectionFactory = redisConnectionFactory();
        if(redisConnectionFactory == null)
            return null;

        // No serializers are set on this raw RedisTemplate, so RedisTemplate's default JDK
        // serialization applies to keys and values.
        RedisTemplate redisTemplate = new RedisTemplate();

        redisTemplate.setConnectionFactory(redisConnectionFactory);

        return redisTemplate;
    }
    @Bean
    public Gson gson(){
        // Dates in JSON are written and read as yyyy-MM-dd HH:mm:ss.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    @Bean
    public OkHttpClient okHttpClient(){
        // Connecting, reading and writing each time out after 10 seconds.
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    @Bean
    public HttpApi httpApi(){
        // HttpApi shares the container's OkHttpClient and Gson rather than building its own.
        HttpApi httpApi = new HttpApi(okHttpClient());
        httpApi.setGson(gson());
        return httpApi;
    }

    @Bean
    public WeixinServletContextRepository weixinRepository(){
        return new WeixinServletContextRepository();
    }

    /**
     * 微信服务，配置来自weixin.properties
     * @return
     */
    @Bean
    public WeixinService weixinService(){
        // These use getProperty, so any absent weixin key leaves its config field null instead of
        // failing startup.
        WeixinConfig weixinConfig = new WeixinConfig();
        weixinConfig.setAppId(environment.getProperty("weixin.appId"));
        weixinConfig.setAppSecret(environment.getProperty("weixin.appSecret"));
        weixinConfig.setToken(environment.getProperty("weixin.token"));
        weixinConfig.setHost(environment.getProperty("weixin.host"));
        weixinConfig.setImgHost(environment.getProperty("weixin.imgHost"));

        WeixinService weixinService = new WeixinService(weixinConfig);
        // The text of weixin.welcome is handed to the default reply provider.
        weixinService.setWeixinReplyProvider(new DefaultWeixinReplyProvider(environment.getProperty("weixin.welcome")));
        weixinService.setWeixinRepository(weixinRepository());
        weixinService.setHttpApi(httpApi());
        weixinService.setGson(gson());
        return weixinService;
    }
}
