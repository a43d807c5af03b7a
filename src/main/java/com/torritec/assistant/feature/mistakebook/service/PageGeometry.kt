package com.torritec.assistant.feature.mistakebook.service
