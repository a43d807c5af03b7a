package com.torritec.assistant.feature.mistakebook.domain.model

// PaperEdition — which edition of a paper: the student's or the parent's.
enum class PaperEdition { STUDENT, PARENT }
