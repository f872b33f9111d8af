// Stand-in for RxPermissions (rxjava2): asks Android for permissions through a headless androidx
// Fragment and emits true when all of them are granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {

    static final String TAG = "RxPermissions";

    // One of the two is set; a fragment host is resolved on use, so it may be built before attach.
    private final FragmentActivity mActivity;
    private final Fragment mFragment;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
        mFragment = null;
    }

    public RxPermissions(Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    public boolean isGranted(String permission) {
        Context context = mActivity != null ? mActivity : mFragment.requireContext();
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** On subscribe: true at once when all are granted, else the answer of the system request. */
    public Observable<Boolean> request(String... permissions) {
        return Observable.defer(() -> {
            List<String> missing = notGranted(permissions);
            if (missing.isEmpty()) return Observable.just(true);
            return getHolder().ask(missing.toArray(new String[0]));
        });
    }

    /** True when every permission not yet granted would show a rationale. */
    public Observable<Boolean> shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String p : notGranted(permissions)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) return Observable.just(false);
        }
        return Observable.just(true);
    }

    private List<String> notGranted(String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(p)) list.add(p);
        }
        return list;
    }

    private HolderFragment getHolder() {
        FragmentManager fm = mActivity != null
                ? mActivity.getSupportFragmentManager() : mFragment.getChildFragmentManager();
        HolderFragment holder = (HolderFragment) fm.findFragmentByTag(TAG);
        if (holder == null) {
            holder = new HolderFragment();
            fm.beginTransaction().add(holder, TAG).commitNow();
        }
        return holder;
    }

    /** Headless fragment that makes the system request and hands on its answer. */
    public static class HolderFragment extends Fragment {

        private final SparseArray<AsyncSubject<Boolean>> mPending = new SparseArray<>();
        private int mNextCode;

        Observable<Boolean> ask(String[] permissions) {
            AsyncSubject<Boolean> subject = AsyncSubject.create();
            int code = mNextCode = (mNextCode + 1) & 0xff;
            mPending.put(code, subject);
            requestPermissions(permissions, code);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            AsyncSubject<Boolean> subject = mPending.get(requestCode);
            if (subject == null) return;
            mPending.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
