/*
 * Keeps one PublishSubject per request code in pending: asIntent registers it and starts the
 * activity on subscription, and onActivityResult, fed by the host, emits a Result into it,
 * completes it and removes it. asSerializable reads the payload that exitWithSerializable put
 * under KEY_DATA in the returned Intent.
 */
package cn.wl.android.lib.utils.result;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import cn.wl.android.lib.ui.BaseCommonActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.Serializable;

/**
 * Starts activities for a result and answers each result as an Observable; the host hands its
 * onActivityResult to {@link #onActivityResult}.
 */
public class RxResult {
    private static final String KEY_DATA = "rx_result_data";

    private final Activity host;
    /**
     * Keyed by request code, so a second request with the same code before the first answers
     * replaces the first subject, which then never emits.
     */
    private final SparseArray<PublishSubject<Result>> pending = new SparseArray<>();

    public RxResult(Activity host) {
        this.host = host;
    }

    /**
     * Sets the result of act to the serializable data, then finishes it.
     */
    public static void exitWithSerializable(BaseCommonActivity act, Serializable data) {
        act.setResult(Activity.RESULT_OK, new Intent().putExtra(KEY_DATA, data));
        act.finish();
    }

    public Request start(Intent intent, int requestCode) {
        return new Request(intent, requestCode);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        PublishSubject<Result> subject = pending.get(requestCode);
        // A code not started here emits nothing and returns false.
        if (subject == null) {
            return false;
        }
        pending.remove(requestCode);
        // Only RESULT_OK counts as success; the Intent, possibly null, becomes the data.
        subject.onNext(new Result(resultCode == Activity.RESULT_OK, data));
        subject.onComplete();
        return true;
    }

    public final class Request {
        private final Intent intent;
        private final int requestCode;

        private Request(Intent intent, int requestCode) {
            this.intent = intent;
            this.requestCode = requestCode;
        }

        /**
         * The result's Intent as data; the activity starts on subscription.
         */
        public Observable<Result> asIntent() {
            // defer makes each subscription register its own subject and start the activity again;
            // nothing starts before subscribe.
            return Observable.defer(() -> {
                PublishSubject<Result> subject = PublishSubject.create();
                pending.put(requestCode, subject);
                host.startActivityForResult(intent, requestCode);
                return subject;
            });
        }

        /**
         * The Serializable that exitWithSerializable set as data.
         */
        public Observable<Result> asSerializable() {
            // A result with no Intent gives null data.
            return asIntent().map(r -> new Result(r.isSuccess(),
                    r.data == null ? null : ((Intent) r.data).getSerializableExtra(KEY_DATA)));
        }
    }

    public static final class Result {
        private final boolean success;
        private final Object data;

        public Result(boolean success, Object data) {
            this.success = success;
            this.data = data;
        }

        public boolean isSuccess() {
            return success;
        }

        public Object getData() {
            return data;
        }
    }
}
