/*
 * Builds a CallIdHolder around the CallIdRepository taken from the given Koin scope, and ignores
 * any definition parameters passed in.
 */
package app.di.modules.core

import app.data.callid.core.service.CallIdHolder
import app.data.callid.core.service.repository.CallIdRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CallIdStep : (Scope, DefinitionParameters) -> CallIdHolder {
    override fun invoke(scope: Scope, it: DefinitionParameters): CallIdHolder {
        return CallIdHolder(scope.get<CallIdRepository>())
    }
}
