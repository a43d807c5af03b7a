/*
 * Defines every user action the practice screen can send. The sealed hierarchy lets a `when` in
 * the handler cover all cases without an else branch.
 */
package com.torritec.assistant.presentation.viewmodel

/**
 * 练习界面的用户操作，由 PracticeViewModel.onIntent 处理；选项序号都指当前题目
 */
sealed class PracticeIntent {
    /**
     * These actions carry no data, so they are singleton objects; the data-carrying actions are
     * data classes compared by value.
     */
    object PreviousQuestion : PracticeIntent()
    object NextQuestion : PracticeIntent()
    data class JumpToQuestion(val index: Int) : PracticeIntent()
    /** 单选题、判断题：选中即确认答案 */
    data class SubmitSingleChoiceAnswer(val optionIndex: Int) : PracticeIntent()
    /** 多选题：切换一个选项 */
    data class SelectOption(val optionIndex: Int) : PracticeIntent()
    /** 填空题：更新答案 */
    data class UpdateAnswer(val questionId: String, val answer: String) : PracticeIntent()
    /** 交卷 */
    object SubmitPaper : PracticeIntent()
}
