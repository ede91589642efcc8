package de.dorrivel.rubikscube3x3x3ollplltrainer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingStoreStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the host's part, i.e. the store's billing service bound for the app's
 * billing intent, as the start does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected BillingStoreStandIn store;

    @Before
    public void registerStore() {
        app = RuntimeEnvironment.getApplication();
        store = registerStore(app);
    }

    public static BillingStoreStandIn registerStore(Application app) {
        BillingStoreStandIn store = new BillingStoreStandIn();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return store;
    }
}
