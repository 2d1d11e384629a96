/*
 * Records the outcome of a policy request in the inherited enabled and complete flags. Once a
 * policy arrives complete and successful, it asks the log queue to release its waiting entries.
 */
package com.cyvirio.android.acetm.common.internal;

import com.cyvirio.ace.common.config.ACESdkFacade;

public final class PolicyHandler extends ControlTower {

    private static final String TAG = "rlk";

    @Override
    public synchronized void setEnabled(Boolean isInstallReferrerDone) {
    }

    @Override
    public synchronized void setPolicyState(Boolean isCompletePolicy, Boolean isSucceedRequestPolicy) {
        SdkLog.debug(TAG, "params isCompletePolicy: " + isCompletePolicy + ", isSucceedRequestPolicy: " + isSucceedRequestPolicy);

        // Once the SDK is disabled, later results change nothing, not even completePolicy.
        if (isSdkDisabled()) {
            return;
        }

        // Both Booleans are unboxed here, so neither may be null.
        if (isCompletePolicy && isSucceedRequestPolicy) {
            if (ACESdkFacade.getListenerProvider() != null){
                SdkLog.debug(TAG, "request clean waiting queue.");
                DefaultLogQueue.getInstance().cleanWaitingQueue();
            }
        } else if (!isSucceedRequestPolicy) {
            SdkLog.debug(TAG, "failed receive policy will disable SDK.");
        }

        // A failed request disables the SDK; a success never re-enables it here.
        if (!isSucceedRequestPolicy) {
            this.sdkEnabled = isSucceedRequestPolicy;
        }
        this.completePolicy = isCompletePolicy;
    }
}
