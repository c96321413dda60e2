/*
 * Robolectric binds each TabActivity to this shadow, and the two tab lookups go through a
 * reflector to the activity's own framework code. Host and Spec replace the built-in TabHost and
 * TabSpec shadows; they have no @Implementation methods, so every TabHost and TabSpec call runs
 * framework code.
 */
package bpower.test;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test shadows: the host's own TabActivity shadow hands back a new, detached TabHost, and its
 * TabHost and TabSpec shadows keep only the specs (no indicator, no current tab). These replace
 * them and defer to the real TabActivity, TabHost and TabSpec code, so a TabActivity uses its
 * layout's TabHost as on a phone. Registered in robolectric.properties.
 */
@Implements(TabActivity.class)
public class ShadowTabActivity extends org.robolectric.shadows.ShadowTabActivity {

	/**
	 * The activity this shadow is bound to. Robolectric injects it, and the reflector calls below
	 * run against it.
	 */
	@RealObject
	private TabActivity m_cReal;

	@Implementation
	protected TabHost getTabHost() {
		// @Direct runs TabActivity's own getTabHost and skips this shadow. A plain
		// m_cReal.getTabHost() call would land back here and recurse without end.
		return reflector(Real.class, m_cReal).getTabHost();
	}

	@Implementation
	protected TabWidget getTabWidget() {
		return reflector(Real.class, m_cReal).getTabWidget();
	}

	@ForType(TabActivity.class)
	interface Real {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}

	/**
	 * TabHost's own methods run, and ViewGroup calls keep ShadowViewGroup's implementations
	 * through the superclass.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/**
	 * Empty, so TabSpec's setIndicator and setContent keep their real effect on the host.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
