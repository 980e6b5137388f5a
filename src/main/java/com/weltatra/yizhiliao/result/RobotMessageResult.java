/*
 * Answer whose data is a bare list of RobotMessage objects; getData returns null if the answer has
 * none.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.RobotMessage;
import java.util.List;

public class RobotMessageResult extends BaseResult {

    private List<RobotMessage> data;

    public List<RobotMessage> getData() {
        return data;
    }
}
