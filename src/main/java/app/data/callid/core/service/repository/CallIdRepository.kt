package app.data.callid.core.service.repository

/**
 * The call-id source CallIdStep resolves from Koin; it has no members.
 */
class CallIdRepository
