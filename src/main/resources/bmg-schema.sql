-- Extension metadata read by MetaDataQueryDBSVImpl
CREATE TABLE IF NOT EXISTS bmg_tenant_ability (
    tenant_id BIGINT NOT NULL,
    ability_id BIGINT NOT NULL,
    biz_identify_code VARCHAR(100) NOT NULL,
    PRIMARY KEY (tenant_id, ability_id)
);

-- extension_type: 1 method, 2 enum, 3 document
CREATE TABLE IF NOT EXISTS bmg_extension_point (
    extension_code VARCHAR(100) NOT NULL PRIMARY KEY,
    extension_class_name VARCHAR(255) DEFAULT '' NOT NULL,
    method_name VARCHAR(100),
    param_string VARCHAR(500),
    extension_type INT NOT NULL,
    default_impl_class VARCHAR(255),
    extension_enum_code VARCHAR(100),
    extension_document_content TEXT
);

CREATE TABLE IF NOT EXISTS bmg_extension_implement (
    biz_identify_code VARCHAR(100) NOT NULL,
    extension_code VARCHAR(100) NOT NULL,
    impl_class_name VARCHAR(255),
    decision_content TEXT,
    before_method_name VARCHAR(100),
    after_method_name VARCHAR(100),
    replace_method_name VARCHAR(100),
    extension_enum_code VARCHAR(100),
    extension_document_content TEXT,
    PRIMARY KEY (biz_identify_code, extension_code)
);
