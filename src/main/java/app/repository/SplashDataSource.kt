package app.repository

import app.feedback.repository.FeedbackRepository as RemoteDataSource

/**
 * Takes a RemoteDataSource but neither stores it nor declares any members.
 */
class SplashDataSource(splashDataSource: RemoteDataSource)
