package app.repository

import app.repository.datasource.Callback

/**
 * The Callback argument is not kept, and the class has no members.
 */
class HsAiRepository(hsAiRepository: Callback)
