/*
 * Fetches extension metadata as JSON over HTTP from a service whose host and port are read from
 * application.properties, and maps it with Jackson into the engine's beans. Each query loads the
 * properties on demand, builds a URL under "/extensions", issues a GET through RestTemplate and
 * marks any parsed bean as having a result. The loaded properties are per-instance state, reused
 * by later calls on the same object.
 */
package com.ai.bmg.engine.executer.impl;

import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.engine.bean.ExtensionImplementBean;
import com.ai.bmg.engine.bean.ExtensionPointBean;
import com.ai.bmg.engine.bean.TenantAbilityBean;
import com.ai.bmg.engine.exception.ExecuterException;
import com.ai.bmg.engine.executer.interfaces.IMetaDataQuerySV;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

/**
 * @Description 元数据通过Redis的HTTP服务获取
 */
public class MetaDataQueryRedisSVImpl implements IMetaDataQuerySV {
    private static final Logger log = LoggerFactory.getLogger(MetaDataQueryRedisSVImpl.class);

    private RestTemplate restTemplate = new RestTemplate();

    private Properties properties=new Properties();

    private ObjectMapper mapper = new ObjectMapper();

    @Override
    public ExtensionPointBean getExtensionPoint(String extensionCode) throws Exception  {
        // Only this method turns request or parse failures into findExtensionFromRedisFailed; the
        // other two let exceptions propagate unchanged.
        this.initProperties();
        try {
            String uri = this.getExtensionRedisUrl(extensionCode);
            String beanString = restTemplate.getForObject(uri, String.class);
            ExtensionPointBean bean = mapper.readValue(beanString,ExtensionPointBean.class);
            // A body of JSON null parses to null, which is returned as is.
            if (null != bean) {
                bean.setHasResult();
            }
            return bean;
        } catch (Exception e) {
            AIExtensionExceptionUtils.throwException(ExecuterException.findExtensionFromRedisFailed);
        }
        return null;
    }

    @Override
    public ExtensionImplementBean getExtensionImplement(String bizIdentifyCode, String extensionCode) throws Exception {
        this.initProperties();
        String uri  = this.getBizIdentifyCodeExtensionRedisUrl(bizIdentifyCode, extensionCode);
        String beanString = restTemplate.getForObject(uri, String.class);
        ExtensionImplementBean extensionImplementBean = mapper.readValue(beanString,ExtensionImplementBean.class);

        // A null parse is replaced by a fresh bean marked not custom instead of null; the helper
        // then decides by that bean's null-result flag.
        if (null != extensionImplementBean) {
            extensionImplementBean.setHasResult();
            extensionImplementBean.setCustom(true);
        } else {
            extensionImplementBean = new ExtensionImplementBean();
            extensionImplementBean.setCustom(false);
        }
        return extensionImplementBean;
    }

    @Override
    public TenantAbilityBean getTenantAbility(Long tenantId, Long abilityId) throws Exception {
        this.initProperties();
        String uri = this.getTenantAbilityRedisUrl(tenantId, abilityId);
        String beanString = restTemplate.getForObject(uri, String.class);
        TenantAbilityBean bean = mapper.readValue(beanString,TenantAbilityBean.class);
        if (null != bean) {
            bean.setHasResult();
        }
        return bean;
    }

    private void initProperties() {
        // Loads only while the object is empty, so a failed load is logged and retried on the next
        // call, and meanwhile the URLs carry "null" for host and port.
        if(properties.isEmpty()) {
            try (InputStream is = this.getClass().getClassLoader().getResourceAsStream("application.properties")){
                properties.load(is);
            } catch (Exception e) {
                log.error("业务中台Redis配置文件application.properties加载失败");
            }
        }
    }

    private String getExtensionRedisUrl(String extensionCode) throws Exception {
       return this.getRedisUrl().append("/extension/").append(URLEncoder.encode(extensionCode,StandardCharsets.UTF_8.toString())).toString();
    }

    private String getBizIdentifyCodeExtensionRedisUrl(String bizIdentifyCode, String extensionCode) throws Exception {
        // The identity is appended without encoding, while the extension code is encoded as above.
        return this.getRedisUrl().append("/bizIdentifyCodeExtension/").append(bizIdentifyCode).append("/").append(URLEncoder.encode(extensionCode,StandardCharsets.UTF_8.toString())).toString();
    }

    private String getTenantAbilityRedisUrl(Long tenantId, Long abilityId) throws Exception {
        // Tenant 10 and ability 20 give ".../extensions/tenantAbility/10/20/", with a trailing
        // slash.
        return this.getRedisUrl().append("/tenantAbility/").append(tenantId).append("/").append(abilityId).append("/").toString();
    }

    private StringBuilder getRedisUrl() {
        StringBuilder url = new StringBuilder();
        // getProperty returns null for a missing key, and StringBuilder appends it as the text
        // "null".
        url.append("http://").append(this.properties.getProperty("spring.redis.http.hostName")).append(":").append(this.properties.getProperty("spring.redis.http.port"));
        url.append("/extensions");
        return url;
    }
}
