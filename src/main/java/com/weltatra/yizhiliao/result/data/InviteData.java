/*
 * Holds one page of invite results: the invite detail entries plus the paging information that
 * describes where they sit, read and written through plain getters and setters.
 */
package com.weltatra.yizhiliao.result.data;

import com.weltatra.yizhiliao.entity.InviteDetailEntity;
import com.weltatra.yizhiliao.entity.Page;

import java.util.List;

public class InviteData {

    private List<InviteDetailEntity> logs;
    private Page page;

    public List<InviteDetailEntity> getLogs() {
        return logs;
    }

    public void setLogs(List<InviteDetailEntity> logs) {
        this.logs = logs;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
