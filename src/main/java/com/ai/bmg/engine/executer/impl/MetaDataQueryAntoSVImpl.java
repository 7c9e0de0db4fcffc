/*
 * Builds an in-memory catalogue of extension implementations by scanning classes instead of
 * querying a store. The static initializer reads a comma-separated fileName property, resolves
 * class paths for those names and runs the extension scanner on each path. Each non-empty scan
 * result becomes an ExtensionImplementBean with an ExtensionPointBean attached, keyed by business
 * identity code, "|" and extension code. The lookup methods only read that map, which is filled
 * once when the class is initialized; tenant-ability lookups are not supported.
 */
package com.ai.bmg.engine.executer.impl;

import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.engine.bean.ExtensionImplementBean;
import com.ai.bmg.engine.bean.ExtensionPointBean;
import com.ai.bmg.engine.bean.TenantAbilityBean;
import com.ai.bmg.engine.exception.ExecuterException;
import com.ai.bmg.engine.executer.interfaces.IMetaDataQuerySV;
import com.ai.bmg.engine.util.ClassPathGettingUtil;
import com.ai.bmg.engine.util.PropertyUtil;
import com.ai.bmg.extension.scanner.api.outer.ExtensionScannerAPI;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaDataQueryAntoSVImpl implements IMetaDataQuerySV {

    private static String fileName;

    /**
     * Stays an empty list when the fileName property is absent or empty, and scanning still runs
     * with it.
     */
    private static List<String> fileNames = new ArrayList<>();

    /**
     * Key example "T1_QUERY|orderCheck"; the map is filled during class initialization and
     * afterwards only read by the lookup methods.
     */
    private static Map<String, ExtensionImplementBean> extensionImplementBeanMaps = new HashMap<>();

    private static transient Log log = LogFactory.getLog(MetaDataQueryAntoSVImpl.class);

    static {
        // Scanning runs when the class is first initialized, so a scanning failure surfaces there,
        // as ExceptionInInitializerError if throwException throws.
        init();
    }

    private static void init(){
        Properties properties = PropertyUtil.loadAntoScannerProperties();
        fileName = (String) properties.get("fileName");
        if (StringUtils.isNotEmpty(fileName)){
            // "x,y" gives the two names "x" and "y"; names are not trimmed, so "x, y" gives " y".
            fileNames = Arrays.asList(fileName.split(","));
        }
        Map<String, List<String>> fileClassPath = ClassPathGettingUtil.getClassPathByFileNames(fileNames);
        try {
            for (Map.Entry<String, List<String>> fileClassPathMap : fileClassPath.entrySet()){
                // Results are merged path by path, so a later path overwrites an earlier one that
                // produced the same code pair.
                Map<String, ExtensionImplementBean> extensionImplementBeanMap = queryTenantAbilityExtensionImplementFromAnto(fileClassPathMap.getKey(),fileClassPathMap.getValue());
                extensionImplementBeanMaps.putAll(extensionImplementBeanMap);
            }
        } catch (Exception e) {
            log.error(ExecuterException.tenantAbilityExtensionNotFound, e);
            AIExtensionExceptionUtils.throwException(ExecuterException.tenantAbilityExtensionNotFound,e);
        }
    }

    @Override
    public ExtensionImplementBean getExtensionImplement(String bizIdentifyCode, String extensionCode) throws Exception {
        // An exact key match on identity and extension code; a miss returns null, which the helper
        // treats as no implementation.
        return extensionImplementBeanMaps.get(bizIdentifyCode+"|"+extensionCode);
    }


    @Override
    public ExtensionPointBean getExtensionPoint(String extensionCode) throws Exception {
        ExtensionPointBean extensionPointBean = null;
        for (String key : extensionImplementBeanMaps.keySet()){
            // Compares the text after the last "|" of each key, so "T1_QUERY|orderCheck" matches
            // "orderCheck". The loop does not stop at a match, so the point bean of the last match
            // in HashMap order is returned, or null when nothing matches.
            if (key.substring(key.lastIndexOf("|")+1,key.length()).equals(extensionCode)){
                extensionPointBean = extensionImplementBeanMaps.get(key).getExtensionPointBean();
            }
        }
        return extensionPointBean;
    }

    private static Map<String,ExtensionImplementBean> queryTenantAbilityExtensionImplementFromAnto(String path,List<String> fileNames) throws Exception {

        // Each map returned by the scanner describes one implementation; values are read with
        // unchecked casts, so a value of another type throws ClassCastException.
        List<Map> tenantImpResult = ExtensionScannerAPI.tenantScanner(path, fileNames);
        Map<String,ExtensionImplementBean> extensionImplementBeanMap = new HashMap<>();

        if (CollectionUtils.isNotEmpty(tenantImpResult)){
            ExtensionImplementBean extensionImplementBean = null;
            for (Map tenantImpMap : tenantImpResult){
                // A new bean is made per map, but a bean for an empty map is marked not custom and
                // then dropped, so only non-empty maps reach the result.
                extensionImplementBean = new ExtensionImplementBean();
                if (MapUtils.isNotEmpty(tenantImpMap)){
                    extensionImplementBean.setHasResult();

                    String businessIdentityCode = (String) tenantImpMap.get("BUSI_IDE_CODE");
                    String extensionImplClass = (String) tenantImpMap.get("BUSI_IMPL_CLASS_PATH");
                    String extensionCode = (String) tenantImpMap.get("EXT_CODE");
                    Class thisPath = null;
                    if (StringUtils.isNotEmpty(extensionImplClass)){
                        // The implementation class is loaded eagerly, so a class name missing from
                        // the classpath throws ClassNotFoundException and aborts initialization.
                        thisPath = Class.forName(extensionImplClass);
                    }

                    String afterMethodName = (String) tenantImpMap.get("AFTER_METHOD_NAME");
                    String beforeMethodName = (String) tenantImpMap.get("BEFORE_METHOD_NAME");
                    String replaceMethodName = (String) tenantImpMap.get("REPLACE_METHOD_NAME");

                    extensionImplementBean.setCustom(true);
                    extensionImplementBean.setBusinessIdentityCode(businessIdentityCode);
                    extensionImplementBean.setExtensionImplClass(thisPath);
                    extensionImplementBean.setAfterMethodName(afterMethodName);
                    extensionImplementBean.setBeforeMethodName(beforeMethodName);
                    extensionImplementBean.setReplaceMethodName(replaceMethodName);
                    extensionImplementBean.setExtensionCode(extensionCode);

                    ExtensionPointBean extensionPointBean = new ExtensionPointBean();
                    Map extensionMap = (Map) tenantImpMap.get("EXT_INFO_MAP");
                    // Point details are filled only when EXT_INFO_MAP is present; otherwise the
                    // bean carries a blank ExtensionPointBean on which setHasResult was never
                    // called.
                    if (MapUtils.isNotEmpty(extensionMap)){
                        extensionPointBean.setHasResult();

                        String extCode = (String) extensionMap.get("EXT_CODE");
                        Method method = (Method) extensionMap.get("METHOD");
                        String methodName = (String) extensionMap.get("METHOD_NAME");
                        String extensionName = (String) extensionMap.get("EXT_NAME");
                        String extensionClassName = (String) extensionMap.get("EXT_CLASS_PATH");
                        String extensionDescription = (String) extensionMap.get("IMPL_DESC");
                        String groupCode = (String) extensionMap.get("GROUP");
                        Boolean need = (Boolean) extensionMap.get("NEED");
                        String paramString = (String) extensionMap.get("EXT_PARAM_STRING");
                        //1 扩展点类型为“方法” 2 扩展点类型为“枚举” 3 扩展点类型为“文档”
                        Integer type = (Integer) extensionMap.get("TYPE");
                        String defaultValue = null;
                        String extensionEnumCode = "";
                        List defaultValueList = null;
                        Object defaultValueListObj = extensionMap.get("ENUM_VALUE");
                        if (defaultValueListObj != null){
                            defaultValueList = (List)defaultValueListObj;
                            // The whole list's toString becomes the enum code; type 2 takes
                            // EXTENSION_ENUM_CODE from the first element's map and type 3 takes
                            // the first element itself, so an empty list throws
                            // IndexOutOfBoundsException and a null TYPE throws
                            // NullPointerException on unboxing.
                            extensionEnumCode = defaultValueList.toString();

                            if (type == 2){
                                Map map = (Map)defaultValueList.get(0);
                                defaultValue = (String) map.get("EXTENSION_ENUM_CODE");
                            }
                            else if (type == 3){
                                defaultValue = (String) defaultValueList.get(0);
                            }
                        }
                        Class extensionClassPath = null;
                        if (StringUtils.isNotEmpty(extensionClassName)){
                            extensionClassPath = Class.forName(extensionClassName);
                        }
                        extensionPointBean.setExtensionCode(extCode);
                        extensionPointBean.setMethodName(methodName);
                        extensionPointBean.setExtensionName(extensionName);
                        extensionPointBean.setExtensionClassName(extensionClassName);
                        extensionPointBean.setExtensionClass(extensionClassPath);
                        extensionPointBean.setExtensionDescription(extensionDescription);
                        extensionPointBean.setExtensionMethod(method);
                        extensionPointBean.setGroupCode(groupCode);
                        extensionPointBean.setExtensionEnumCode(extensionEnumCode);
                        // String.valueOf turns a missing NEED into the text "null".
                        extensionPointBean.setNeed(String.valueOf(need));
                        extensionPointBean.setExtensionType(type);
                        extensionPointBean.setDefaultValue(defaultValue);
                        extensionPointBean.setParamString(paramString);

                        extensionImplementBean.setExtensionPointBean(extensionPointBean);

                    }
                    // Two scan results with the same identity and extension code leave only the
                    // later one in the map.
                    extensionImplementBeanMap.put(businessIdentityCode+"|"+extensionCode,extensionImplementBean);

                }else {
                    extensionImplementBean.setCustom(false);
                }

            }
        }
        return extensionImplementBeanMap;
    }

    @Override
    public TenantAbilityBean getTenantAbility(Long tenantId, Long abilityId) throws Exception {
        // Returns null for every pair.
        return null;
    }

    /**
     * Hands out the live static map, so changes a caller makes affect every later lookup.
     */
    public Map<String, ExtensionImplementBean> getExtensionImplementBeanMaps() {
        return extensionImplementBeanMaps;
    }
}
