/*
 * Answer describing a release: data holds an int version, a summary text and a url. version stays
 * 0 when the answer omits it.
 */
package com.weltatra.yizhiliao.result;

public class UpdateResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private int version;
        private String summary;
        private String url;

        public int getVersion() {
            return version;
        }

        public String getSummary() {
            return summary;
        }

        public String getUrl() {
            return url;
        }
    }
}
