package app.repository

import app.feedback.repository.FeedbackRepository as RemoteDataSource

/**
 * The RemoteDataSource argument is not kept, and the class has no members.
 */
class HsAiRepository(hsAiRepository: RemoteDataSource)
