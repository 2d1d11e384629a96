/*
 * Collects, on confirm, the location, camera, media or storage and, on Android 13 and later,
 * notification permissions that are not yet granted. If none are missing, it saves
 * wasCheckPermission as true in the tanos2 preferences and finishes. Otherwise it requests them,
 * and onRequestPermissionsResult saves the same flag and finishes once at least one location
 * permission is held. Both close buttons end the whole process.
 */
package kr.co.brareza.ui

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import kr.co.brareza.R
import kr.co.brareza.TanosApplication
import kr.co.brareza.base.BaseActivity

class PermissionIntroActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        findViewById<View>(R.id.windowCloseBtn).setOnClickListener {
            // System.exit ends the whole process, not just this Activity.
            System.exit(0)
        }

        // Names the Activity so the permission checks inside the click lambda can use it as their
        // Context.
        val permissionIntro = this
        findViewById<View>(R.id.confirmBtn).setOnClickListener {
            val needReqPermList = ArrayList<String>()
            // Location is always added as a pair: with coarse granted and fine denied, both are
            // still requested.
            if (ActivityCompat.checkSelfPermission(permissionIntro,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(
                    permissionIntro,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                needReqPermList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                needReqPermList.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (ActivityCompat.checkSelfPermission(permissionIntro,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                needReqPermList.add(Manifest.permission.CAMERA)
            }
            // From Android 13, READ_MEDIA_IMAGES takes the place of READ_EXTERNAL_STORAGE for
            // images, and ACCESS_MEDIA_LOCATION is requested along with it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(permissionIntro,
                        Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        permissionIntro,
                        Manifest.permission.ACCESS_MEDIA_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    needReqPermList.add(Manifest.permission.READ_MEDIA_IMAGES)
                    needReqPermList.add(Manifest.permission.ACCESS_MEDIA_LOCATION)
                }
            } else if (ActivityCompat.checkSelfPermission(permissionIntro,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needReqPermList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(permissionIntro,
                        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    needReqPermList.add(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
            // An empty list means everything is already granted, so the flag is saved without
            // showing a system prompt.
            if (needReqPermList.isEmpty()) {
                val preference: SharedPreferences = TanosApplication.context.getSharedPreferences("tanos2", Context.MODE_PRIVATE)
                val edit = preference.edit()
                edit.putBoolean("wasCheckPermission", true)
                edit.apply()
                finish()
            } else {
                // onRequestPermissionsResult ignores this request code and reads the grant state
                // again.
                ActivityCompat.requestPermissions(permissionIntro, needReqPermList.toTypedArray(), 31)
            }
        }
        findViewById<View>(R.id.closeBtn).setOnClickListener {
            System.exit(0)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only location decides whether the screen closes. A denied camera, media or notification
        // permission still finishes it, while denying both location permissions keeps it open for
        // another try.
        if (ActivityCompat.checkSelfPermission(this@PermissionIntroActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                this@PermissionIntroActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    // Notification channels are created only when notification permission is
                    // granted.
                    TanosApplication.context.createChannels()
                }
            }
            // Writes the same preferences file and key as the confirm path.
            val preference: SharedPreferences = TanosApplication.context.getSharedPreferences("tanos2", Context.MODE_PRIVATE)
            val edit = preference.edit()
            edit.putBoolean("wasCheckPermission", true)
            edit.apply()
            finish()
        }
    }
}
