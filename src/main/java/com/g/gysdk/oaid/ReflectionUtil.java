/*
 * Reaches a system service through the platform's ServiceManager class and wraps its binder with a
 * stub class's static asInterface. Methods are then called either directly by reflection or as a
 * raw Binder transaction built from the argument values. Method lookup needs the same name and
 * exact parameter types, with Integer and Long arguments matched as int and long. Errors go to
 * Logger and become null or an empty string.
 */
package com.g.gysdk.oaid;

import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectionUtil {
    public static IBinder getService(String serviceName) {
        try {
            // Loaded by name and invoked statically with a null receiver. Returns null if the
            // class, the method or the call fails.
            Class<?> clzServiceManager = Class.forName("android.os.ServiceManager");
            Method getService = clzServiceManager.getDeclaredMethod("getService", String.class);
            getService.setAccessible(true);
            return (IBinder) getService.invoke(null, serviceName);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * clsName must name a class with a static asInterface(IBinder), such as a generated Stub.
     */
    public static Object asInterface(IBinder iBinder, String clsName) {
        try {
            Class<?> clzService = Class.forName(clsName);
            Method mtdAsInterface = clzService.getDeclaredMethod("asInterface", IBinder.class);
            mtdAsInterface.setAccessible(true);
            return mtdAsInterface.invoke(null, iBinder);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Returns null when the object is null, the name is empty, no method matches, invoke throws,
     * or the method is void.
     */
    public static Object invokeMethod(Object interfaceObj, String methodName, Object... params) {
        try {
            if (interfaceObj != null && !TextUtils.isEmpty(methodName)) {
                Method method = findMethod(interfaceObj.getClass(), methodName, params);
                if (method == null) {
                    Logger.info(methodName + "  not exist");
                    return null;
                }
                return method.invoke(interfaceObj, params);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Builds the same transaction a generated proxy method would. The method lookup only confirms
     * the name exists. The token is the descriptor from AidlHelper, each param is then written,
     * and the code is the one AidlHelper returns for "TRANSACTION_" + method; for "getOAID" that
     * is "TRANSACTION_getOAID". The reply is read as a String, and "" is returned on any failure.
     */
    public static String invokeRemoteMethod(IBinder iBinder, Object interfaceObj, String method, Object... params) {
        String result = "";
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            Method mtd = findMethod(interfaceObj.getClass(), method, params);
            if (mtd == null) {
                Logger.info(method + "  not exist");
                return "";
            }

            String INTERFACE_DESCRIPTOR = AidlHelper.getInterfaceDescriptor(interfaceObj);
            if (INTERFACE_DESCRIPTOR != null) {
                data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
                if (params != null) {
                    int length = params.length;
                    for (int i = 0; i < length; i++) {
                        Object param = params[i];
                        writeValue(data, param);
                    }
                }

                iBinder.transact(AidlHelper.getTransactionCode(interfaceObj, "TRANSACTION_" + method), data, reply, 0);
                reply.readException();
                result = reply.readString();
            } else {
                Logger.info(interfaceObj.getClass().getName() + " interfaceDescriptor not exist");
                return "";
            }
        } catch (Throwable e) {
            Logger.error(e);
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Only Integer, String and Long can be written. Anything else throws and stops the call before
     * transact. A null param throws from getClass.
     */
    private static void writeValue(Parcel data, Object param) throws Exception {
        if (param instanceof Integer) {
            int value = (int) param;
            data.writeInt(value);
        } else if (param instanceof String) {
            data.writeString((String) param);
        } else {
            if (!(param instanceof Long)) {
                throw new Exception("unresolved data:" + param.getClass());
            }
            long value = (long) param;
            data.writeLong(value);
        }
    }

    /**
     * Returns the first public method, inherited ones included, whose name and parameter types
     * match exactly. Null params match only no-arg methods, and so does an empty array. Because
     * boxed arguments are mapped to primitives, a method declared with an Integer parameter never
     * matches.
     */
    public static Method findMethod(Class clazz, String method, Object... params) {
        try {
            for (Method mtd : clazz.getMethods()) {
                if (method.equals(mtd.getName())) {
                    if (params == null) {
                        if (mtd.getParameterTypes().length == 0) {
                            return mtd;
                        }
                    } else {
                        Class[] types = getParameterTypes(params);
                        if (Arrays.equals(types, mtd.getParameterTypes())) {
                            return mtd;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * A null element throws inside the loop. The error goes to Logger, and the slots from that
     * index on are left null.
     */
    public static Class<?>[] getParameterTypes(Object[] params) {
        Class[] cl = new Class[params.length];

        try {
            for (int index = 0; index < params.length; ++index) {
                if (params[index].getClass() == Integer.class) {
                    cl[index] = int.class;
                } else if (params[index].getClass() == Long.class) {
                    cl[index] = long.class;
                } else {
                    cl[index] = params[index].getClass();
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return cl;
    }

}
