package com.torritec.assistant.utils

/**
 * 字符串工具类，提供通用字符串处理函数
 */
object StringUtils {
    
    /**
     * 将字母答案转换为索引
     * A->0, B->1, C->2, D->3, E->4, F->5, G->6, H->7
     * 如果已经是数字索引，保持不变
     * @param letter 字母或数字字符串
     * @return 数字索引，无法识别时返回 null
     */
    fun letterToIndex(letter: String): Int? {
        return when (letter.uppercase().trim()) {
            "A" -> 0
            "B" -> 1
            "C" -> 2
            "D" -> 3
            "E" -> 4
            "F" -> 5
            "G" -> 6
            "H" -> 7
            else -> letter.trim().toIntOrNull()  // 如果已经是数字，保持不变
        }
    }
    
    /**
     * 将用户答案字符串中的字母转换为索引
     * 支持单选（"A"）和多选（"A,B,C"）
     * @param answer 答案字符串
     * @return 转换后的索引字符串
     */
    fun convertToIndexAnswer(answer: String): String {
        // Unrecognized multi-choice items are dropped, so "A,X,C" becomes "0,2". An unrecognized
        // single answer is returned unchanged.
        return if (answer.contains(",")) {
            // 多选
            answer.split(",")
                .mapNotNull { letterToIndex(it) }
                .joinToString(",")
        } else {
            // 单选
            letterToIndex(answer)?.toString() ?: answer
        }
    }
    
    /**
     * 解析用户答案字符串并转换为索引列表
     * 支持字母("A")和数字("0")格式
     * @param answer 答案字符串
     * @return 索引列表
     */
    fun parseAnswerToIndices(answer: String): List<Int> {
        val trimmed = answer.trim()
        // Empty or blank input gives an empty list rather than null.
        if (trimmed.isEmpty()) return emptyList()
        
        return if (trimmed.contains(",")) {
            // 多选: "A,B,C" -> [0,1,2] 或 "0,1,2" -> [0,1,2]
            trimmed.split(",")
                .map { it.trim() }
                .mapNotNull { item ->
                    if (item.length == 1) letterToIndex(item) 
                    else item.toIntOrNull()
                }
        } else if (trimmed.length == 1) {
            // 单选: "A" -> [0] 或 "0" -> [0]
            listOfNotNull(letterToIndex(trimmed) ?: trimmed.toIntOrNull())
        } else {
            // 无分隔符: "ABC" -> [0,1,2] 或 "012" -> [0,1,2]
            trimmed.mapNotNull { letterToIndex(it.toString()) }
        }
    }
}
