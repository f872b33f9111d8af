/*
 * Bridges picture and camera actions to Rx streams: startAlbum opens the system content picker
 * through the host's RxResult and maps the returned Intent to file paths, requestCameraPermission
 * asks for the camera, and scanImage tells the media scanner about saved files.
 */
package cn.wl.android.lib.utils;

import android.Manifest;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import cn.wl.android.lib.ui.internal.IRxOption;
import cn.wl.android.lib.utils.result.RxResult;

import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class IntentHelper {
    private static final int RC_ALBUM = 109;

    private IntentHelper() {
    }

    /**
     * Lets the media store see saved files.
     */
    public static void scanImage(List<String> paths) {
        MediaScannerConnection.scanFile(Utils.getApp(), paths.toArray(new String[0]), null, null);
    }

    public static Observable<Boolean> requestCameraPermission(IRxOption option) {
        // The host's context must be a FragmentActivity, or this cast throws.
        return new RxPermissions((FragmentActivity) option.getOptionContext())
                .request(Manifest.permission.CAMERA);
    }

    /**
     * Opens the picture picker; a success carries the picked files' paths (at most max).
     */
    public static Observable<RxResult.Result> startAlbum(IRxOption option, int max) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        return option.getRxResult().start(intent, RC_ALBUM).asIntent().map(r -> {
            List<String> paths = new ArrayList<>();
            Intent data = (Intent) r.getData();
            if (r.isSuccess() && data != null) {
                List<Uri> uris = new ArrayList<>();
                // A multi-pick answers in ClipData, a single pick in getData; ClipData is checked
                // first.
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        uris.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
                for (Uri uri : uris) {
                    File file = UriUtils.uri2File(uri);
                    // Uris that give no file are skipped and paths stop at max: with max 3 and 5
                    // picked files, the first 3 that resolve are kept.
                    if (file != null && paths.size() < max) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
            // Success needs RESULT_OK and at least one path, so a cancel or an unresolvable pick
            // fails with an empty list.
            return new RxResult.Result(r.isSuccess() && !paths.isEmpty(), paths);
        });
    }
}
