package cn.wl.android.lib.utils;

import android.widget.ImageView;

import cn.wl.android.lib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads a drawable resource id or an image url into an ImageView.
 */
public final class GlideApp {
    private GlideApp() {
    }

    public static void display(Object model, ImageView view) {
        Glide.with(view).load(model).into(view);
    }

    /**
     * A round head, the default head while loading and when there is none.
     */
    public static void displayHead(Object model, ImageView view) {
        Glide.with(view).load(model)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.drawable.ic_default_head)
                        .error(R.drawable.ic_default_head))
                .into(view);
    }
}
