/*
 * Answer whose data object wraps a list of Gifts, read as getData().getGifts(); either level may
 * be null.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Gifts;
import java.util.List;

public class GiftsResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<Gifts> gifts;

        public List<Gifts> getGifts() {
            return gifts;
        }
    }
}
