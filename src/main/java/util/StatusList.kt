package util

import com.priravik.priravik.struct.status.Status

/** The trip statuses in list, null for no list. */
fun asStatusList(list: List<*>?): List<Status>? = list?.filterIsInstance<Status>()
