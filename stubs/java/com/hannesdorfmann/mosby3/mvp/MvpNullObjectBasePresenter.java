// Stand-in for mosby3's MvpNullObjectBasePresenter (mvp-nullobject-presenter): getView() is never null; while no view
// is attached it returns a proxy of the view interface whose methods do nothing.
package com.hannesdorfmann.mosby3.mvp;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

public class MvpNullObjectBasePresenter<V extends MvpView> implements MvpPresenter<V> {
    private WeakReference<V> view;
    private V nullView;

    @Override
    public void attachView(V view) {
        this.view = new WeakReference<>(view);
    }

    public V getView() {
        V v = view == null ? null : view.get();
        if (v != null) return v;
        // Made on the first call that finds no view attached, whereas mosby3 makes it once, in the
        // presenter's constructor.
        if (nullView == null) nullView = createNullView();
        return nullView;
    }

    @Override
    public void detachView() {
        if (view != null) {
            view.clear();
            view = null;
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        detachView();
        if (!retainInstance) destroy();
    }

    @Override
    public void destroy() {
    }

    @SuppressWarnings("unchecked")
    private V createNullView() {
        Class<?> viewClass = findViewInterface();
        InvocationHandler noOp = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return viewClass.getName() + "(no view)";
                }
            }
            return defaultValue(method.getReturnType());
        };
        return (V) Proxy.newProxyInstance(viewClass.getClassLoader(), new Class<?>[]{viewClass}, noOp);
    }

    /** V of the nearest generic superclass, with type variables resolved down the class chain. */
    private Class<?> findViewInterface() {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (!(sup instanceof ParameterizedType)) continue;
            ParameterizedType p = (ParameterizedType) sup;
            TypeVariable<?>[] vars = ((Class<?>) p.getRawType()).getTypeParameters();
            Type[] args = p.getActualTypeArguments();
            for (int i = 0; i < args.length; i++) {
                Type t = args[i];
                while (t instanceof TypeVariable && bindings.containsKey(t)) t = bindings.get(t);
                bindings.put(vars[i], t);
            }
            if (p.getRawType() == MvpNullObjectBasePresenter.class) {
                Type v = bindings.get(vars[0]);
                if (v instanceof ParameterizedType) v = ((ParameterizedType) v).getRawType();
                if (v instanceof Class && ((Class<?>) v).isInterface()) return (Class<?>) v;
            }
        }
        // When no view interface is found, the proxy implements only MvpView, whereas mosby3's
        // constructor throws IllegalArgumentException.
        return MvpView.class;
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == char.class) return '\0';
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == int.class) return 0;
        if (type == short.class) return (short) 0;
        return (byte) 0;
    }
}
