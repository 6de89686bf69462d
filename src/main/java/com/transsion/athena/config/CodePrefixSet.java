/*
 * Keeps a process-wide list of distinct four-digit prefixes taken from event codes, which addCode
 * fills and containsCode searches.
 */
package com.transsion.athena.config;

import android.util.Log;

import com.transsion.athena.cache2.NetUtils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class CodePrefixSet {
    private static CopyOnWriteArrayList<Integer> prefixes;

    static {
        // Copy-on-write lets callers iterate the list while addCode runs.
        CodePrefixSet.prefixes = new CopyOnWriteArrayList<>();
    }

    public CodePrefixSet() {
        super();
    }

    public static void addCode(int code) {
        // The prefix is the first four characters of the decimal code: 10250001 gives 1025, -12345
        // gives -123, and a code under four characters throws.
        String prefix = String.valueOf(code).substring(0, 4);
        if(!CodePrefixSet.containsCode(prefix)) {
            CodePrefixSet.prefixes.addIfAbsent(Integer.valueOf(Integer.parseInt(prefix)));
        }
    }

    public static boolean containsCode(String prefix) {
        int value = 0;
        try {
            // An unparsable prefix is logged and then compared as 0.
            value = Integer.parseInt(prefix);
        }
        catch (Throwable e) {
            NetUtils.logger.error(Log.getStackTraceString(e));
        }

        Iterator<Integer> iterator = CodePrefixSet.prefixes.iterator();
        do {
            if(!iterator.hasNext()) {
                return false;
            }
        }
        while(iterator.next().intValue() != value);

        return true;
    }

    public static CopyOnWriteArrayList<Integer> getCodes() {
        // Returns the live list, so callers see later additions and any change they make.
        return CodePrefixSet.prefixes;
    }
}
