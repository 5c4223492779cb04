/*
 * Brings a media handler's node into view through a located command generator, but only when the
 * node is attached and a generator is found. A passed sessionToken takes precedence over one built
 * from the coordinates' size.
 */
package app.session

import geometry.SessionToken
import geometry.tokenFromSize
import node.MediaActionHandler
import node.requireCoordinates
import units.toSize

suspend fun refreshSession(
    mediaHandler: MediaActionHandler,
    sessionToken: SessionToken? = null
) {
    if (mediaHandler.node().isAttached()) {
        val billingManager = requireCoordinates(mediaHandler)
        val commandGen = PhotoFragmentLocator.locate(mediaHandler) ?: return
        // Without a given token, the whole size of the attached coordinates is used
        commandGen.bringIntoView(billingManager) {
            // When no token is passed and the coordinates are detached, the lambda gives null.
            sessionToken ?: when (billingManager.isAttached()) {
                true -> tokenFromSize(toSize(billingManager.size()))
                else -> null
            }
        }
    }
}
