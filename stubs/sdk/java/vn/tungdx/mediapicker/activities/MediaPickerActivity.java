package vn.tungdx.mediapicker.activities;

import android.content.ClipData;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

/**
 * Stand-in for the tungdx media picker's MediaPickerActivity. The picking is left to the system's
 * content picker (ACTION_GET_CONTENT for video/* or image/*), so no activity of its own is needed:
 * open starts it for a result, and getMediaItemSelected turns the Uri(s) of that result (its data,
 * or its ClipData when several were picked) into MediaItems.
 */
public final class MediaPickerActivity {

    /**
     * Unlike the library's MediaPickerActivity, which is an activity with its own picker screen
     * that apps declare in their manifest, this stub is a holder of static methods that cannot be
     * instantiated, so only open and getMediaItemSelected can be used.
     */
    private MediaPickerActivity() {
    }

    public static void open(Fragment fragment, int requestCode, MediaOptions options) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(options.canSelectVideo() ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.canSelectVideo() && options.canSelectMultiVideo());
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The picked items, or null when the result carries none. */
    public static ArrayList<MediaItem> getMediaItemSelected(Intent data) {
        if (data == null) {
            return null;
        }
        ArrayList<MediaItem> items = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                if (clipData.getItemAt(i).getUri() != null) {
                    items.add(new MediaItem(clipData.getItemAt(i).getUri()));
                }
            }
        } else if (data.getData() != null) {
            items.add(new MediaItem(data.getData()));
        }
        return items.isEmpty() ? null : items;
    }
}
