/*
 * Reads extension metadata by plain JDBC from three tables: points by extension code, tenant
 * implementations by business identity and extension code, and a tenant ability's identity code by
 * tenant and ability id. Each lookup goes through queryRow, which opens its own connection from
 * the datasource settings. When no row matches, the point and implementation lookups return a bean
 * still flagged as having no result, while the ability lookup returns null.
 */
package com.ai.bmg.engine.executer.impl;

import com.ai.bmg.engine.bean.ExtensionImplementBean;
import com.ai.bmg.engine.bean.ExtensionPointBean;
import com.ai.bmg.engine.bean.TenantAbilityBean;
import com.ai.bmg.engine.executer.interfaces.IMetaDataQuerySV;
import com.ai.bmg.engine.util.PropertyUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Extension metadata from the database of spring.datasource.url (schema: bmg-schema.sql).
 */
public class MetaDataQueryDBSVImpl implements IMetaDataQuerySV {

    @Override
    public ExtensionPointBean getExtensionPoint(String extensionCode) throws Exception {
        ExtensionPointBean bean = new ExtensionPointBean();
        // With no row the empty bean is still returned, so callers tell the cases apart by the
        // result flag, not by null.
        Map<String, String> row = this.queryRow("SELECT * FROM bmg_extension_point WHERE extension_code = ?", extensionCode);
        if (null != row) {
            bean.setHasResult();
            bean.setExtensionCode(extensionCode);
            bean.setExtensionClassName(row.get("extension_class_name"));
            bean.setMethodName(row.get("method_name"));
            bean.setParamString(row.get("param_string"));
            // Integer.valueOf throws NumberFormatException when extension_type is null or not
            // numeric, which fails the whole lookup.
            bean.setExtensionType(Integer.valueOf(row.get("extension_type")));
            bean.setDeFaultImplClass(row.get("default_impl_class"));
            bean.setExtensionEnumCode(row.get("extension_enum_code"));
            bean.setExtensionDocumentContent(row.get("extension_document_content"));
        }
        return bean;
    }

    @Override
    public ExtensionImplementBean getExtensionImplement(String bizIdentifyCode, String extensionCode) throws Exception {
        ExtensionImplementBean bean = new ExtensionImplementBean();
        Map<String, String> row = this.queryRow("SELECT * FROM bmg_extension_implement WHERE biz_identify_code = ? AND extension_code = ?", bizIdentifyCode, extensionCode);
        if (null != row) {
            bean.setHasResult();
            bean.setBusinessIdentityCode(bizIdentifyCode);
            bean.setExtensionCode(extensionCode);
            bean.setExtensionImplClassName(row.get("impl_class_name"));
            bean.setDecisionContent(row.get("decision_content"));
            bean.setBeforeMethodName(row.get("before_method_name"));
            bean.setAfterMethodName(row.get("after_method_name"));
            bean.setReplaceMethodName(row.get("replace_method_name"));
            bean.setExtensionEnumCode(row.get("extension_enum_code"));
            bean.setExtensionDocumentContent(row.get("extension_document_content"));
            // Custom means the row names a class or carries decision content; a row with only
            // interceptor method names, enum code or document content is not custom.
            bean.setCustom(null != bean.getExtensionImplClassName() || null != bean.getDecisionContent());
        }
        return bean;
    }

    @Override
    public TenantAbilityBean getTenantAbility(Long tenantId, Long abilityId) throws Exception {
        Map<String, String> row = this.queryRow("SELECT biz_identify_code FROM bmg_tenant_ability WHERE tenant_id = ? AND ability_id = ?", tenantId, abilityId);
        if (null == row) {
            return null;
        }
        TenantAbilityBean bean = new TenantAbilityBean();
        bean.setHasResult();
        bean.setBizIdentifyCode(row.get("biz_identify_code"));
        return bean;
    }

    /**
     * The first row of the query, by lower-case column label; null when there is none.
     */
    private Map<String, String> queryRow(String sql, Object... params) throws SQLException {
        // A new connection for every query, closed by try-with-resources; with
        // spring.datasource.url unset the url is null and DriverManager throws SQLException.
        try (Connection connection = DriverManager.getConnection(PropertyUtil.getProperty("spring.datasource.url", null),
                PropertyUtil.getProperty("spring.datasource.username", null), PropertyUtil.getProperty("spring.datasource.password", null));
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are 1-based, so params[0] binds the first question mark;
                // setObject binds the Long ids and String codes by their Java types.
                statement.setObject(i + 1, params[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                // Only the first row is read, so any further matching rows are ignored.
                if (!resultSet.next()) {
                    return null;
                }
                Map<String, String> row = new HashMap<>();
                ResultSetMetaData metaData = resultSet.getMetaData();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    // Lower-casing the labels lets the callers look up names such as
                    // extension_class_name whatever case the driver reports; every value is read
                    // as text, null for SQL NULL.
                    row.put(metaData.getColumnLabel(i).toLowerCase(), resultSet.getString(i));
                }
                return row;
            }
        }
    }
}
