/*
 * Answer carrying the server config, nested as data.config. Its flags arrive as strings rather
 * than booleans, so each caller compares the text against the spellings listed on the fields. Any
 * level the answer leaves out stays null.
 */
package com.weltatra.yizhiliao.result;

public class ConfigResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private Config config;

        public Config getConfig() {
            return config;
        }

        public static class Config {

            /**
             * "0" or "false" turns subscriptions off.
             */
            private String subscription;
            /**
             * "true" or "1" turns sign-in with other accounts on.
             */
            private String oauthLoginEnabled;

            /**
             * Raw text as sent; null when the server omits the key.
             */
            public String getSubscription() {
                return subscription;
            }

            public String getOauthLoginEnabled() {
                return oauthLoginEnabled;
            }
        }
    }
}
