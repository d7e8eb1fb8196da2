/*
 * Hooks the app's activity lifecycle to check for a newer app version: only a resume does
 * anything, and then only for screens that extend BaseActivity and are not among the entry
 * screens.
 */
package com.app.pickapp.driver

import android.app.Activity
import android.app.Application
import android.os.Bundle

class VersionCheckLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    /**
     * Refreshes the view model of each BaseActivity on every resume.
     */
    override fun onActivityResumed(activity: Activity) {
        // Splash, login, sign-up, password-reset and OTP screens are skipped even if they extend
        // BaseActivity.
        if (activity !is SplashScreen &&
            activity !is LoginActivity &&
            activity !is SignUpActivityNew &&
            activity !is ForgotPasswordActivity &&
            activity !is VerifyOTPActivity) {
                // Needed because apkVersionViewModel belongs to BaseActivity, so other activities
                // are passed over.
                if (activity is BaseActivity) {
                    // Runs on each resume, so coming back to a screen fetches again every time.
                    activity.apkVersionViewModel.fetchLatestApkVersion()
                }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
