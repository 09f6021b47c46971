// Stand-in for React Native's feature-flag interop: keeps the provider in force.
package com.facebook.react.internal.featureflags

object ReactNativeFeatureFlagsCxxInterop {
    var provider: Any? = null
        private set

    fun override(provider: Any) {
        this.provider = provider
    }
}
