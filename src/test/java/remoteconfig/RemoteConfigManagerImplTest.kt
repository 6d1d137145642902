/*
 * Checks that getCachedString answers from remote config overrides in the debug store. It opens an
 * app activity to reach the app graph and that activity's remoteConfigManager, dispatches
 * overrides, then reads them back.
 */
package remoteconfig

import app.StartApp

import com.priravik.feature.debugmanager.api.DebugField
import com.priravik.priravik.PriravikApp
import com.priravik.priravik.feature.permission.PermissionsWizardActivity

import debugmanager.DebugChange

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigManagerImplTest {

    @Test
    fun getCachedStringGivesTheLastOverrideSetInTheDebugStore() {
        val wizard = StartApp.open(PermissionsWizardActivity::class.java.name) as PermissionsWizardActivity
        (wizard.application as PriravikApp).graph.debugManager.dispatch(DebugChange.RemoteConfigChanged(
            listOf(DebugField("promo", "old"), DebugField("city", "Kazan"), DebugField("promo", "new"))))
        // promo appears twice in one change, and the later entry wins.
        assertEquals("new", wizard.remoteConfigManager.getCachedString("promo"))
        // A key that was never dispatched gives null.
        assertNull(wizard.remoteConfigManager.getCachedString("missing"))
    }
}
