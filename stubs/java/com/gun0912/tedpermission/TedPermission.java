// Stand-in for TedPermission's com.gun0912.tedpermission.TedPermission: check() reports granted at
// once when every permission is held; otherwise it asks the user for the missing ones through the
// activity and reports granted or the denied list when the activity comes back from the request.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {
    static final int REQUEST_CODE = 0x7ED;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String rationaleMessage;
        private String deniedMessage;
        private String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setRationaleMessage(String message) {
            this.rationaleMessage = message;
            return this;
        }

        public Builder setDeniedMessage(String message) {
            this.deniedMessage = message;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            List<String> missing = denied();
            // From a context that is not an activity, the missing permissions are reported as
            // denied at once, with no request. TedPermission itself asks from its own activity, so
            // it works from any context.
            if (missing.isEmpty() || !(context instanceof Activity)) {
                report(missing);
                return;
            }
            final Activity activity = (Activity) context;
            String[] ask = missing.toArray(new String[0]);
            for (String p : ask) {
                if (rationaleMessage != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    // Here the rationale is a Toast, shown only when Android says a rationale is
                    // due. TedPermission shows it in a dialog.
                    Toast.makeText(activity, rationaleMessage, Toast.LENGTH_LONG).show();
                    break;
                }
            }
            // The request dialog pauses the activity; its answer is known when the activity resumes.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity a) {
                    if (a == activity) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        report(denied());
                    }
                }

                public void onActivityDestroyed(Activity a) {
                    if (a == activity) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }

                public void onActivityCreated(Activity a, Bundle b) {
                }

                public void onActivityStarted(Activity a) {
                }

                public void onActivityPaused(Activity a) {
                }

                public void onActivityStopped(Activity a) {
                }

                public void onActivitySaveInstanceState(Activity a, Bundle b) {
                }
            });
            ActivityCompat.requestPermissions(activity, ask, REQUEST_CODE);
        }

        private List<String> denied() {
            List<String> list = new ArrayList<String>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    list.add(p);
                }
            }
            return list;
        }

        private void report(List<String> denied) {
            if (denied.isEmpty()) {
                if (listener != null) {
                    listener.onPermissionGranted();
                }
                return;
            }
            if (deniedMessage != null) {
                // This is a Toast; TedPermission shows a dialog that can lead to the app's
                // settings.
                Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
            }
            if (listener != null) {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
