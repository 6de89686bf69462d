/*
 * Reads a long Android system property by reflection on android.os.SystemProperties, loaded
 * through the context's class loader, returning the default when the class or method cannot be
 * reached.
 */
package com.transsion.athena.cache2;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemPropertyReader {
   public SystemPropertyReader() {
   }

   public static Long getSystemPropertyLong(Context context, String key, long defaultValue) {
      Long result = Long.valueOf(defaultValue);
      try {
         Class<?> propertiesClass = context.getClassLoader().loadClass("android.os.SystemProperties");
         Method getLong = propertiesClass.getMethod("getLong", new Class[]{String.class, Long.TYPE});
         // getLong is static, so the class passed as receiver is ignored.
         result = (Long) getLong.invoke(propertiesClass, new Object[]{new String(key), new Long(defaultValue)});
      }
      catch (IllegalArgumentException e) {
         // Only IllegalArgumentException is rethrown; every other failure yields the default.
         throw e;
      }
      catch (Exception e) {
         result = defaultValue;
      }

      return result;
   }
}
