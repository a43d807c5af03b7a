/*
 * Defines each screen as a singleton that holds a route pattern and a Chinese title. Patterns mark
 * arguments with {name} placeholders, and objects that take arguments offer createRoute, which
 * fills the placeholders in by plain string interpolation with no encoding. NavigationActions
 * navigates using the createRoute output.
 */
package com.torritec.assistant.presentation.navigation

/**
 * 导航目标定义
 */
sealed class NavigationDestinations(val route: String, val title: String) {
    
    object Splash : NavigationDestinations("splash", "启动")
    object Login : NavigationDestinations("login", "手机号登录")
    object Practice : NavigationDestinations("practice/{paperId}", "阅读") {
        fun createRoute(paperId: String): String = "practice/$paperId"
    }
    object MistakeHome : NavigationDestinations("mistake_home", "错题")
    object Create : NavigationDestinations("create", "创建内容")
    object Profile : NavigationDestinations("profile/{showInviteDialog}", "个人中心") {
        /**
         * Defaults to false, so createRoute() yields profile/false; the Boolean goes into the path
         * as its text form.
         */
        fun createRoute(showInviteDialog: Boolean = false): String {
            return "profile/$showInviteDialog"
        }
    }
    object PaperList : NavigationDestinations("paper_list", "内容列表")
    object PaperDetail : NavigationDestinations("paper_detail/{paperId}", "内容详情") {
        fun createRoute(paperId: String): String = "paper_detail/$paperId"
    }
    object Result : NavigationDestinations("result/{historyId}", "阅读结果") {
        fun createRoute(historyId: String): String = "result/$historyId"
    }
    object History : NavigationDestinations("history", "阅读历史")
    object Settings : NavigationDestinations("settings", "系统设置")
    object LocationAlarm : NavigationDestinations("location_alarm", "位置闹钟")
    object AddLocationAlarm : NavigationDestinations("add_location_alarm/{alarmId}", "添加位置闹钟") {
        /**
         * The default is -1, which gives add_location_alarm/-1 when no alarm id is passed.
         */
        fun createRoute(alarmId: Long = -1L): String = "add_location_alarm/$alarmId"
    }
    /**
     * Arguments go in the same order as the pattern, mistakeId first and then personId; both are
     * String, so swapped arguments at a call site would not be caught by the compiler.
     */
    object MistakeEditor : NavigationDestinations("mistake_editor/{mistakeId}/{personId}", "录入错题") {
        fun createRoute(mistakeId: String, personId: String): String = "mistake_editor/$mistakeId/$personId"
    }
    object MistakePaper : NavigationDestinations("mistake_paper/{personId}/{mistakeIds}", "打印组卷") {
        /**
         * Joins the ids with commas into one path segment, so listOf("a","b") with personId p1
         * gives mistake_paper/p1/a,b; an empty list leaves the segment empty, as in
         * mistake_paper/p1/.
         */
        fun createRoute(personId: String, mistakeIds: List<String>): String =
            "mistake_paper/$personId/${mistakeIds.joinToString(",")}"
    }
    object MistakeReview : NavigationDestinations("mistake_review/{mistakeId}/{personId}", "复习错题") {
        fun createRoute(mistakeId: String, personId: String): String = "mistake_review/$mistakeId/$personId"
    }
    object MistakeSettings : NavigationDestinations("mistake_settings", "错题本设置")
    object PersonDetail : NavigationDestinations("mistake_person/{personId}", "人员错题") {
        fun createRoute(personId: String): String = "mistake_person/$personId"
    }
}
