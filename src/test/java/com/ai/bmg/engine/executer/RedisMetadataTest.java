/*
 * Points the executer's metadata lookup at the Redis-backed implementation. Each test starts a
 * fresh in-memory HTTP metadata server on the configured port and PUTs the JSON it needs under
 * /extensions/. It then reads the JSON back through execute or through MetaDataQueryRedisSVImpl
 * directly. The paths and field names mirror the database columns, so the same identities, such as
 * T1_A1, and the same greeting.dmn decision table give the same answers as in the database test.
 */
package com.ai.bmg.engine.executer;

import com.ai.bmg.engine.bean.BmgContext;
import com.ai.bmg.engine.executer.impl.MetaDataQueryRedisSVImpl;
import com.ai.bmg.engine.executer.interfaces.IMetaDataQuerySV;
import com.ai.bmg.engine.util.PropertyUtil;
import com.ai.bmg.example.IGreetingExtension;
import com.ai.bmg.example.TenantOneExtension;
import com.ai.bmg.stub.RedisMetadataServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * AIExtensioinExecuter.execute with the metadata that MetaDataQueryRedisSVImpl reads from the
 * metadata service stand-in.
 */
public class RedisMetadataTest {
    /**
     * getProperty has a null default here, so if the property is missing, parseInt throws when the
     * class loads.
     */
    private static final int PORT = Integer.parseInt(PropertyUtil.getProperty("spring.redis.http.port", null));
    /**
     * Recreated before each test, so its store starts empty and no test sees another test's PUTs.
     */
    private HttpServer server;

    @BeforeClass
    public static void configure() {
        // Overrides services.properties in ServiceFactory. The ability code A1 is set once for
        // every test, since no test changes it.
        System.setProperty(IMetaDataQuerySV.class.getName(), MetaDataQueryRedisSVImpl.class.getName());
        BmgContext.setBizAbilityCode("A1");
    }

    @Before
    public void startServer() throws Exception {
        server = RedisMetadataServer.start(PORT);
    }

    @After
    public void stopServer() {
        // A delay of zero releases the port at once, so the next test's server can bind to it.
        server.stop(0);
    }

    private static void put(String path, Map<String, Object> json) throws Exception {
        // The path is appended under /extensions, which is the prefix the server's handler serves.
        // The map becomes the JSON request body.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + "/extensions" + path))
                .PUT(HttpRequest.BodyPublishers.ofString(new ObjectMapper().writeValueAsString(json))).build();
        // send blocks until the server has stored the body, so the following execute call sees it.
        HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding());
    }

    @Test
    public void typeOneRunsStoredClassAndDecisionTable() throws Exception {
        // The point's metadata is stored at /extension/<code>. Its field names match the
        // ExtensionPointBean getters.
        put("/extension/greeting", Map.of("extensionClassName", IGreetingExtension.class.getName(), "methodName", "greet", "paramString", "String name", "extensionType", 1));
        // An implementation is stored at /bizIdentifyCodeExtension/<identity>/<code>.
        put("/bizIdentifyCodeExtension/T1_A1/greeting", Map.of("extensionImplClassName", TenantOneExtension.class.getName()));
        String decision = IOUtils.toString(getClass().getResourceAsStream("/greeting.dmn"), StandardCharsets.UTF_8);
        put("/bizIdentifyCodeExtension/T2_A1/greeting", Map.of("decisionContent", decision));
        BmgContext.setTenantCode("T1");
        assertEquals("Hello, Ann", AIExtensioinExecuter.execute("greeting", "Ann"));
        BmgContext.setTenantCode("T2");
        // The decision table's rule for Ann needs the channel web in the context.
        BmgContext.setChannelId("web");
        assertEquals("Welcome, Ann", AIExtensioinExecuter.execute("greeting", "Ann"));
    }

    @Test
    public void typeTwoReturnsStoredEnumCode() throws Exception {
        put("/extension/vip.level", Map.of("extensionClassName", "", "extensionType", 2));
        put("/bizIdentifyCodeExtension/T1_A1/vip.level", Map.of("extensionEnumCode", "GOLD"));
        BmgContext.setTenantCode("T1");
        assertEquals("GOLD", AIExtensioinExecuter.execute("vip.level"));
    }

    @Test
    public void tenantAbilityReturnsStoredIdentity() throws Exception {
        // Tenant id 100 and ability id 1 form the path, which ends with a slash.
        put("/tenantAbility/100/1/", Map.of("bizIdentifyCode", "T1_A1"));
        assertEquals("T1_A1", new MetaDataQueryRedisSVImpl().getTenantAbility(100L, 1L).getBizIdentifyCode());
    }

    @Test
    public void implementationNotStoredFails() {
        // Nothing is stored for identity T9_A1, and for an unknown path the server answers the
        // JSON value null.
        BmgContext.setTenantCode("T9");
        Exception e = assertThrows(IllegalStateException.class, () -> AIExtensioinExecuter.execute("greeting", "Ann"));
        assertTrue(e.getMessage().startsWith("tenantAbilityExtensionNotFound"));
    }

    @Test
    public void extensionPointWithServerDownFails() {
        // Stopping the server first makes the HTTP read fail, and that failure surfaces as an
        // IllegalStateException with the findExtensionFromRedisFailed prefix.
        server.stop(0);
        Exception e = assertThrows(IllegalStateException.class, () -> new MetaDataQueryRedisSVImpl().getExtensionPoint("greeting"));
        assertTrue(e.getMessage().startsWith("findExtensionFromRedisFailed"));
    }
}
