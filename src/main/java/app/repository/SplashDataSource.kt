package app.repository

import app.repository.datasource.Callback

/**
 * Takes a Callback but neither stores it nor declares any members.
 */
class SplashDataSource(splashDataSource: Callback)
