/*
 * Routes the executer's metadata lookup to the database implementation and fills the embedded
 * database once with rows for the greeting, vip.level and terms points. The tests then read each
 * rule back through execute: a custom class, a decision table, the default class, an enum code, a
 * document, and an identity found from ids. The rows are keyed by identity codes such as T1_A1,
 * which is what tenant T1 with ability A1 resolves to here. Some tests show that metadata stays
 * cached after the rows change.
 */
package com.ai.bmg.engine.executer;

import com.ai.bmg.engine.bean.BmgContext;
import com.ai.bmg.engine.executer.impl.MetaDataQueryDBSVImpl;
import com.ai.bmg.engine.executer.interfaces.IMetaDataQuerySV;
import com.ai.bmg.engine.util.PropertyUtil;
import com.ai.bmg.example.IGreetingExtension;
import com.ai.bmg.example.TenantOneExtension;
import com.ai.bmg.example.TenantTwoExtension;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * AIExtensioinExecuter.execute with the metadata from MetaDataQueryDBSVImpl on the embedded database.
 */
public class DatabaseExecuteTest {
    /**
     * Column order for the shared insert is identity code, extension code, implementation class,
     * decision content, enum code, and document content.
     */
    private static final String IMPLEMENT = "INSERT INTO bmg_extension_implement (biz_identify_code, extension_code, impl_class_name, decision_content, extension_enum_code, extension_document_content) VALUES (?, ?, ?, ?, ?, ?)";
    /**
     * Opened once in insertMetadata and reused by every update call, including the ones made
     * inside tests.
     */
    private static Connection connection;

    /**
     * Default implementation of the greeting point. Its "Hi, " prefix tells the fallback apart
     * from the custom class's "Hello, " and the decision table's "Welcome, ".
     */
    public static class DefaultGreeting implements IGreetingExtension {
        @Override
        public String greet(String name) {
            return "Hi, " + name;
        }
    }

    @BeforeClass
    public static void insertMetadata() throws Exception {
        // ServiceFactory reads this system property before services.properties, so the executer
        // resolves its metadata query service to the database implementation.
        System.setProperty(IMetaDataQuerySV.class.getName(), MetaDataQueryDBSVImpl.class.getName());
        connection = DriverManager.getConnection(PropertyUtil.getProperty("spring.datasource.url", null), "sa", "");
        String point = "INSERT INTO bmg_extension_point (extension_code, extension_class_name, method_name, param_string, extension_type, default_impl_class, extension_enum_code, extension_document_content) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        update(point, "greeting", IGreetingExtension.class.getName(), "greet", "String name", 1, DefaultGreeting.class.getName(), null, null);
        // Types 2 and 3 have an empty class name and no method. The tests read them back as the
        // stored enum code and the stored document content.
        update(point, "vip.level", "", null, null, 2, null, null, null);
        update(point, "terms", "", null, null, 3, null, null, null);
        String decision = IOUtils.toString(DatabaseExecuteTest.class.getResourceAsStream("/greeting.dmn"), StandardCharsets.UTF_8);
        update(IMPLEMENT, "T1_A1", "greeting", TenantOneExtension.class.getName(), null, null, null);
        update(IMPLEMENT, "T2_A1", "greeting", null, decision, null, null);
        // T3 has neither a class nor a decision table, so execute falls back to DefaultGreeting,
        // as defaultClassRunsWhenNotCustom shows.
        update(IMPLEMENT, "T3_A1", "greeting", null, null, null, null);
        // Uses its own column list because IMPLEMENT has no before_method_name column. This row is
        // what getBeforeAOPInfo reads for tenant T5.
        update("INSERT INTO bmg_extension_implement (biz_identify_code, extension_code, decision_content, before_method_name) VALUES (?, ?, ?, ?)", "T5_A1", "greeting", decision, "greet");
        update(IMPLEMENT, "T1_A1", "vip.level", null, null, "GOLD", null);
        update(IMPLEMENT, "T1_A1", "terms", null, null, null, "Pay within 30 days");
        // Maps tenant id 100 and ability id 1 to T1_A1, for a context that holds ids but no tenant
        // code.
        update("INSERT INTO bmg_tenant_ability (tenant_id, ability_id, biz_identify_code) VALUES (?, ?, ?)", 100, 1, "T1_A1");
    }

    private static void update(String sql, Object... params) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are numbered from 1, so array index i binds to position i + 1.
                statement.setObject(i + 1, params[i]);
            }
            statement.executeUpdate();
        }
    }

    /**
     * BmgContext values carry over from one test to the next, so this resets the ids and the
     * channel. The tenant code is not reset here, because greet sets it on each call.
     */
    @Before
    public void clearContext() {
        BmgContext.setTenantId(null);
        BmgContext.setBizAbilityId(null);
        BmgContext.setChannelId(null);
        BmgContext.setBizAbilityCode("A1");
    }

    private static String greet(String tenantCode, String name) throws Exception {
        BmgContext.setTenantCode(tenantCode);
        return AIExtensioinExecuter.execute("greeting", name);
    }

    @Test
    public void customClassRuns() throws Exception {
        assertEquals("Hello, Ann", greet("T1", "Ann"));
    }

    @Test
    public void decisionTableNamesTheClassFromContextAndParameters() throws Exception {
        BmgContext.setChannelId("web");
        assertEquals("Welcome, Ann", greet("T2", "Ann"));
        // Same channel but a different name gives the default class's answer. The aspect test
        // shows that no rule matches for Bob, so the table reads both the context channel and the
        // call's argument.
        assertEquals("Hi, Bob", greet("T2", "Bob"));
        BmgContext.setChannelId("shop");
        // Changing only the channel to shop also misses the rule, so the default answer comes
        // back.
        assertEquals("Hi, Ann", greet("T2", "Ann"));
    }

    @Test
    public void aspectClassFromDecisionTableAndNoneWhenNoRuleMatches() throws Exception {
        BmgContext.setTenantCode("T5");
        BmgContext.setChannelId("web");
        assertEquals(TenantTwoExtension.class, ExtensionMetadataHelper.getBeforeAOPInfo("greeting", "Ann").getImplClass());
        // For Bob on web no rule matches, and getBeforeAOPInfo then returns null instead of
        // failing.
        assertNull(ExtensionMetadataHelper.getBeforeAOPInfo("greeting", "Bob"));
    }

    @Test
    public void defaultClassRunsWhenNotCustom() throws Exception {
        assertEquals("Hi, Ann", greet("T3", "Ann"));
    }

    @Test
    public void enumCodeAndDocumentContent() throws Exception {
        BmgContext.setTenantCode("T1");
        assertEquals("GOLD", AIExtensioinExecuter.execute("vip.level"));
        assertEquals("Pay within 30 days", AIExtensioinExecuter.execute("terms"));
    }

    @Test
    public void identityFromIdsIsFoundAndCached() throws Exception {
        BmgContext.setTenantId("100");
        BmgContext.setBizAbilityId("1");
        // The tenant code is null, so the identity can only come from the ids through
        // bmg_tenant_ability. Deleting those rows leaves the same answer, which shows the mapping
        // was cached. No other test reads that table.
        assertEquals("Hello, Ann", greet(null, "Ann"));
        update("DELETE FROM bmg_tenant_ability");
        assertEquals("Hello, Ann", greet(null, "Ann"));
    }

    @Test
    public void metadataIsCached() throws Exception {
        // T4 is used by no other row or test, so nothing about it is cached before this first
        // call.
        update(IMPLEMENT, "T4_A1", "greeting", TenantOneExtension.class.getName(), null, null, null);
        assertEquals("Hello, Ann", greet("T4", "Ann"));
        update("UPDATE bmg_extension_implement SET impl_class_name = ? WHERE biz_identify_code = 'T4_A1'", DefaultGreeting.class.getName());
        assertEquals("Hello, Ann", greet("T4", "Ann"));
    }

    @Test
    public void codeWithoutImplementationFails() {
        // No implementation row exists for T9_A1.
        Exception e = assertThrows(IllegalStateException.class, () -> greet("T9", "Ann"));
        assertTrue(e.getMessage().startsWith("tenantAbilityExtensionNotFound"));
    }
}
