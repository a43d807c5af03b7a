/*
 * Drives the paper-creation screen: UI events edit one CreateScreenState held in a StateFlow,
 * while VIP status, login state and remaining free generations are copied into it from the data
 * stores. A generate request passes a fixed chain of checks (login, required fields, network,
 * server status, quota, a job already running, a rate limit). If all pass, it is handed to
 * WorkManager as unique work named generate_paper_work. One observer of that unique work turns its
 * end states into dialog and error flags. A rewarded-ad callback asks the repository for more
 * quota and reports the result.
 */
package com.torritec.assistant.presentation.screens

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.torritec.assistant.data.local.datastore.AppPreferencesDataStore
import com.torritec.assistant.data.local.datastore.UserDataStore
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Result
import com.torritec.assistant.domain.repository.UserRepository
import com.torritec.assistant.security.SecureLogger
import com.torritec.assistant.security.SecurityUtils
import com.torritec.assistant.utils.AdManager
import com.torritec.assistant.utils.NetworkUtils
import com.torritec.assistant.utils.RateLimiter
import com.torritec.assistant.utils.ServerStatusManager
import com.torritec.assistant.worker.GeneratePaperWorker
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * 创建试卷页面的 ViewModel
 */
@HiltViewModel
class CreateScreenViewModel @Inject constructor(
    private val appPreferencesDataStore: AppPreferencesDataStore,
    private val userRepository: UserRepository,
    private val userDataStore: UserDataStore,
    @ApplicationContext private val context: Context
) : ViewModel() {
    
    /**
     * Only this class writes the state; every change copies the current value, so fields not named
     * in a copy keep their previous values.
     */
    private val _state = MutableStateFlow(CreateScreenState())
    val state: StateFlow<CreateScreenState> = _state.asStateFlow()
    
    // 标记是否已开始监听 WorkManager
    private var isListeningToWork = false
    
    // WorkManager 单例
    private val workManager = WorkManager.getInstance(context)
    
    /**
     * Starts mirroring the stored flags as soon as the ViewModel exists, so the checks in
     * onGeneratePaper see login, VIP and quota values.
     */
    init {
        loadFromDataStore()
    }
    
    /**
     * 从 DataStore 加载 VIP 状态、剩余次数和登录状态
     */
    private fun loadFromDataStore() {
        viewModelScope.launch {
            // combine runs its lambda only after each of the three flows has emitted once, and
            // again on every later emission. The lambda writes the state itself, so the empty
            // collect only keeps the flow running for the life of viewModelScope.
            combine(
                userDataStore.remainingFreeGenerations,
                appPreferencesDataStore.isVip,
                userDataStore.isLoggedIn
            ) { remaining, isVip, isLoggedIn ->
                _state.value = _state.value.copy(
                    remainingFreeGenerations = remaining,
                    isVip = isVip,
                    isLoggedIn = isLoggedIn
                )
            }.collect {}
        }
    }
    
    /**
     * 更新主题
     */
    fun onTopicChange(topic: String) {
        _state.value = _state.value.copy(topic = topic)
    }
    
    /**
     * 切换 Tab
     */
    fun onTabChange(tabIndex: Int) {
        _state.value = _state.value.copy(selectedTab = tabIndex)
    }
    
    /**
     * 更新资料内容
     */
    fun onMaterialContentChange(content: String) {
        _state.value = _state.value.copy(materialContent = content)
    }
    
    /**
     * 更新难度
     */
    fun onDifficultyChange(difficulty: Difficulty) {
        _state.value = _state.value.copy(difficulty = difficulty)
    }
    
    /**
     * 更新题目数量
     */
    fun onQuestionCountChange(count: Int) {
        _state.value = _state.value.copy(questionCount = count)
    }
    
    /**
     * 更新类别
     */
    fun onCategoryChange(category: String) {
        _state.value = _state.value.copy(category = category)
    }
    
    /**
     * 生成试卷
     */
    fun onGeneratePaper() {
        val currentState = _state.value
        
        // 1. 检查登录状态
        if (!currentState.isLoggedIn) {
            // The checks run in order and each failure returns at once, so only the first failing
            // condition is reported. A logged-out user sees the login dialog even if the topic is
            // also empty.
            _state.value = currentState.copy(showLoginRequiredDialog = true)
            return
        }
        
        // 2. 检查主题
        if (currentState.topic.isBlank()) {
            _state.value = currentState.copy(error = "请输入试卷主题")
            return
        }
        
        // 3. 检查类别
        if (currentState.category.isBlank()) {
            _state.value = currentState.copy(error = "请输入试卷类别")
            return
        }
        
        // 4. 检查资料内容（仅基于资料生成模式）
        if (currentState.selectedTab == 1 && currentState.materialContent.isBlank()) {
            _state.value = currentState.copy(error = "请输入参考资料内容")
            return
        }
        
        // 5. 检查网络状态
        if (!NetworkUtils.isNetworkAvailable()) {
            _state.value = currentState.copy(error = "网络不可用，请检查网络连接后重试")
            return
        }
        
        // 6. 检查服务器状态
        if (!ServerStatusManager.canMakeRequest()) {
            // When canMakeRequest is false but the status is Normal, the request still goes ahead;
            // only a non-Normal status blocks it with a random friendly message.
            val status = ServerStatusManager.status.value
            if (status !is ServerStatusManager.ServerStatus.Normal) {
                val friendlyMsg = ServerStatusManager.getRandomFriendlyMessage()
                _state.value = currentState.copy(error = friendlyMsg)
                return
            }
        }
        
        // 7. 检查剩余次数
        val requiredAmount = if (currentState.selectedTab == 1) 2 else 1
        // Material mode costs 2 generations, other tabs cost 1. For example, a non-VIP user with 1
        // remaining on tab 1 gets 1 < 2 and sees the out-of-usage dialog; on tab 0 the same user
        // passes. VIP users skip this check.
        if (!currentState.isVip && currentState.remainingFreeGenerations < requiredAmount) {
            _state.value = currentState.copy(showOutOfUsageDialog = true)
            return
        }
        
        // 8. 检查是否已有生成任务在进行
        if (currentState.isGeneratingInBackground) {
            return
        }
        
        // 9. 检查请求频率限制
        viewModelScope.launch {
            // tryAcquire returns whether a slot is free and how long to wait. When it is refused,
            // the wait time is formatted into the error text instead of starting work.
            val (allowed, waitTime) = RateLimiter.PAPER_GENERATION.tryAcquire()
            if (!allowed) {
                val friendlyMsg = ServerStatusManager.getRandomRateLimitMessage()
                val waitTimeStr = ServerStatusManager.formatWaitTime(waitTime)
                _state.value = currentState.copy(error = "$friendlyMsg\n需要等待 $waitTimeStr")
                return@launch
            }
            
            // 10. 启动生成
            startGeneration()
        }
    }
    
    /**
     * 启动生成任务（WorkManager 实现）
     */
    private fun startGeneration() {
        // The form values are read again here, and those values are the ones sent to the worker.
        val currentState = _state.value
        
        // 更新 UI 状态（本地）
        _state.value = currentState.copy(
            isLoading = false,
            error = null,
            generatedPaper = null,
            isGeneratingInBackground = true,
            showBackgroundGenerationDialog = true
        )
        
        // 标记开始监听 WorkManager
        if (!isListeningToWork) {
            // The flag keeps observeWorkStatus to a single collector per ViewModel; a second
            // collector would handle each WorkInfo change twice.
            isListeningToWork = true
            observeWorkStatus()
        }
        
        // The background flag and dialog are set before the enqueue, so the UI reacts at once even
        // though the job starts later.
        viewModelScope.launch {
            // Difficulty is passed by its enum name, and the material text is sent on every tab,
            // even when it is empty. The NETWORK constraint makes WorkManager wait for a
            // connection before running the worker.
            try {
                // 创建输入数据
                val inputData = Data.Builder()
                    .putString("topic", currentState.topic)
                    .putString("difficulty", currentState.difficulty.name)
                    .putInt("question_count", currentState.questionCount)
                    .putString("category", currentState.category)
                    .putString("material_content", currentState.materialContent)
                    .build()
                
                // 创建 WorkRequest
                val workRequest = OneTimeWorkRequestBuilder<GeneratePaperWorker>()
                    .setInputData(inputData)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .addTag("generate_paper")
                    .build()
                
                // 提交 WorkRequest（替换同名任务）
                workManager.enqueueUniqueWork(
                    "generate_paper_work",
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )
                
            } catch (e: Exception) {
                // If the enqueue throws, the background flag set above is cleared so the
                // job-running check no longer blocks later attempts.
                _state.value = _state.value.copy(
                    isGeneratingInBackground = false,
                    error = "启动生成失败：${e.message}"
                )
            }
        }
    }
    
    /**
     * 监听 WorkManager 任务状态
     */
    private fun observeWorkStatus() {
        viewModelScope.launch {
            // The flow emits the list of WorkInfo for the unique name on every change; only its
            // first entry is read. An empty list does nothing.
            workManager.getWorkInfosForUniqueWorkFlow("generate_paper_work")
                .collect { workInfos ->
                    workInfos.firstOrNull()?.let { workInfo ->
                        when (workInfo.state) {
                            WorkInfo.State.SUCCEEDED -> {
                                ServerStatusManager.onRequestSuccess()
                                
                                // If the success dialog is showing, or success was already
                                // recorded, a repeated SUCCEEDED emission only clears the running
                                // flag instead of opening the dialog again.
                                if (_state.value.showSuccessDialog || _state.value.backgroundGenerationSucceeded) {
                                    if (_state.value.isGeneratingInBackground) {
                                        _state.value = _state.value.copy(
                                            isGeneratingInBackground = false
                                        )
                                    }
                                } else {
                                    _state.value = _state.value.copy(
                                        isGeneratingInBackground = false,
                                        showSuccessDialog = true,
                                        backgroundGenerationSucceeded = true
                                    )
                                    
                                    viewModelScope.launch {
                                        // Cancelling and then pruning removes the finished record
                                        // from WorkManager's database, so the SUCCEEDED state is
                                        // not kept for this unique name.
                                        workManager.cancelUniqueWork("generate_paper_work")
                                        workManager.pruneWork()
                                    }
                                }
                            }
                            WorkInfo.State.FAILED -> {
                                val errorMsg = workInfo.outputData.getString("error") 
                                    ?: "后台生成试卷失败，请重试"
                                
                                // Marks the server as busy if the message contains any of the
                                // three markers. For example, "HTTP 503" gives true; a timeout
                                // message gives false.
                                val isServerBusy = errorMsg.contains("繁忙") || 
                                                   errorMsg.contains("429") || 
                                                   errorMsg.contains("503")
                                ServerStatusManager.onRequestError(isServerBusy)
                                
                                // An error already on screen is kept rather than overwritten by
                                // the worker's message; the background flag is cleared either way.
                                _state.value = _state.value.copy(
                                    isGeneratingInBackground = false,
                                    error = _state.value.error ?: errorMsg
                                )
                                
                                // Same cleanup as on success, so the FAILED record is removed and
                                // does not stay attached to this unique name.
                                viewModelScope.launch {
                                    workManager.cancelUniqueWork("generate_paper_work")
                                    workManager.pruneWork()
                                }
                            }
                            WorkInfo.State.CANCELLED -> {
                                // A cancelled job only clears the running flag; no error or dialog
                                // is shown.
                                _state.value = _state.value.copy(
                                    isGeneratingInBackground = false
                                )
                                
                                viewModelScope.launch {
                                    workManager.pruneWork()
                                }
                            }
                            // Work that is waiting or running leaves the state as it is; the flag
                            // set in startGeneration already covers it.
                            WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING -> {
                            }
                            else -> {}
                        }
                    }
                }
        }
    }
    
    /**
     * 关闭后台生成提示弹窗（保留后台生成状态）
     */
    fun dismissBackgroundGenerationDialog() {
        // Only hides the notice. isGeneratingInBackground stays true, so the observer still
        // delivers the result and new requests stay blocked.
        _state.value = _state.value.copy(
            showBackgroundGenerationDialog = false
        )
    }
    
    /**
     * 关闭成功弹窗
     */
    fun dismissSuccessDialog() {
        // Resetting backgroundGenerationSucceeded together with showSuccessDialog lets the next
        // SUCCEEDED job open the success dialog again.
        _state.value = _state.value.copy(
            isLoading = false,
            error = null,
            generatedPaper = null,
            showSuccessDialog = false,
            isGeneratingInBackground = false,
            backgroundGenerationSucceeded = false
        )
    }
    
    /**
     * 清除错误
     */
    fun clearError() {
        _state.value = _state.value.copy(error = null)
    }
    
    /**
     * 关闭使用次数不足弹窗
     */
    fun dismissOutOfUsageDialog() {
        _state.value = _state.value.copy(showOutOfUsageDialog = false)
    }
    
    /**
     * 关闭登录提示弹窗
     */
    fun dismissLoginRequiredDialog() {
        _state.value = _state.value.copy(showLoginRequiredDialog = false)
    }
    
    /**
     * 观看广告
     */
    fun watchAd(activity: Activity) {
        // The repository call runs only after the ad reports a reward; closing the ad without a
        // reward calls neither callback branch here.
        AdManager.showRewardedAd(
            activity = activity,
            onRewardEarned = {
                // 用户获得奖励，调用 API 增加额度
                viewModelScope.launch {
                    try {
                        // The device identifier, not a user account, is what the repository
                        // receives for the ad reward.
                        val identifier = SecurityUtils.getDeviceId(context)
                        val result = userRepository.watchAd(identifier)
                        when (result) {
                            is Result.Success -> {
                                // 读取剩余次数
                                val remaining = result.data.freePaperCount
                                _state.value = _state.value.copy(
                                    error = null
                                )
                                Toast.makeText(
                                    context,
                                    "观看广告成功！当前剩余次数：$remaining",
                                    Toast.LENGTH_SHORT
                                ).show()
                                SecureLogger.d("CreateScreen: watch ad success, remaining=$remaining")
                            }
                            is Result.Error -> {
                                // Uses the exception's own message when it has one, otherwise a
                                // generic retry text.
                                _state.value = _state.value.copy(
                                    error = result.exception.message ?: "观看广告失败，请重试"
                                )
                            }
                            is Result.Loading -> {
                                // Loading 状态，不需要处理
                            }
                        }
                    } catch (e: Exception) {
                        // Catches exceptions thrown by the device-id lookup or the repository
                        // call, so a failure sets an error instead of crashing the coroutine.
                        _state.value = _state.value.copy(
                            error = "观看广告失败：${e.message}"
                        )
                    }
                }
            },
            onError = { errorMsg ->
                // 无广告或加载失败，提示错误信息
                _state.value = _state.value.copy(error = errorMsg)
                android.widget.Toast.makeText(
                    context,
                    errorMsg,
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        )
    }
}
