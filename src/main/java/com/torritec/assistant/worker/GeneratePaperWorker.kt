/*
 * Generates an exam paper in the background through WorkManager, saves it, and reports the outcome
 * through notifications and the "generate_paper" SharedPreferences file. doWork tries to promote
 * the job to a foreground service and holds a wake lock around doWorkInternal. doWorkInternal
 * validates the input Data, then runs up to three generation attempts on the IO dispatcher,
 * fetching the repositories through the Hilt entry point on each attempt. The job returns success
 * with no output, or failure carrying a message under KEY_ERROR.
 */
package com.torritec.assistant.worker

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.PowerManager
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.repository.AiRepository
import com.torritec.assistant.domain.repository.PaperRepository
import com.torritec.assistant.domain.repository.UserRepository
import com.torritec.assistant.security.SecureLogger
import com.torritec.assistant.utils.NotificationHelper
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * The constructor takes only the platform arguments, so the worker fetches its dependencies
 * through WorkerEntryPoint instead of receiving them injected.
 */
class GeneratePaperWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Lets the worker pull singleton-scoped bindings out of Hilt's application component by hand.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface WorkerEntryPoint {
        fun aiRepository(): AiRepository
        fun paperRepository(): PaperRepository
        fun userRepository(): UserRepository
        fun appPreferencesDataStore(): AppPreferencesDataStore
    }

    /**
     * Set by acquireWakeLock and cleared by releaseWakeLock, so it is null whenever doWork is not
     * running.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * A partial wake lock keeps the CPU running while the screen is off. The timeout is 15 × 60 ×
     * 1000 = 900,000 ms, so the lock expires by itself if the release in doWork's finally never
     * runs.
     */
    private fun acquireWakeLock() {
        val powerManager = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "GeneratePaperWorker:WakeLock"
        ).apply {
            // Without reference counting, the single release call in releaseWakeLock frees the
            // lock no matter how many times it was acquired.
            setReferenceCounted(false)
            acquire(15 * 60 * 1000L) // 最多持有15分钟
        }
    }

    /**
     * Checks isHeld first, because the 15-minute timeout may already have released the lock.
     */
    private fun releaseWakeLock() {
        wakeLock?.let {
            if (it.isHeld) {
                it.release()
            }
        }
        wakeLock = null
    }

    /**
     * Builds the notification WorkManager uses when it asks for foreground info. This is separate
     * from the ForegroundInfo that doWork builds itself.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return NotificationHelper.createGenerationForegroundInfo(applicationContext)
    }

    /**
     * A failure to go foreground is only logged, and generation still runs as ordinary background
     * work. setForegroundAsync returns a future that is not awaited here.
     */
    override suspend fun doWork(): Result {
        SecureLogger.i("=== GeneratePaperWorker doWork START ===")

        // 设置前台服务状态（异步调用）
        try {
            val notification = NotificationHelper.createGenerationNotification(applicationContext)
            // The data-sync service type applies only from Android Q. Older versions get 0.
            val foregroundServiceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            } else {
                0
            }
            setForegroundAsync(ForegroundInfo(NOTIFICATION_ID, notification, foregroundServiceType))
        } catch (e: Throwable) {
            SecureLogger.w("Failed to set foreground service", e)
        }

        // The lock is taken after the foreground attempt and released in finally, so it is freed
        // on both the success path and the failure path.
        acquireWakeLock()

        return try {
            doWorkInternal()
        } catch (e: Throwable) {
            SecureLogger.e("Fatal error in GeneratePaperWorker", e)
            val errorData = workDataOf(KEY_ERROR to "生成失败：${e.message}")
            Result.failure(errorData)
        } finally {
            releaseWakeLock()
        }
    }

    /**
     * A missing topic, difficulty or category fails at once, before any notification or preference
     * write. A missing question count becomes 0, and the material is optional.
     */
    private suspend fun doWorkInternal(): Result {
        val topic = inputData.getString(KEY_TOPIC) ?: return Result.failure(
            workDataOf(KEY_ERROR to "缺少主题参数")
        )
        val difficultyStr = inputData.getString(KEY_DIFFICULTY) ?: return Result.failure(
            workDataOf(KEY_ERROR to "缺少难度参数")
        )
        // Data.getInt returns the default 0 when the key is absent or was stored as a non-Int
        // value.
        val questionCount = inputData.getInt(KEY_QUESTION_COUNT, 0)
        val category = inputData.getString(KEY_CATEGORY) ?: return Result.failure(
            workDataOf(KEY_ERROR to "缺少类别参数")
        )
        val materialContent = inputData.getString(KEY_MATERIAL_CONTENT)

        SecureLogger.i("Starting GeneratePaperWorker for topic: $topic, count: $questionCount")

        // valueOf needs the exact constant name, case included. Any other string throws
        // IllegalArgumentException, which is turned into a failure here.
        val difficulty = try {
            Difficulty.valueOf(difficultyStr)
        } catch (e: Throwable) {
            SecureLogger.e("Invalid difficulty: $difficultyStr", e)
            return Result.failure(workDataOf(KEY_ERROR to "无效的难度参数"))
        }

        // Everything below runs on Dispatchers.IO. A success leaves the retry loop early via
        // return@withContext.
        return withContext(Dispatchers.IO) {
            // 显示进度通知
            try {
                NotificationHelper.updateProgressNotification(applicationContext, 0)
            } catch (e: Throwable) {
                SecureLogger.w("Failed to show progress notification", e)
            }

            // 带重试机制的生成（最多尝试3次）
            var lastError: String? = null
            val maxRetries = 3

            var attempt = 0
            // The counter advances only on an Error result or a thrown exception.
            while (attempt < maxRetries) {
                try {
                    SecureLogger.d("Paper generation attempt ${attempt + 1}/$maxRetries")

                    // Every pass waits 500 ms before it starts, including the first.
                    delay(500)

                    // 获取依赖注入的组件
                    val entryPoint = EntryPointAccessors.fromApplication(
                        applicationContext,
                        WorkerEntryPoint::class.java
                    )
                    // These are resolved again on every attempt, not cached across attempts.
                    val aiRepository = entryPoint.aiRepository()
                    val paperRepository = entryPoint.paperRepository()
                    val userRepository = entryPoint.userRepository()
                    val appPreferencesDataStore = entryPoint.appPreferencesDataStore()

                    // 检查VIP状态
                    val isVip = appPreferencesDataStore.isVip.first()

                    // Blank or null material falls back to the plain generatePaper call.
                    val result = if (!materialContent.isNullOrBlank()) {
                        aiRepository.generatePaperWithMaterial(
                            topic = topic,
                            difficulty = difficulty,
                            questionCount = questionCount,
                            category = category,
                            materialContent = materialContent
                        )
                    } else {
                        aiRepository.generatePaper(
                            topic = topic,
                            difficulty = difficulty,
                            questionCount = questionCount,
                            category = category
                        )
                    }

                    when (result) {
                        is com.torritec.assistant.domain.model.Result.Success -> {
                            val paper = result.data
                            SecureLogger.i("Paper generated successfully, saving...")

                            // 保存试卷
                            paperRepository.savePaper(paper)

                            // 更新免费次数（仅非VIP用户）
                            if (!isVip) {
                                // A non-VIP user is charged once, or twice when material was
                                // supplied. If the first call throws, the second is skipped.
                                // Either way the failure is only logged, and the job still
                                // succeeds.
                                try {
                                    userRepository.useFreePaper()
                                    // 如果有素材，也算一次使用
                                    if (!materialContent.isNullOrBlank()) {
                                        userRepository.useFreePaper()
                                    }
                                } catch (e: Throwable) {
                                    SecureLogger.w("Failed to decrement free count", e)
                                }
                            }

                            // 显示成功通知
                            try {
                                NotificationHelper.showSuccessNotification(applicationContext, paper.title)
                            } catch (e: Throwable) {
                                SecureLogger.w("Failed to show success notification", e)
                            }

                            // 保存成功状态
                            try {
                                // Writes the same keys as the failure path. Passing null to
                                // putString removes last_error. apply writes asynchronously, so
                                // readers may briefly see the old values.
                                val state = applicationContext.getSharedPreferences("generate_paper", Context.MODE_PRIVATE)
                                state.edit()
                                    .putBoolean("is_generating", false)
                                    .putLong("last_generation_time", System.currentTimeMillis())
                                    .putString("last_error", null)
                                    .apply()
                            } catch (e: Throwable) {
                                SecureLogger.w("Failed to save success state", e)
                            }

                            SecureLogger.i("Paper generation completed successfully")
                            return@withContext Result.success()
                        }

                        is com.torritec.assistant.domain.model.Result.Error -> {
                            // Falls back to a fixed message when the exception carries none.
                            val errorMsg = result.exception.message ?: "生成失败"
                            SecureLogger.e("Paper generation error: $errorMsg", result.exception)
                            lastError = errorMsg

                            attempt++
                            // 不是最后一次尝试，等待后重试
                            if (attempt < maxRetries) {
                                // 更新进度通知
                                try {
                                    // After the first failure this shows 33, after the second 66.
                                    // On the third failure attempt equals maxRetries, so the
                                    // update and the 2-second wait are skipped and the loop exits.
                                    val progress = attempt * 33
                                    NotificationHelper.updateProgressNotification(applicationContext, progress)
                                } catch (e: Throwable) {
                                    SecureLogger.w("Failed to update progress notification", e)
                                }
                                // The 2-second pause comes on top of the 500 ms wait at the top of
                                // the next pass.
                                delay(2000)
                            }
                        }

                        is com.torritec.assistant.domain.model.Result.Loading -> {
                            // 加载状态不计入尝试次数
                            delay(500)
                        }
                    }

                } catch (e: Throwable) {
                    // Rethrown, so cancelled work writes no failure notification or state.
                    if (e is CancellationException) throw e
                    // This path mirrors the Error branch: it records the message, counts the
                    // attempt, and waits before retrying.
                    val errorMsg = e.message ?: "发生未知错误"
                    SecureLogger.e("Exception in paper generation", e)
                    lastError = errorMsg

                    attempt++
                    // 不是最后一次尝试，等待后重试
                    if (attempt < maxRetries) {
                        try {
                            // Uses the same 33 and 66 progress steps as the Error branch.
                            val progress = attempt * 33
                            NotificationHelper.updateProgressNotification(applicationContext, progress)
                        } catch (progressError: Throwable) {
                            SecureLogger.w("Failed to update progress notification", progressError)
                        }
                        delay(2000)
                    }
                }
            }

            // 所有重试都失败，显示失败通知
            try {
                // Reached only when all three attempts have failed.
                NotificationHelper.showFailureNotification(applicationContext)
            } catch (e: Throwable) {
                SecureLogger.w("Failed to show failure notification", e)
            }

            // The failure output carries the message from the most recent failed attempt.
            val errorMessage = lastError ?: "生成失败，请重试"
            val errorData = workDataOf(KEY_ERROR to errorMessage)

            // 保存失败状态
            SecureLogger.e("Paper generation failed after $maxRetries attempts")
            try {
                // Writes the same keys as the success branch, but keeps the last error message so
                // readers of "generate_paper" can show it.
                val state = applicationContext.getSharedPreferences("generate_paper", Context.MODE_PRIVATE)
                state.edit()
                    .putBoolean("is_generating", false)
                    .putLong("last_generation_time", System.currentTimeMillis())
                    .putString("last_error", lastError)
                    .apply()
            } catch (e: Throwable) {
                SecureLogger.w("Failed to save failure state", e)
            }

            // A failure result, so WorkManager does not retry the job by itself. The retries all
            // happen inside the loop above.
            Result.failure(errorData)
        }
    }

    /**
     * The input keys must match the Data the enqueuing code builds. The question count must be
     * stored as an Int, or getInt returns 0.
     */
    companion object {
        // 任务参数
        const val KEY_TOPIC = "topic"
        const val KEY_DIFFICULTY = "difficulty"
        const val KEY_QUESTION_COUNT = "question_count"
        const val KEY_CATEGORY = "category"
        const val KEY_MATERIAL_CONTENT = "material_content"

        // 结果键
        const val KEY_ERROR = "error"

        // 通知 ID
        const val NOTIFICATION_ID = 2001

        // 任务名称
        const val WORK_NAME = "generate_paper_work"
    }
}
