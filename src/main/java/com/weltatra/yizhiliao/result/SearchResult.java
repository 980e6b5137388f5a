/*
 * Answer whose data is a bare list of User objects.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.User;
import java.util.List;

public class SearchResult extends BaseResult {

    private List<User> data;

    public List<User> getData() {
        return data;
    }
}
