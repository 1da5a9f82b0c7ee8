package com.zallador.common.lic.utilities;

/**
 * String helpers of the license library.
 */
public class SagUtilitiesStrings {

    /**
    * Search a string in a string
    * @return  the index of the first match at or after fromIndex, -1 if none
    */
    public static int indexStrInStr(String str, String searchStr, int fromIndex, boolean ignoreCase) {
        // A search string longer than str makes lastIndex negative, which gives -1. A negative
        // fromIndex counts as 0.
        int lastIndex = str.length() - searchStr.length();
        for (int i = Math.max(fromIndex, 0); i <= lastIndex; i++) {
            if (str.regionMatches(ignoreCase, i, searchStr, 0, searchStr.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
    * Replace the matches of a string at or after fromIndex, or only the first one
    * @return  the new string
    */
    public static String replaceStrInStr(String str, String searchStr, String replaceStr,
                                         int fromIndex, boolean ignoreCase, boolean oneTimeOnly) {
        StringBuilder result = new StringBuilder();
        int copied = 0;
        int index = fromIndex;
        while ((index = indexStrInStr(str, searchStr, index, ignoreCase)) >= 0) {
            result.append(str, copied, index).append(replaceStr);
            copied = index + searchStr.length();
            // The search goes on after the match in str, so matches never overlap and replaceStr
            // is never searched: "aaa" with "aa" replaced by "b" gives "ba".
            index = copied;
            if (oneTimeOnly) {
                break;
            }
        }
        return result.append(str.substring(copied)).toString();
    }

    /**
    * Characters that go into the license key digest: printable ASCII without the blank,
    * so that line ends and indentation never change a key
    */
    public static boolean isHashableChar(byte b) {
        // byte is signed, so 0x80 to 0xFF are negative and fail the first test. Non-ASCII bytes
        // never reach the digest.
        return b > ' ' && b < 0x7f;
    }

    /**
    * Turn the XML markup entities back into their characters
    */
    public static String restoreMarkupChars(String str) {
        // &amp; goes last, so "&amp;lt;" ends as "&lt;". Decoding it first would turn that into
        // "<".
        return str.replace("&lt;", "<")
                  .replace("&gt;", ">")
                  .replace("&quot;", "\"")
                  .replace("&apos;", "'")
                  .replace("&amp;", "&");
    }
}
