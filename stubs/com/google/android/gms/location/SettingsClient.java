// Stand-in for Google Play services (stubs/, see README): SettingsApi's check as a Task, failing with
// ResolvableApiException when the GPS provider is off.
package com.google.android.gms.location;

import android.app.Activity;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Activity activity;

    SettingsClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Void> checkLocationSettings(LocationSettingsRequest request) {
        Status status = SettingsApi.check(activity);
        if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) return Tasks.forResult(null);
        return Tasks.forException(new ResolvableApiException(status));
    }
}
