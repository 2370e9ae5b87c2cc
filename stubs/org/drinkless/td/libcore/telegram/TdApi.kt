// Stand-in for TDLib's TdApi (not served here): only the two states that the code names.
package org.drinkless.td.libcore.telegram

class TdApi {
    /**
     * Bare classes, whereas TDLib's extend AuthorizationState.
     */
    class AuthorizationStateWaitCode
    class AuthorizationStateReady
}
