package app.data.callid.core.service

import app.data.callid.core.service.repository.CallIdRepository

/**
 * Keeps the call-id repository that CallIdStep hands it.
 */
class CallIdHolder(val repository: CallIdRepository)
