package com.zenrito.satxbs.net.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of Youdao's openapi.do (doctype json); only its basic part is read. */
public class Translation {
    /**
     * Every other key of the answer is dropped, because only basic has a field.
     */
    private Basic basic;

    public Basic getBasic() { return basic; }

    public static class Basic {
        /**
         * The keys contain hyphens, which Java names can't hold, so SerializedName maps them onto
         * these fields.
         */
        @SerializedName("uk-phonetic")
        private String ukphonetic;
        @SerializedName("us-phonetic")
        private String usphonetic;
        /**
         * This is a list of strings, not one joined string.
         */
        private List<String> explains;

        public String getUkphonetic() { return ukphonetic; }
        public String getUsphonetic() { return usphonetic; }
        public List<String> getExplains() { return explains; }
    }
}
