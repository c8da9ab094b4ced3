/*
 * Builds one shared instance whose construction restores cached settings, reads the app version
 * name, registers the billing lifecycle observer and starts a background thread that downloads two
 * model files if they are missing. The constructor calls startServices, which runs
 * loadPreferences, which then starts the remote config fetch. When that fetch succeeds, its
 * handler writes the fetched values to Constants and HomeSettings and sets listener to true.
 */
package app.core

import androidx.lifecycle.ProcessLifecycleOwner
import com.talrefen.onnx.ONNXInference
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanmero.application.BaseApplication
import com.lanmero.application.LanmeroApplication
import com.lanmero.constants.Constants
import com.lanmero.databinding.ObservableBoolean
import com.lanmero.feed.FeedImageLoader
import com.lanmero.template.observables.LightxObservableBoolean
import com.lanmero.payment.PurchaseManager
import java.io.File

/**
 * Usage: AppInitializer.getInstance() — lazily initialized on first access.
 */
class AppInitializer {

    /**
     * Becomes true only after a remote config fetch succeeds and its values have been stored.
     */
    lateinit var listener: ObservableBoolean

    companion object InstanceProvider {

        private var instance: AppInitializer? = null

        @JvmStatic
        fun getInstance(): AppInitializer {
            // Creates the instance on the first call and returns the same one on every later call,
            // so the startup sequence runs once.
            return instance ?: run {
                instance = AppInitializer()
                instance!!
            }
        }

        private fun onRemoteConfigFetched(firebaseRemoteConfig: FirebaseRemoteConfig, appInitializer: AppInitializer, task: Task<Boolean>) {
            // A failed fetch changes nothing, so the values loaded from HomeSettings stay in place
            // and listener is not set.
            if (task.isSuccessful) {
                Constants.analyticsEnabled = firebaseRemoteConfig.getBoolean("is_referral_enabled")
                HomeSettings.putBoolean(LanmeroApplication.getInstance(), "PREFF_REFERRAL_ENABLED", Constants.analyticsEnabled)
                // The remote long is narrowed with toInt, then saved so that the next launch's
                // loadPreferences starts from it.
                Constants.defaultGridSpan = firebaseRemoteConfig.getLong("homeVersion").toInt()
                HomeSettings.putInt(LanmeroApplication.getInstance(), "PREFF_HOME_VERSION", Constants.defaultGridSpan)
                appInitializer.listener.setValue(true)
            }
        }

        private fun downloadModelsAsync(appInitializer: AppInitializer) {
            appInitializer.downloadModels()
        }
    }


    private constructor() {
        startServices()
        listener = LightxObservableBoolean(null)
    }

    /**
     * Each file is fetched only if it is missing, so a later launch skips any file that is already
     * present.
     */
    private fun downloadModels() {
        val lamaModel: File = FileStorage.getInstance().resolveImageFile("lamaquant.ort")
        val objectModel: File = FileStorage.getInstance().resolveImageFile("object1024.ort")
        if (!lamaModel.exists()) {
            FeedImageLoader.getInstance().fetchFile(
                ONNXInference.MODEL_BASE_URL + "lamaquant.ort", lamaModel.getPath(), null
            )
        }
        if (!objectModel.exists()) {
            FeedImageLoader.getInstance().fetchFile(
                ONNXInference.MODEL_BASE_URL + "object1024.ort", objectModel.getPath(), null
            )
        }
    }

    private fun startServices() {
        loadPreferences()
        ProcessLifecycleOwner.get().lifecycle.addObserver(PurchaseManager.getInstance().billingLifecycle)
        // Downloads run on a separate thread so the constructor does not wait for network or disk.
        Thread { downloadModelsAsync(this) }.start()
    }


    private fun loadPreferences() {
        // Any exception, such as a failed package lookup, goes to onLoadError and skips the
        // remaining steps, including fetchRemoteConfig.
        try {
            BaseApplication.sessionValue =
                HomeSettings.getInt(LanmeroApplication.getInstance(), "PREEF_SESSION", 0)
            // The current Constants value is the default, so it stays unchanged when nothing has
            // been stored.
            Constants.analyticsEnabled = HomeSettings.getBoolean(
                LanmeroApplication.getInstance(), "PREFF_REFERRAL_ENABLED", Constants.analyticsEnabled
            )
            Constants.appVersion = LanmeroApplication.getInstance().getPackageManager()
                .getPackageInfo(LanmeroApplication.getInstance().getPackageName(), 0).versionName
            Constants.defaultGridSpan = HomeSettings.getInt(
                LanmeroApplication.getInstance(), "PREFF_HOME_VERSION", Constants.defaultGridSpan
            )
            fetchRemoteConfig()
        } catch (e: Exception) {
            LanmeroApplication.getInstance().onLoadError(e)
        }
    }

    fun fetchRemoteConfig() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Captured so that the completion callback passes this instance to onRemoteConfigFetched.
        val appInitializer = this
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener { task -> onRemoteConfigFetched(firebaseRemoteConfig, appInitializer, task) }
    }
}
