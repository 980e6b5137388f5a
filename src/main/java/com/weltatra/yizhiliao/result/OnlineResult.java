/*
 * Answer for a page of users: data holds User entries, BannersEntity banners and a Page object. It
 * has the same shape as IndexResult, with users in place of broadcasters.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.Page;
import com.weltatra.yizhiliao.entity.User;
import java.util.List;

public class OnlineResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<User> users;
        private List<BannersEntity> banners;
        /**
         * Paging details for the users list; null if the answer leaves them out.
         */
        private Page page;

        public List<User> getUsers() {
            return users;
        }

        public List<BannersEntity> getBanners() {
            return banners;
        }

        public Page getPage() {
            return page;
        }
    }
}
