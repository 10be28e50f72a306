package app.repository

import app.feedback.repository.FeedbackRepository as Callback

/**
 * Takes a Callback but neither stores it nor declares any members.
 */
class SplashDataSource(splashDataSource: Callback)
