/*
 * Connects EditSaveActivity's view fields to the views of its layout and routes taps on the back
 * arrow, the top-bar action and the inline save view to SaveOnClickListener. The constructor needs
 * the layout already in place, because each lookup is required and fails when an id is absent.
 * unbind reverses it, clearing the fields and listeners, and may run only once.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class EditSaveActivity_ViewBinding implements Unbinder
{
    /**
     * Non-null from construction until unbind, which uses null to detect a second call.
     */
    private EditSaveActivity target;

    /**
     * These three views are held separately so unbind can detach their listeners after the
     * target's fields have been cleared.
     */
    private View topBarBackImgView;

    private View saveTvView;

    private View topBarRightTvView;

    @UiThread
    public EditSaveActivity_ViewBinding(final EditSaveActivity target, View source)
    {
        this.target = target;

        View view;
        target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'",
                TextView.class);
        // The description names both the field and the method, so a failed lookup reports
        // everything that needed this view.
        view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'SaveOnClickListener'");
        target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
        topBarBackImgView = view;
        // Debounced listener: repeat taps arriving before the debounce resets are ignored, so a
        // quick double tap does not fire two saves.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.SaveOnClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.top_bar_rightTv, "field 'topBarRightTv' and method 'SaveOnClickListener'");
        target.topBarRightTv = Utils.castView(view, R.id.top_bar_rightTv, "field 'topBarRightTv'", TextView.class);
        topBarRightTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.SaveOnClickListener(p0);
            }
        });
        // Bound without a listener; only the three tappable views get click handling.
        target.contentEdit = Utils.findRequiredViewAsType(source, R.id.contentEdit, "field 'contentEdit'", EditText.class);
        view = Utils.findRequiredView(source, R.id.saveTv, "field 'saveTv' and method 'SaveOnClickListener'");
        target.saveTv = Utils.castView(view, R.id.saveTv, "field 'saveTv'", TextView.class);
        saveTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.SaveOnClickListener(p0);
            }
        });
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'",
                LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        EditSaveActivity target = this.target;
        if (target == null)
        {
            // Calling unbind twice is an error rather than a silent no-op.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before its fields so any later unbind call hits the check above.
        this.target = null;

        target.topBarTitleTv = null;
        target.topBarBackImg = null;
        target.topBarRightTv = null;
        target.contentEdit = null;
        target.saveTv = null;
        target.contentLayout = null;

        // Removing the listeners drops the anonymous classes' hold on the activity.
        topBarBackImgView.setOnClickListener(null);
        topBarBackImgView = null;
        topBarRightTvView.setOnClickListener(null);
        topBarRightTvView = null;
        saveTvView.setOnClickListener(null);
        saveTvView = null;
    }
}
