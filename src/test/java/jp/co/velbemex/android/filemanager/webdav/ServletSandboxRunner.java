/*
 * Takes the class-loader configuration that RobolectricTestRunner builds for each test method,
 * reads its private fields by reflection and rebuilds it as an anonymous subclass whose
 * shouldAcquire also claims every javax.servlet. class, leaving all other settings as they were.
 */
package jp.co.velbemex.android.filemanager.webdav;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves every javax.* class to the JVM, where the project's javax.servlet.ServletConfig
 * would see another android.content.Context than the sandbox's. This runner loads javax.servlet in
 * the sandbox too; test classes name it with @Config(instrumentedPackages = "javax.servlet.").
 */
public class ServletSandboxRunner extends RobolectricTestRunner {
    public ServletSandboxRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration c = super.createClassLoaderConfig(method);
        // The copied values are passed in the order of this constructor's parameters; a field name
        // that InstrumentationConfiguration does not declare makes get throw
        // IllegalStateException, so the test method fails before it runs.
        return new InstrumentationConfiguration(get(c, "classNameTranslations", Map.class),
                get(c, "interceptedMethods", Collection.class), get(c, "instrumentedPackages", Collection.class),
                get(c, "instrumentedClasses", Collection.class), get(c, "classesToNotAcquire", Collection.class),
                get(c, "packagesToNotAcquire", Collection.class), get(c, "classesToNotInstrument", Collection.class),
                get(c, "packagesToNotInstrument", Collection.class), get(c, "classesToNotInstrumentRegex", String.class)) {
            @Override
            public boolean shouldAcquire(String name) {
                // The prefix check comes first, so javax.servlet. classes are acquired even where
                // the copied rules alone would not acquire them.
                return name.startsWith("javax.servlet.") || super.shouldAcquire(name);
            }
        };
    }

    private static <T> T get(InstrumentationConfiguration c, String name, Class<T> type) {
        try {
            Field f = InstrumentationConfiguration.class.getDeclaredField(name);
            f.setAccessible(true);
            // type.cast throws ClassCastException when the field holds a value of another type.
            return type.cast(f.get(c));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
