/*
 * Shadows ContextImpl so that binding with the custom-tabs connection action returns false, as
 * bindService does when no service matches. Every other bind goes to Robolectric's usual shadow.
 */
package kr.co.brareza;

import android.content.Intent;
import android.content.ServiceConnection;

import androidx.browser.customtabs.CustomTabsService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part for every test (robolectric.properties): this device has no Chrome, so binding its
 * custom tabs service fails as it does on a device without it (Robolectric would otherwise connect with
 * a null component).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowContextWithoutChrome extends ShadowContextImpl {
    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // Only the action is compared. An intent with no action fails equals and goes to super.
        if (CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION.equals(intent.getAction())) return false;
        return super.bindService(intent, connection, flags);
    }
}
