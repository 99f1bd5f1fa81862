/*
 * Finds the app's mapper by reflection and caches the list once per process, throwing
 * IllegalStateException if it is absent; binds only the last added child and always passes a null
 * component.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the data-binding runtime, which no registry serves: inflates a layout and asks the
 * app's mapper (its package's DataBinderMapperImpl) and every mapper it depends on for the binding.
 */
public class DataBindingUtil {
    private static List<DataBinderMapper> sMappers;

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent && parent != null) {
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        for (DataBinderMapper mapper : mappers(inflater.getContext().getPackageName())) {
            ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    private static synchronized List<DataBinderMapper> mappers(String packageName) {
        if (sMappers == null) {
            sMappers = new ArrayList<>();
            try {
                collect((DataBinderMapper) Class.forName(packageName + ".DataBinderMapperImpl").getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no DataBinderMapperImpl in " + packageName, e);
            }
        }
        return sMappers;
    }

    private static void collect(DataBinderMapper mapper) {
        for (DataBinderMapper added : sMappers) {
            if (added.getClass() == mapper.getClass()) {
                return;
            }
        }
        sMappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            collect(dependency);
        }
    }
}
