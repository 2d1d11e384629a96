/*
 * Static entry points fetch the current instance from ACESdkFacade.getControlTower() and act on
 * it; when none is registered the setters do nothing and every check returns false. Subclasses
 * decide what setEnabled and setPolicyState do, while this class owns the force-stop flag and the
 * enabled check. isSdkEnabled looks at forceStopped first and then at PolicyManager.isAllowAll().
 * isSdkDisabled combines that with the policy-complete flag, so the SDK only counts as disabled
 * once policy registration has finished.
 */
package com.cyvirio.android.acetm.common.internal;

import com.cyvirio.ace.common.config.ACESdkFacade;

import java.util.Locale;

/**
 * Determines whether the SDK is stopped or not.
 */
public abstract class ControlTower {

    private static final String TAG = "fhe";

    /**
     * Each flag starts false, so a new instance reports not complete, not initialized, not stopped
     * and not enabled until a subclass or setter changes it.
     */
    protected Boolean completePolicy = false;
    protected Boolean initialized = false;
    protected Boolean forceStopped = false;
    protected Boolean sdkEnabled = false;

    /**
     * 이 SDK를 강제로 멈춥니다.
     */
    public static synchronized void forceStop() {
        // The facade may return null if no tower is registered, and then the stop request is
        // dropped without any error.
        final ControlTower controlTower = ACESdkFacade.getControlTower();
        if (null != controlTower) {
            controlTower.setForceStopped(true);
        }
    }

    /**
     * 이 강제로 멈춘 SDK를 활성화합니다.
     */
    public static synchronized void enableSdk() {
        final ControlTower controlTower = ACESdkFacade.getControlTower();
        if (null != controlTower) {
            controlTower.setEnabled(true);
        }
    }

    /**
     * Check whether the policy registration is complete.
     *
     * @return true: complete or false: not complete
     */
    public static Boolean checkCompletePolicy() {
        final ControlTower controlTower = ACESdkFacade.getControlTower();
        if (null != controlTower) {
            return controlTower.getCompletePolicy();
        }
        return false;
    }

    /**
     * Check policy is stopped or not.
     *
     * @return true: stop sdk or false: not stopped
     */
    public static Boolean checkForceStopped() {
        final ControlTower controlTower = ACESdkFacade.getControlTower();
        if (null != controlTower) {
            return controlTower.isForceStopped();
        }
        return false;
    }

    /**
     * Check sdk is initialized or not.
     *
     * @return true: initialized or false: not initialized
     */
    public static Boolean checkInitialized() {
        final ControlTower controlTower = ACESdkFacade.getControlTower();
        if (null != controlTower) {
            return controlTower.isInitialized();
        }
        return false;
    }

    public static Boolean checkSdkEnabled() {
        final ControlTower controlTower = ACESdkFacade.getControlTower();
        if (null != controlTower) {
            return controlTower.isSdkEnabled();
        }
        return false;
    }

    /**
     * Calls setPolicyState with complete and enabled both true, whereas markPolicyComplete passes
     * false for enabled; the subclass decides what each pair means.
     */
    public static synchronized void markPolicyReceived() {
        final ControlTower controlTower = ACESdkFacade.getControlTower();
        if (null != controlTower) {
            controlTower.setPolicyState(true, true);
        }
    }

    protected abstract void setEnabled(final Boolean enabled);

    /**
     * Locks on the instance, as isForceStopped does, while the static forceStop locks on the
     * class, so the two locks are different.
     */
    protected synchronized void setForceStopped(final Boolean forceStopSDK) {
        this.forceStopped = forceStopSDK;
    }

    protected abstract void setPolicyState(final Boolean complete, final Boolean enabled);

    protected Boolean isInitialized() {
        return this.initialized;
    }

    public Boolean getCompletePolicy() {
        return this.completePolicy;
    }

    protected Boolean isSdkEnabled() {
        // Force stop is checked before the policy, so a force-stopped SDK reports false whatever
        // the policy allows.
        if (this.forceStopped) {
            SdkLog.info(TAG, "SDK was force stopped.");
            return false;
        }

        // Recomputed from PolicyManager on every call and overwrites the cached field; for
        // example, isAllowAll() returning false sets sdkEnabled to false and the method returns
        // false.
        this.sdkEnabled = PolicyManager.getInstance().isAllowAll();
        SdkLog.debug(TAG, String.format(Locale.getDefault(), "isEnabled: %s, _isSDKEnabled: %s",
            sdkEnabled, sdkEnabled));

        if (!this.sdkEnabled) {
            SdkLog.info(TAG, "not found SDK policy information.");
            return false;
        }
        return this.sdkEnabled;
    }

    /**
     * Get whether it was forced stopped.
     *
     * @return true - force stopped, false - not stopped
     */
    public synchronized Boolean isForceStopped() {
        return forceStopped;
    }

    protected Boolean isSdkDisabled() {
        final boolean isComplete = getCompletePolicy();
        final boolean isEnabled = isSdkEnabled();

        SdkLog.debug(TAG, "ACEControlTower.getIsCompletePolicy(): " + isComplete
            + ", ACEControlTower.getIsSDKEnabled(): " + isEnabled);
        // Disabled means complete and not enabled: complete=true and enabled=false gives true,
        // while complete=false and enabled=false gives false, because the policy has not arrived
        // yet.
        if (isComplete && !isEnabled) {
            SdkLog.info(TAG, "SDK is disabled.");
            return true;
        }
        return false;
    }

    /**
     * 원격 설정에 대한 정책등록이 완료된것을 알립니다.
     */
    public static synchronized void markPolicyComplete() {
        final ControlTower controlTower = ACESdkFacade.getControlTower();
        if (null != controlTower) {
            controlTower.setPolicyState(true, false);
        }
    }

}
