/*
 * Answer for one list page: data holds the Broadcaster entries, the BannersEntity banners and a
 * Page object, and each is read through its own getter.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Page;
import java.util.List;

public class IndexResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<Broadcaster> broadcasters;
        private List<BannersEntity> banners;
        /**
         * Paging details sent beside the lists; null if the answer leaves them out.
         */
        private Page page;

        public List<Broadcaster> getBroadcasters() {
            return broadcasters;
        }

        public List<BannersEntity> getBanners() {
            return banners;
        }

        public Page getPage() {
            return page;
        }
    }
}
