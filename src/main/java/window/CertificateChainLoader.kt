package window

import app.categories.search.NavSection
import app.categories.search.SidebarController
import android.content.Intent
import java.security.cert.Certificate
import java.security.cert.X509Certificate

class CertificateChainLoader(
    val owner: Any,
    val expected: Any?,
    val target: Any?,
    val kind: Int
) : () -> Any? {
    /**
     * Kind 0 casts every certificate to X509Certificate, so one of any other type throws
     * ClassCastException. Kind 1 throws if cleaner is null.
     */
    fun loadCertificates(): List<Certificate> {
        val cleaner = (owner as ChainHolder).cleaner
        return if (kind == 0) {
            // Without a cleaner the expected list is used uncleaned; with one, target must be the
            // host String.
            val certificates = if (cleaner == null) {
                expected as List<Certificate>
            } else {
                cleaner.clean(expected as List<Certificate>, target as String)
            }
            certificates.map { it as X509Certificate }
        } else {
            val source = expected as ChainSource
            val source1 = target as HostSource
            cleaner!!.clean(source.chain(), source1.endpoint.host)
        }
    }

    override fun invoke(): Any? {
        // Kinds 0 and 1 load certificates; any other kind runs the sidebar navigation below.
        if (kind == 0 || kind == 1) {
            return loadCertificates()
        }
        val owner = owner as SidebarController
        // Launch only while the window is focused and the activity alive, and only if the focused
        // destination is still the expected one. Otherwise navigation is cancelled and the sidebar
        // re-expanded.
        if (owner.activity.hasWindowFocus() && !owner.activity.isFinishing && !owner.activity.isDestroyed) {
            val section = owner.focusedDestination
            val expected = expected as NavSection
            if (section == expected) {
                owner.activity.startActivity(
                    Intent(owner.activity, target as Class<*>)
                        // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_REORDER_TO_FRONT
                        .addFlags(537001984)
                        .putExtra("focus_rail", true)
                        .putExtra("open_keyboard", expected == NavSection.SEARCH)
                )
                // Zero animations make the switch instant.
                owner.activity.overridePendingTransition(0, 0)
                return Unit
            }
        }
        owner.navigating = false
        owner.expand()
        owner.focusedDestination?.let(owner::scheduleSelect)
        return Unit
    }
}
