package com.zalvono.dscam.databinding;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dscam.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every screen binds its views through these classes: each layout must hold every view its binding looks up. */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {

    @Test
    public void everyBuiltBindingInflatesItsLayout() throws Exception {
        // An activity's inflater, as the screens have: it inflates <fragment> tags too.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(activity, R.style.AppTheme));
        File dir = new File("src/main/java/com/zalvono/dscam/databinding");
        List<String> failures = new ArrayList<>();
        int bound = 0;
        for (String name : dir.list()) {
            Class<?> cls = Class.forName("com.zalvono.dscam.databinding." + name.replace(".java", ""));
            try {
                ViewBinding binding;
                // Inflated into a parent, as screens and <include> do, so each root has its layout params.
                FrameLayout parent = new FrameLayout(inflater.getContext());
                try {
                    Method inflate = cls.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class, boolean.class);
                    binding = (ViewBinding) inflate.invoke(null, inflater, parent, false);
                } catch (NoSuchMethodException mergeLayout) {
                    Method inflate = cls.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class);
                    binding = (ViewBinding) inflate.invoke(null, inflater, parent);
                }
                View root = binding.getRoot();
                if (root == null) failures.add(name + ": no root");
                bound++;
            } catch (InvocationTargetException e) {
                Throwable root = e.getCause();
                while (root.getCause() != null) root = root.getCause();
                failures.add(name + ": " + e.getCause() + " <- " + root + " at " + root.getStackTrace()[0]);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
        assertTrue(bound > 0);
    }

    @After
    public void stopKoin() {
        // App.onCreate starts Koin for each test; the next test starts it again.
        DefaultContextExtKt.stopKoin();
    }
}
