package app.repository

import app.feedback.repository.FeedbackRepository as Callback

/**
 * The Callback argument is not kept, and the class has no members.
 */
class HsAiRepository(hsAiRepository: Callback)
