package lanrozo.app.workers

import android.content.Context
import android.content.SharedPreferences
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import hashtagmanager.app.R
import lanrozo.app.App

/**
 * Searches the tags the app ships (res/raw/tags.txt, one a line) for those that contain the query,
 * case ignored, and adds them to the tag collection.
 */
class TagFinderWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val query = inputData.getString(QUERY)?.trim() ?: return Result.failure()
        val found = applicationContext.resources.openRawResource(R.raw.tags).bufferedReader().readLines()
            .filter { it.isNotBlank() && it.contains(query, ignoreCase = true) }
        collection().edit().putStringSet(TAGS, tags() + found).commit()
        return Result.success()
    }

    companion object {
        private const val QUERY = "query"
        private const val TAGS = "tags"

        /** The tag collection's store: its string set "tags". */
        fun collection(): SharedPreferences = App.instance.getSharedPreferences("tag_collection", Context.MODE_PRIVATE)

        fun tags(): Set<String> = collection().getStringSet(TAGS, null) ?: emptySet()

        fun enqueueSearch(query: String) {
            val input = Data.Builder().putString(QUERY, query).build()
            WorkManager.getInstance(App.instance).enqueue(OneTimeWorkRequest.Builder(TagFinderWorker::class.java).setInputData(input).build())
        }
    }
}
