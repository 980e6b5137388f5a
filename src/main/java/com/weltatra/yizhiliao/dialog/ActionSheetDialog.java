/*
 * Builds a bottom-anchored action sheet entirely in code: one rounded white block of tappable
 * rows, with a rounded cancel row below it, inside a transparent, screen-wide Dialog. builder
 * creates the dialog, the item block and the cancel row, and every later call reuses them, so
 * setCancelable, setCanceledOnTouchOutside, setCancelTextColor and show need builder to have run
 * first. addSheetItem only records items. show turns the recorded list into rows each time it
 * runs, so new items and the text colour override take effect at the next show.
 */
package com.weltatra.yizhiliao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet: a column of items above a separate cancel row, built in code around a plain
 * Dialog. builder(), setup() and initMenu() are one step under the names the callers use: each
 * builds the dialog and returns this, so they come first. Items are laid out in show(). Tapping an
 * item closes the sheet and calls its listener with the item's index (0 for the first).
 */
public class ActionSheetDialog {

    private final Context context;
    /**
     * Null until builder runs; calling builder again replaces the dialog, item block and cancel
     * row but keeps the recorded items.
     */
    private Dialog dialog;
    private LinearLayout itemLayout;
    private TextView cancelText;
    private final List<SheetItem> sheetItems = new ArrayList<>();
    /** Set by setTextColor; overrides every item's own colour. */
    private Integer itemTextColor;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 8 dp of padding around the sheet; the same value separates the item block from the
        // cancel row.
        int margin = dp(8);
        root.setPadding(margin, margin, margin, margin);

        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackground(roundedWhite());
        root.addView(itemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The cancel row only dismisses the dialog; no item listener is called.
        cancelText = newRow(context.getString(R.string.cancle), Color.parseColor(SheetColor.Blue.color));
        cancelText.setBackground(roundedWhite());
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(48));
        cancelParams.topMargin = margin;
        root.addView(cancelText, cancelParams);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window background leaves only the rounded white blocks visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is made as wide as the screen, so the sheet spans it apart from the root
        // padding.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setup() {
        return builder();
    }

    public ActionSheetDialog initMenu() {
        return builder();
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetColor color, OnSheetItemClickListener listener) {
        // The enum's hex string is parsed here into an ARGB int.
        sheetItems.add(new SheetItem(text, Color.parseColor(color.color), listener));
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItems.add(new SheetItem(text, Color.parseColor(color.color), listener));
        return this;
    }

    public void setCancelTextColor(int color) {
        // Applies at once to the existing cancel row, unlike setTextColor, which waits for show.
        cancelText.setTextColor(color);
    }

    public void setTextColor(int color) {
        itemTextColor = color;
    }

    public void show() {
        // Clearing first keeps a second show from duplicating the rows.
        itemLayout.removeAllViews();
        for (int i = 0; i < sheetItems.size(); i++) {
            final int index = i;
            final SheetItem item = sheetItems.get(i);
            // A 1 px divider goes before every row but the first: three items give three rows and
            // two dividers.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.parseColor("#E0E0E0"));
                itemLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // The override colour, when set, wins over the item's own colour.
            TextView row = newRow(item.text, itemTextColor != null ? itemTextColor : item.color);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the listener runs; index is the item's
                    // position in the recorded list.
                    dialog.dismiss();
                    item.listener.onSheetItemClick(index);
                }
            });
            itemLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
        dialog.show();
    }

    private TextView newRow(String text, int color) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        row.setGravity(Gravity.CENTER);
        return row;
    }

    private GradientDrawable roundedWhite() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(10));
        return background;
    }

    private int dp(int value) {
        // Rounded to the nearest pixel: at density 2.75, dp(48) is 48 × 2.75 + 0.5 = 132.5, cast
        // to 132 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static class SheetItem {
        final String text;
        final int color;
        final OnSheetItemClickListener listener;

        SheetItem(String text, int color, OnSheetItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }

    /**
     * The callers override one of the three methods, each under its own name. The sheet calls
     * onSheetItemClick, which by default hands the tap to onItemClick, which hands it to onClick.
     */
    public interface OnSheetItemClickListener {
        default void onSheetItemClick(int which) {
            onItemClick(which);
        }

        default void onItemClick(int which) {
            onClick(which);
        }

        /** End of the chain: a listener that overrides none of the three ignores the tap. */
        default void onClick(int which) {
        }
    }

    public enum SheetColor {
        Blue("#037BFF"), Gray("#8F8F8F");

        private final String color;

        SheetColor(String color) {
            this.color = color;
        }
    }

    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }
}
