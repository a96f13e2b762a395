package lanrozo.app

import android.app.Application
import androidx.work.Configuration

/** The application; WorkManager takes its configuration on first use. */
class App : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        lateinit var instance: App
    }
}
