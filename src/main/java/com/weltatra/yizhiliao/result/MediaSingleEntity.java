/*
 * Answer whose data is one MediaEntity; it is the single-item form of MediaResult.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.MediaEntity;

public class MediaSingleEntity extends BaseResult {

    private MediaEntity data;

    public MediaEntity getData() {
        return data;
    }
}
