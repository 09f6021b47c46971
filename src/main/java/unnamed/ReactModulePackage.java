package unnamed;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * A package of native modules and view managers that the React host loads.
 */
public interface ReactModulePackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);

    default List<AppLifecycleListener> createApplicationLifecycleListeners(Context context) {
        return Collections.emptyList();
    }
}
