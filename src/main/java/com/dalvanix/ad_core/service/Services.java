/*
 * Finds a service by its fully qualified class name and returns it as the requested type. get
 * checks a static cache keyed by name. On a miss it builds the class by reflection through its
 * public no-argument constructor, and caches the instance only if it is of the requested type.
 * Otherwise the caller gets a logging proxy of that type instead of null.
 */
package com.dalvanix.ad_core.service;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public final class Services {

  /**
   * Holds only instances that passed the type check. Proxies are never stored, so a missing
   * service is retried on every call.
   */
  private static Map<String,Object> smServiceMap = new HashMap<>();

  /**
   * Synchronized on the class, which also guards the plain HashMap. A cached instance is still
   * checked against clazz, so asking for an unrelated type yields a proxy.
   */
  public synchronized static <T> T get(String serviceName,Class<?> clazz) {
    Object serviceInstance = smServiceMap.get(serviceName);
    if(serviceInstance==null){
      serviceInstance = createServiceInstance(serviceName);
      if(isRightServiceInstance(serviceInstance,clazz)){
        smServiceMap.put(serviceName,serviceInstance);
        return (T) serviceInstance;
      }
    }
    return convertServiceInstance(serviceInstance,clazz);
  }

  private static boolean isRightServiceInstance(Object serviceInstance, Class<?> clazz) {
    if(serviceInstance==null){
      return false;
    }
    return clazz.isAssignableFrom(serviceInstance.getClass());
  }

  private static <T> T convertServiceInstance(Object serviceInstance, Class<?> clazz) {
    if (isRightServiceInstance(serviceInstance, clazz)) {
      return (T) serviceInstance;
    } else {
      return createEmptyService(clazz);
    }
  }

  /**
   * 利用服务的类名获取服务的新实例
   *
   * @param serviceName 服务的类名
   * @return 服务实例
   */
  private static Object createServiceInstance(String serviceName) {
    Object serviceInstance = null;
    try {
      Class<?> serviceClass = generateServiceClass(serviceName);
      // Any failure is caught and leaves null, including a class that can't be found or has no
      // public no-argument constructor.
      serviceInstance = serviceClass.getConstructor().newInstance();
    } catch (Exception e) {
      Log.d("",e.getMessage());
    }
    return serviceInstance;
  }


  private static Class<?> generateServiceClass(String serviceClassName) {
    String realServiceClassName = null;
    realServiceClassName = String.format("%s", serviceClassName);

    Class<?> serviceClass = null;
    try {
      serviceClass = Class.forName(realServiceClassName);
    } catch (ClassNotFoundException e) {
    }
    return serviceClass;
  }

  /**
   * cls must be an interface, because Proxy.newProxyInstance accepts only interfaces.
   */
  private static <T> T createEmptyService(final Class cls){
    final String className = cls.getName();
    return (T) Proxy.newProxyInstance(cls.getClassLoader(),
        new Class[]{cls},
        new InvocationHandler() {
          @Override
          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            boolean bDebug = Boolean.parseBoolean("true");
            if (bDebug) {
              Log.d("",String.format("service target arrow_yellow class : %s is not registered!\nTry to onInstantiateItem 'api project(path: ':modules-xxx') to the running app gradle!'", className));
            } else {

              Log.d("class is not registered", className);
            }

            // Every proxied call logs the unregistered class name and returns null.
            return null;
          }
        });
  }



}
