/*
 * Works out which extension implementation class and method should run before, after or in place
 * of an extension point for the current call. It first turns the tenant and ability held in
 * BmgContext into a business identity code, either by joining their codes or by a cached or stored
 * lookup. It then fetches the implementation record for that code and the extension code, loads
 * its classes and parses any DMN decision once, and keeps the result in a shared static cache for
 * five minutes. When a decision exists, context values and positional business arguments become
 * decision variables, and a matched class name replaces the record's class.
 */
package com.ai.bmg.engine.executer;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.common.extension.bean.CachedResultObject;
import com.ai.bmg.common.extension.bean.ExtensionInterface;
import com.ai.bmg.engine.bean.BmgContext;
import com.ai.bmg.engine.bean.ExtensionImplementBean;
import com.ai.bmg.engine.bean.ExtensionPointBean;
import com.ai.bmg.engine.bean.TenantAbilityBean;
import com.ai.bmg.engine.exception.ExecuterException;
import com.ai.bmg.engine.executer.impl.MetaDataQueryDBSVImpl;
import com.ai.bmg.engine.executer.interfaces.IMetaDataQuerySV;
import com.ai.bmg.engine.util.ExtensionMethodUtil;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.camunda.bpm.dmn.engine.DmnDecision;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 元数据获取辅助类
 *
 */
public class ExtensionMetadataHelper {
	private static final Logger log = LoggerFactory.getLogger(ExtensionMetadataHelper.class);

	/**
	 * Cache lifetime in milliseconds: 5 × 60 × 1000 = 300000, so an entry whose calcCachedDuration
	 * reaches five minutes is ignored and reloaded, and the reload overwrites it.
	 */
	static long VALID_DURATION = 5 * 60 * 1000;

	static String EXTENSION_POINT_KEY = "ExtensionPoint" + "|";// 这里的ExtensionPoint只是一个key前缀的概念。其实是把扩展点的编码和租户能力的ID结合起来的key
	
	
	/**
	 * One static map holds tenant-ability beans, implementation beans and extension point beans
	 * under differently shaped keys, so every read casts to the expected type. Hashtable locks
	 * each get and put but not a miss-then-load sequence, so two threads may both load and the
	 * later put wins; entries are only ever overwritten here, never removed.
	 */
	private static Hashtable<String, CachedResultObject> metadataCachedMap = new Hashtable<String, CachedResultObject>();

	/**
	 * BMG系统中已有的变量，如租户信息，能力信息，还有其它变量
	 */
	public static void variablesFromBmgContext(Map<String, Object> variables){
		// Each value is stored only when it is non-null and non-empty, so a decision rule sees no
		// entry at all rather than an empty string, and any entry already in the map under one of
		// these five names is overwritten.
		String tenantString=BmgContext.getTenantId();
		if(null!=tenantString&&!tenantString.isEmpty()) {
			variables.put("tenantId", tenantString);
		}
		String bizAbilityString = BmgContext.getBizAbilityId();
		if(null!=bizAbilityString&&!bizAbilityString.isEmpty()) {
			variables.put("bizAbilityId", bizAbilityString);
		}
		
		String channelId=BmgContext.getChannelId();
		if(null!=channelId&&!channelId.isEmpty()) {
			variables.put("channelId", channelId);
		}
		String bizInteractionId = BmgContext.getBizInteractionId();
		if(null!=bizInteractionId&&!bizInteractionId.isEmpty()) {
			variables.put("bizInteractionId", bizInteractionId);
		}
		String bizInteractionItemId = BmgContext.getBizInteractionItemId();
		if(null!=bizInteractionItemId&&!bizInteractionItemId.isEmpty()) {
			variables.put("bizInteractionItemId", bizInteractionItemId);
		}
	}
	
	/**
	 * 业务调用时传入的参数，转化为规则变量
	 * @param variables
	 * @param paramString
	 * @param businessParas
	 */
	public static<L> void variablesFromBizParas(Map<String, Object> variables, String paramString, L... businessParas){
		// The declared list is split on commas and each entry is trimmed and split on a space,
		// taking the second token as the name; for "String a, int b" the first argument is stored
		// under "a" and the second under "b".
		String[] paramPair=paramString.split(",");
		int count=0;
		// Arguments are matched to declared entries by position, so there must be no more
		// arguments than entries or the array index overflows; an entry with more than one space
		// inside it or no space fails on index 1.
		for(L param:businessParas) {
			String aParamPair=paramPair[count];
			if(null!=aParamPair&&!aParamPair.trim().isEmpty()) {
				String[] aDeclaredParam = aParamPair.trim().split(" ");
				variables.put(aDeclaredParam[1], param);
			}
			// The position advances even for a blank entry, so later arguments stay aligned with
			// their declared slots.
			count++;
		}
	}
	
	/**
	 * 确定租户能力标识
	 * 
	 * @return 该租户能力对应的业务标识
	 */
	static String matchBizIdentifyCode() throws Exception {
		// When both codes are present and non-empty the identity is built with no lookup, e.g.
		// tenant "T1" and ability "QUERY" give "T1_QUERY".
		String tenantCode = BmgContext.getTenantCode();
		String abilityCode = BmgContext.getBizAbilityCode();
		if (null != tenantCode && null != abilityCode) {
			if (!tenantCode.isEmpty() && !abilityCode.isEmpty()) {
				return tenantCode + "_" + abilityCode;
			}
		}

		// 优先使用租户Code和能力Code。如果containerContext中没有赋值租户和能力的Code，则需要从缓存或DB中查询数据
		String tenantId = BmgContext.getTenantId();
		String bizAbilityId = BmgContext.getBizAbilityId();
		// For tenant id 10 and ability id 20 the key is "ExtensionPoint|10|20"; a null id becomes
		// the text "null" in the key, and Long.parseLong then throws NumberFormatException on it.
		String tenantAbilityCachedKey = EXTENSION_POINT_KEY + tenantId + "|" + bizAbilityId;

		boolean foundValidData = false;
		//TODO 基于注册中心的技术也考虑这样的缓存机制
		TenantAbilityBean tenantAbilityBean = (TenantAbilityBean) metadataCachedMap.get(tenantAbilityCachedKey);
		if (tenantAbilityBean != null) {
			// A fresh hit returns at once; a stale hit falls through to a reload that replaces the
			// entry.
			if (tenantAbilityBean.calcCachedDuration() < VALID_DURATION) {
				tenantAbilityBean = (TenantAbilityBean) tenantAbilityBean.returnActualObject();
				foundValidData = true;
				return tenantAbilityBean.getBizIdentifyCode();
			}
		}
		if (!foundValidData) {
			// This lookup always uses MetaDataQueryDBSVImpl directly, not the service configured
			// in ServiceFactory that the implementation lookup uses.
			IMetaDataQuerySV metaDataQueryService = new MetaDataQueryDBSVImpl();
			tenantAbilityBean = metaDataQueryService.getTenantAbility(Long.parseLong(tenantId), Long.parseLong(bizAbilityId));
			if (null != tenantAbilityBean) {//TODO 注意考虑数据没有找到时的空值缓存
				tenantAbilityBean = (TenantAbilityBean) tenantAbilityBean.returnActualObject();
				metadataCachedMap.put(tenantAbilityCachedKey, tenantAbilityBean);
				return tenantAbilityBean.getBizIdentifyCode();
			} 
		}
		
		// Reached only when the store finds no tenant ability; getAOPInfo then reports
		// bizAbilityIdNotFound.
		return null;
	}

	/**
	 * 获取AOP的切面信息
	 * 
	 */
	public static <L> ExtensionInterface getAOPInfo(String extensionCode, String type, L... businessParas)
			throws Exception {
		
		// A missing identity is reported through bizAbilityIdNotFound before any implementation
		// lookup is attempted.
		String bizIdentifyCode = matchBizIdentifyCode();
		if(null==bizIdentifyCode||bizIdentifyCode.isEmpty()) {
			AIExtensionExceptionUtils.throwException(ExecuterException.bizAbilityIdNotFound);
		}
		
		ExtensionImplementBean bean = inquiryBizIdentifyCodeExtensionPoint(bizIdentifyCode,extensionCode);
		ExtensionInterface returnValue = null;
		if (null != bean) {
			String methodName = null;
			// The type is compared after trimming, so " before" matches; any other value leaves
			// the method name null and the result null.
			if (type.trim().equals("before")) {
				methodName = bean.getBeforeMethodName();
			} else if (type.trim().equals("after")) {
				methodName = bean.getAfterMethodName();
			} else if (type.trim().equals("replace")) {
				methodName = bean.getReplaceMethodName();
			}
			// The record's class is the fallback, and it is null when the record was loaded with a
			// decision, because the loader sets either the decision or the class.
			Class implClass = bean.getExtensionImplClass();
			if (null != methodName&&!methodName.trim().isEmpty()) {
				DmnDecision decision = bean.getDecision();
				if (null != decision) {
					Map<String, Object> variables = new HashMap<String, Object>();
					variablesFromBmgContext(variables);
					String paramString = bean.getExtensionPointBean().getParamString();
					if(null!=paramString && !paramString.trim().isEmpty()) {
						// Business arguments become variables only when the point declares
						// parameters and the caller actually passed some.
						if(businessParas!=null && businessParas.length>0) {
							variablesFromBizParas(variables,paramString,businessParas);
						}
					}
					// The decision table may match at most one rule with a single entry, which is
					// read as a fully qualified class name; no match keeps the fallback class.
					String implClassName = (String) DecisionTableHelper.evaluateDecisionTable(decision, variables).getSingleEntry();
					if(null!=implClassName) {
						implClass = Class.forName(implClassName);
					}
				}
				// Null is returned when neither the decision nor the record supplies a class,
				// meaning nothing is to run for this type.
				if(null!=implClass) {
					returnValue = new ExtensionInterface();
					returnValue.setImplClass(implClass);
					returnValue.setMethodName(methodName);
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * 获取扩展点在Before方法的切面信息
	 * @param extensionCode
	 * @return
	 * @throws Exception
	 */
    public static <L> ExtensionInterface getBeforeAOPInfo(String extensionCode, L... businessParas) throws Exception
    {
    	// Fixes the type to "before", so only the record's before-method name is used; the after
    	// and replace wrappers below do the same with their own type.
    	return getAOPInfo(extensionCode,"before",businessParas);
    }
    
    /**
     * 获取扩展点在After方法的切面信息
     * @param extensionCode
     * @return
     * @throws Exception
     */
    public static <L> ExtensionInterface getAfterAOPInfo(String extensionCode, L... businessParas) throws Exception
    {
    	return getAOPInfo(extensionCode,"after",businessParas);
    }
    
    /**
     * 获取扩展点在Replace方法的切面信息
     * @param extensionCode
     * @return
     * @throws Exception
     */
    public static <L> ExtensionInterface getReplaceAOPInfo(String extensionCode, L... businessParas) throws Exception
    {
    	return getAOPInfo(extensionCode,"replace",businessParas);
    }
    
    
    /**
	 * <p>
	 * Description: 根据业务标识与扩展点编码来查询扩展点的实现信息
	 * </p>
	 * 
	 * @param bizIdentifyCode
	 *            业务标识
	 * @param extensionCode
	 *            扩展点编码
	 * @return 扩展点的实现信息
	 * @throws Exception
	 */
	//FIXME 缓存的问题 目前没有考虑配置修改引起的缓存刷新问题，可以设计一个扩展点配置界面，专用于修改配置后显示最新配置，包括缓存数据
	public static ExtensionImplementBean inquiryBizIdentifyCodeExtensionPoint(String bizIdentifyCode, String extensionCode) throws Exception {
		// A null identity returns null without touching the cache or the store.
		if(null==bizIdentifyCode) {
			return null;
		}
		// 根据业务标识与扩展点编码来查询扩展点的实现信息，并且需要转成实现类
		String bizIdentifyCodeExtensionCachedKey = EXTENSION_POINT_KEY + bizIdentifyCode + "|" + extensionCode;
		ExtensionImplementBean extensionImplementBean = (ExtensionImplementBean) metadataCachedMap.get(bizIdentifyCodeExtensionCachedKey);
		if (extensionImplementBean != null) {
			if (extensionImplementBean.calcCachedDuration() < VALID_DURATION) {
				return (ExtensionImplementBean)extensionImplementBean.returnActualObject();
			}
		} 
		
		//缓存中没有查到数据，或数据不可用（如过期或被清理掉），就重新查库或其它方式获取
		IMetaDataQuerySV metaDataQueryService=(IMetaDataQuerySV)ServiceFactory.getService(IMetaDataQuerySV.class.getName());

		//TODO 设计支持多种配置方式的算法 1）java 2)auto 3) spring boot 注册中心，甚至用户自己的存储方式（通过接口和配置完成空值的替换）
		extensionImplementBean =metaDataQueryService.getExtensionImplement(bizIdentifyCode, extensionCode);
		if (null != extensionImplementBean) {
			// A null record or one flagged as a null result returns null, and nothing is cached
			// for it.
			if(!extensionImplementBean.getIsNullResult()) {
				String decisionXml = extensionImplementBean.getDecisionContent();
				String implClass = extensionImplementBean.getExtensionImplClassName();
				// A record with decision XML is parsed once here under decision id "decision"; the
				// class name is loaded only when there is no decision, so a record with both is
				// driven by the decision.
				if (null != decisionXml && !decisionXml.isEmpty()) {  
					InputStream inputStream = IOUtils.toInputStream(decisionXml, StandardCharsets.UTF_8);
					DmnDecision decision= DecisionTableHelper.parseDecision("decision", inputStream);
					extensionImplementBean.setDecision(decision);
				}else if(null!=implClass&&!implClass.isEmpty()){
					extensionImplementBean.setExtensionImplClass(Class.forName(implClass));
				}
				
				// 取得扩展点的编码信息
				String extensionCachedKey = extensionCode;
				ExtensionPointBean extensionPointBean = (ExtensionPointBean) metadataCachedMap.get(extensionCachedKey);
				if (extensionPointBean != null && extensionPointBean.calcCachedDuration() < VALID_DURATION) {
					extensionPointBean = (ExtensionPointBean)extensionPointBean.returnActualObject();
					extensionImplementBean.setExtensionPointBean(extensionPointBean);
				} else {
					extensionPointBean = metaDataQueryService.getExtensionPoint(extensionCode);// 取回扩展点信息，而且保证extensionCode是unique的就不用加上tenantAbilityId了
					// An empty point result makes the whole lookup return null, and the
					// implementation record fetched above is left uncached.
					if (extensionPointBean.getIsNullResult()) {
						return null;
					}
					
					String extensionClassName = extensionPointBean.getExtensionClassName();
					int extensionType = extensionPointBean.getExtensionType();
					// Type 1 loads the point's class, resolves its method from the name and
					// declared parameter string, and loads the default implementation class; types
					// 2 and 3 instead copy the enum code or the document content into the default
					// value.
					if (!extensionClassName.isEmpty() && extensionType == 1) {
						Class extensionClass = Class.forName(extensionClassName);
						extensionPointBean.setExtensionClass(extensionClass);
						
						String methodName = extensionPointBean.getMethodName();
						String paramString = extensionPointBean.getParamString();
						if (null != methodName && !methodName.isEmpty()) {
							Method extensionMethod = ExtensionMethodUtil.getClassMethod(extensionClass, methodName,paramString);
							extensionPointBean.setExtensionMethod(extensionMethod);
						}
						
						String deFaultImplClass = extensionPointBean.getDeFaultImplClass();
						if(null!=deFaultImplClass&&!deFaultImplClass.isEmpty()) {
							extensionPointBean.setDefaultImplClass(Class.forName(deFaultImplClass));
						}
					}
					
					if (extensionType == 2) {
						extensionPointBean.setDefaultValue(extensionPointBean.getExtensionEnumCode());
					} else if (extensionType == 3) {
						extensionPointBean.setDefaultValue(extensionPointBean.getExtensionDocumentContent());
					}
						
					if(null!=extensionPointBean) {
						extensionImplementBean.setExtensionPointBean((ExtensionPointBean)extensionPointBean.returnActualObject());
					}
					
					metadataCachedMap.put(extensionCachedKey, extensionPointBean);
				}
				
				// The implementation is cached only after its point metadata has been attached, so
				// later cache hits carry that metadata.
				metadataCachedMap.put(bizIdentifyCodeExtensionCachedKey, extensionImplementBean);
				return extensionImplementBean;
			}
		}
		return null;
	}
}
