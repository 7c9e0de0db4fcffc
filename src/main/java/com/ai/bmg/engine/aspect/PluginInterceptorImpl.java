/*
 * Runs extension code before, after or in place of an intercepted method. Each hook finds the
 * target's interface method by name, reads the code from its AIExtension annotation and asks
 * ExtensionMetadataHelper for an ExtensionInterface matching that code and the call's arguments.
 * When one is returned, a new instance of its implementation class is created and the named method
 * is invoked reflectively with the same arguments. A property per hook replaces the metadata
 * lookup with a fixed class and method name. replaceInterceptor returns the extension's result, or
 * null when no extension applies.
 */
package com.ai.bmg.engine.aspect;

import com.ai.abc.util.ReflectRequestUtils;
import com.ai.bmg.common.extension.annotation.AIExtension;
import com.ai.bmg.common.extension.bean.ExtensionInterface;
import com.ai.bmg.engine.executer.ExtensionMetadataHelper;
import com.ai.bmg.engine.util.PropertyUtil;
import com.ai.bss.individual.query.service.interfaces.IIndividualQuerySV;
import com.ai.bss.individual.query.service.interfaces.IPartyQuerySV;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginInterceptorImpl implements AroundMethodInterceptorExt {
    private static final Logger log = LoggerFactory.getLogger(PluginInterceptorImpl.class);

    public PluginInterceptorImpl() {
    }

    @Override
    public void beforeInterceptor(Object instance, String methodName, Object[] args) throws Exception {
        ExtensionInterface extensionInterface = this.getBeforeExtensionInterface(instance, methodName, args);
        if (extensionInterface != null) {
            this.executeInterfaceMethod(extensionInterface, args);
        }

    }

    private ExtensionInterface getBeforeExtensionInterface(Object instance, String methodName, Object[] args) throws Exception {
        // When the mock property is enabled, a fixed extension interface is used instead of the metadata lookup
        boolean enableBeforeInterceptorMock = Boolean.parseBoolean(PropertyUtil.getProperty("plugin.before.interceptor.mock.enable", "false"));
        if (!enableBeforeInterceptorMock) {
            // If the intercepted method is not found on the interface, or carries no AIExtension
            // annotation, the lookup receives an empty code rather than null.
            return ExtensionMetadataHelper.getBeforeAOPInfo(this.getExtensionCode(this.getInterfaceMethod(instance, methodName)), args);
        } else {
            ExtensionInterface extensionInterface = new ExtensionInterface();
            extensionInterface.setImplClass(IIndividualQuerySV.class);
            // The method is later found by name alone, so the first declared method called
            // loadIndividual2 is used.
            extensionInterface.setMethodName("loadIndividual2");
            return extensionInterface;
        }
    }

    @Override
    public void afterInterceptor(Object instance, String methodName, Object[] args) throws Exception {
        // Like the before hook, the result of the extension call is dropped.
        ExtensionInterface extensionInterface = this.getAfterExtensionInterface(instance, methodName, args);
        if (extensionInterface != null) {
            this.executeInterfaceMethod(extensionInterface, args);
        }

    }

    private ExtensionInterface getAfterExtensionInterface(Object instance, String methodName, Object[] args) throws Exception {
        boolean enableAfterInterceptorMock = Boolean.parseBoolean(PropertyUtil.getProperty("plugin.after.interceptor.mock.enable", "false"));
        if (!enableAfterInterceptorMock) {
            return ExtensionMetadataHelper.getAfterAOPInfo(this.getExtensionCode(this.getInterfaceMethod(instance, methodName)), args);
        } else {
            ExtensionInterface extensionInterface = new ExtensionInterface();
            extensionInterface.setImplClass(IIndividualQuerySV.class);
            extensionInterface.setMethodName("loadIndividual3");
            return extensionInterface;
        }
    }

    @Override
    public void exceptionInterceptor(Object instance, String methodName, Object[] args) throws Exception {
    }

    @Override
    public Object replaceInterceptor(Object instance, Method method, Object[] args) throws Exception {
        ExtensionInterface extensionInterface = this.existReplaceInterceptor(instance, method, args);
        // A null result means no replacement, but a replacement method that itself returns null
        // looks the same to the caller.
        return extensionInterface != null ? this.executeInterfaceMethod(extensionInterface, args) : null;
    }

    @Override
    public ExtensionInterface existReplaceInterceptor(Object instance, Method method, Object[] args) throws Exception {
        // Only the method name is passed on, so overloads sharing a name resolve to the same
        // annotated interface method and extension code.
        return this.getReplaceExtensionInterface(instance, method.getName(), args);
    }

    private ExtensionInterface getReplaceExtensionInterface(Object instance, String methodName, Object[] args) throws Exception {
        boolean enableReplaceInterceptorMock = Boolean.parseBoolean(PropertyUtil.getProperty("plugin.replace.interceptor.mock.enable", "false"));
        if (!enableReplaceInterceptorMock) {
            return ExtensionMetadataHelper.getReplaceAOPInfo(this.getExtensionCode(this.getInterfaceMethod(instance, methodName)), args);
        } else {
            ExtensionInterface extensionInterface = new ExtensionInterface();
            extensionInterface.setImplClass(IPartyQuerySV.class);
            extensionInterface.setMethodName("loadParty");
            return extensionInterface;
        }
    }

    private Object getInterfaceInstance(Class interfaceClass) throws IllegalAccessException, InstantiationException {
        // Creates a fresh object on every call through the no-argument constructor; nothing is
        // cached between calls.
        return interfaceClass.newInstance();
    }

    private Object executeInterfaceMethod(ExtensionInterface extensionInterface, Object[] args) throws InstantiationException, IllegalAccessException, InvocationTargetException {
        // requireNonNull turns an unknown method name into a NullPointerException before any
        // instance method is invoked.
        return this.executeInterfaceMethod(this.getInterfaceInstance(extensionInterface.getImplClass()), extensionInterface.getImplClass(), Objects.requireNonNull(this.getInterfaceMethod(extensionInterface.getImplClass(), extensionInterface.getMethodName())), args);
    }

    private Object executeInterfaceMethod(Object instance, Class originalClass, Method method, Object[] args) throws InvocationTargetException, IllegalAccessException {
        // Dispatch uses the resolved method's name and parameter types, with the implementation
        // class as the class to look it up on.
        return ReflectRequestUtils.cacheExecute(instance, originalClass, method.getName(), args, method.getParameterTypes());
    }

    private String getExtensionCode(Method method) {
        // Both a missing method and a missing annotation yield the same empty code, so the
        // metadata lookup cannot tell them apart.
        if (method == null) {
            return "";
        } else {
            AIExtension aiExtension = method.getAnnotation(AIExtension.class);
            if (aiExtension == null) {
                return "";
            }
            return aiExtension.code();
        }
    }

    private Method getInterfaceMethod(Object instance, String methodName) throws ClassNotFoundException {
        Class interfaceClass = this.getInterface(instance);
        // getDeclaredMethods lists only methods declared on that exact type, not inherited ones,
        // and in no fixed order, so with overloads the match is whichever appears first.
        for (Method method : interfaceClass.getDeclaredMethods()) {
            if (method.getName().equals(methodName)) {
                return method;
            }
        }

        return null;
    }

    private Method getInterfaceMethod(Class interfaceClass, String methodName) {
        for (Method method : interfaceClass.getDeclaredMethods()) {
            if (method.getName().equals(methodName)) {
                return method;
            }
        }

        return null;
    }

    // Uses the last interface implemented by the instance's class, or the class itself if it implements none
    private Class getInterface(Object instance) throws ClassNotFoundException {
        // Example: a class implementing A and B resolves to B; a class implementing nothing
        // resolves to its own class name.
        String interfaceName = "";
        for (Class clazz : instance.getClass().getInterfaces()) {
            interfaceName = clazz.getName();
        }

        if (interfaceName.isEmpty()) {
            interfaceName = instance.getClass().getName();
        }

        // Class.forName loads through this class's loader, so a type visible only to another
        // loader throws ClassNotFoundException.
        return Class.forName(interfaceName);
    }

    private String getInterfaceName(Object instance) throws ClassNotFoundException {
        // Same last-interface loop as getInterface, but returns an empty string instead of falling
        // back to the class name.
        String interfaceName = "";
        for (Class clazz : instance.getClass().getInterfaces()) {
            interfaceName = clazz.getName();
        }

        return interfaceName;
    }
}
