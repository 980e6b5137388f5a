/*
 * Shows a notice that cannot be cancelled, built from the JSON in the intend_data extra. The
 * top-level message becomes the title, and the nested data string supplies a reason and a duration
 * in hours for the body. Confirming sends a forbid_cutdown_video broadcast and closes the
 * activity.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.weltatra.yizhiliao.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends Activity {

    private Dialog dialog;

    private String reason;
    private int durationHours;
    private String title;
    Handler handler = new Handler();
    private String intentData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        intentData = getIntent().getStringExtra("intend_data");
        // Parse failures are only printed. Every field after the failing key keeps its default,
        // null text or zero hours, and the dialog is still shown.
        try {
            JSONObject jsonObject = new JSONObject(intentData);
            String data = jsonObject.getString("data");
            title = jsonObject.getString("message");
            JSONObject object = new JSONObject(data);
            durationHours = object.getInt("durationInHours");
            reason = object.getString("reason");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The handler was created on the main thread, so the delayed dialog is built there too.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showForbidDialog();
            }
        }, 200);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        finish();
    }

    private void showForbidDialog() {

        // Example: reason "spam" and 24 hours give "spam", a newline, the forbid_time text, 24,
        // then the hour text, with no spaces added between them.
        String msg = reason + "\n" + getResources().getString(R.string.forbid_time) + durationHours + getResources().getString(R.string.hour);
        AlertDialog.Builder alerDialog = new AlertDialog.Builder(this);
        alerDialog.setTitle(title);
        alerDialog.setMessage(msg);
        // Back presses and outside taps do not dismiss the dialog. The button is the way out and
        // the only place the broadcast is sent.
        alerDialog.setCancelable(false);
        alerDialog.setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("forbid_cutdown_video");
                sendBroadcast(intent);
                finish();
            }
        });
        // Kept so onBackPressed can dismiss the dialog before finishing.
        dialog = alerDialog.show();

    }
}
