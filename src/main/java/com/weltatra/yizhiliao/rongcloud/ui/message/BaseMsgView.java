/*
 * Abstract RelativeLayout base that only hands the Context to its parent. The base offers just
 * this one-argument constructor, so subclasses are built from code rather than inflated from
 * layout XML.
 */
package com.weltatra.yizhiliao.rongcloud.ui.message;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base of the views that show one kind of Rong message content in a chat; RongMessageHub keys
 * them by content class.
 */
public abstract class BaseMsgView extends RelativeLayout {

    public BaseMsgView(Context context) {
        super(context);
    }
}
