/*
 * Checks under Robolectric that the app graph builds the main and order address presenters as
 * their Impl classes; the instances are only type-checked.
 */
package app.di

import com.priravik.priravik.PriravikApp
import com.priravik.priravik.feature.main.MainPresenterImpl

import orderaddress.OrderAddressPresenterImpl

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PresentersTest {

    @Test
    fun graphGivesBothPresentersFromTheFactories() {
        val graph = (RuntimeEnvironment.getApplication() as PriravikApp).graph
        assertTrue(graph.mainPresenter is MainPresenterImpl)
        assertTrue(graph.orderAddressPresenter is OrderAddressPresenterImpl)
    }
}
