package com.jalratix.streetsupplychain.helpers;

import java.util.Arrays;
import java.util.List;

public class RtlLanguages {

    private static final List<String> RTL_LANGUAGES = Arrays.asList("ar", "fa", "he", "iw", "ur", "ps", "sd", "ug", "yi", "dv", "ku");

    /**
     * Takes a language or locale code such as "ar" or "ar_KW".
     */
    public static boolean isRtlLanguage(String language) {
        if (language == null || language.isEmpty()) {
            return false;
        }
        return RTL_LANGUAGES.contains(language.split("[-_]")[0].toLowerCase());
    }
}
