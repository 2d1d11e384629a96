/*
 * Exercises PermissionIntroActivity's confirm and close buttons and its permission-result handler.
 * Outcomes are read from the wasCheckPermission flag, isFinishing, and the last permission request
 * the shadow recorded. Permissions are granted through the application shadow before the activity
 * starts, so its checks see them. Confirm asks for a whole location or media pair when any member
 * of that pair is missing, and adds camera and notifications only if they are missing. A result is
 * accepted once location is granted, even with camera refused.
 */
package kr.co.brareza

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import java.security.Permission
import kr.co.brareza.ui.PermissionIntroActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionIntroActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read afresh on each access so assertions see what the activity wrote.
     */
    private val wasCheckPermission get() = app.getSharedPreferences("tanos2", Context.MODE_PRIVATE).getBoolean("wasCheckPermission", false)

    /**
     * These pairs are requested as whole groups, so the second test expects both members even when
     * one is already granted.
     */
    private val location = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    private val media = arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION)

    private fun start() = Robolectric.buildActivity(PermissionIntroActivity::class.java).setup().get()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun confirmWithEverythingGrantedRecordsAndFinishes() {
        shadowOf(app).grantPermissions(*location, Manifest.permission.CAMERA, *media, Manifest.permission.POST_NOTIFICATIONS)
        val activity = start()

        activity.findViewById<View>(R.id.confirmBtn).performClick()

        assertTrue(wasCheckPermission)
        assertTrue(activity.isFinishing)
        // With everything granted, confirm finishes without asking the system for anything.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun confirmRequestsExactlyTheMissingOnes() {
        // one of the location pair, the camera and one of the media pair already granted
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_MEDIA_LOCATION)
        val activity = start()

        activity.findViewById<View>(R.id.confirmBtn).performClick()

        // Camera was granted and is left out. The expected order is the location pair, then the
        // media pair, then notifications.
        assertArrayEquals(arrayOf(*location, *media, Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertFalse(wasCheckPermission)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun resultWithLocationGrantedRecordsAndFinishes() {
        val activity = start()
        val asked = arrayOf(*location, Manifest.permission.CAMERA)

        // The same request code is used in both calls. With every answer denied, the activity must
        // stay open.
        activity.onRequestPermissionsResult(31, asked, IntArray(asked.size) { PackageManager.PERMISSION_DENIED })
        assertFalse(activity.isFinishing)

        // Coarse location is granted on the application and also reported granted in the results
        // before the activity accepts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        activity.onRequestPermissionsResult(31, asked,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertTrue(wasCheckPermission)
        assertTrue(activity.isFinishing)
    }

    /**
     * Thrown from checkExit so that System.exit unwinds back to the test instead of ending the
     * JVM, carrying the status it was called with.
     */
    private class ExitCalled(val status: Int) : SecurityException()

    /** Both close buttons end the process: System.exit is caught by a SecurityManager (Java 17; gone from Java 24). */
    @Suppress("DEPRECATION", "removal")
    @Test
    fun closeButtonsExit() {
        val activity = start()
        for (id in listOf(R.id.closeBtn, R.id.windowCloseBtn)) {
            // The previous manager is restored in finally so that the rest of the run executes
            // without this one.
            val previous = System.getSecurityManager()
            System.setSecurityManager(object : SecurityManager() {
                // Both checkPermission overloads allow everything, so only exit calls are
                // intercepted.
                override fun checkPermission(perm: Permission) {}
                override fun checkPermission(perm: Permission, context: Any?) {}
                override fun checkExit(status: Int) = throw ExitCalled(status)
            })
            val exit = try {
                activity.findViewById<View>(id).performClick()
                null
            } catch (e: ExitCalled) {
                e
            } finally {
                System.setSecurityManager(previous)
            }
            // exit is null when the click returned without exiting, so that case fails too, and
            // the status must be 0.
            assertEquals(0, exit?.status)
        }
    }
}
