/*
 * Runs the greeting extension point through AIExtensioinExecuter.execute for two tenants of one
 * ability, checking that each gets its own class's answer. It also checks the metadata that
 * MetaDataQueryAntoSVImpl reads for the point.
 */
package com.ai.bmg.engine.executer;

import com.ai.bmg.engine.bean.BmgContext;
import com.ai.bmg.engine.bean.ExtensionPointBean;
import com.ai.bmg.engine.executer.impl.MetaDataQueryAntoSVImpl;
import com.ai.bmg.example.IGreetingExtension;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * AIExtensioinExecuter.execute with the metadata that MetaDataQueryAntoSVImpl scans from the
 * example's classes (services.properties and extension-scanner.properties of the example).
 */
public class AnnotationExecuteTest {

    @Test
    public void eachIdentityRunsItsOwnScannedClass() throws Exception {
        BmgContext.setBizAbilityCode("A1");
        BmgContext.setTenantCode("T1");
        assertEquals("Hello, Ann", AIExtensioinExecuter.execute("greeting", "Ann"));
        // Only the tenant code changes between the two calls, and the ability code A1 set above
        // still holds, so the two different answers come from the identity alone.
        BmgContext.setTenantCode("T2");
        assertEquals("Welcome, Ann", AIExtensioinExecuter.execute("greeting", "Ann"));
    }

    @Test
    public void scannedExtensionPoint() throws Exception {
        ExtensionPointBean point = new MetaDataQueryAntoSVImpl().getExtensionPoint("greeting");
        assertEquals(IGreetingExtension.class.getName(), point.getExtensionClassName());
        assertEquals("greet", point.getMethodName());
        assertEquals("String name", point.getParamString());
        // Type 1 is the kind that runs a class method. The database test stores its enum-code and
        // document points as types 2 and 3.
        assertEquals(Integer.valueOf(1), point.getExtensionType());
    }
}
