/*
 * Answer whose data is a bare list of MediaEntity objects rather than a wrapping object.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.MediaEntity;
import java.util.List;

public class MediaResult extends BaseResult {

    private List<MediaEntity> data;

    public List<MediaEntity> getData() {
        return data;
    }
}
