// Stands in for xUtils 2's ViewUtils (written from the app's calls).
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds @ViewInject fields and @OnClick / @OnItemClick methods of a handler to the views under a
 * root. Members of the handler's own classes are bound, superclasses first, up to the first
 * android / java class; ids not in the tree are skipped.
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View root) {
        inject(handler, handler.getClass(), root);
    }

    private static void inject(Object handler, Class<?> type, View root) {
        String name = type.getName();
        if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) {
            return;
        }
        inject(handler, type.getSuperclass(), root);
        try {
            for (Field field : type.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                View view = viewInject == null ? null : root.findViewById(viewInject.value());
                if (view != null) {
                    field.setAccessible(true);
                    field.set(handler, view);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (Method method : type.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
            if (onClick == null && onItemClick == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick != null ? onClick.value() : onItemClick.value()) {
                View view = root.findViewById(id);
                if (view != null && onClick != null) {
                    view.setOnClickListener(v -> call(method, handler, v));
                } else if (view != null) {
                    ((AdapterView<?>) view).setOnItemClickListener((parent, v, position, rowId) -> call(method, handler, parent, v, position, rowId));
                }
            }
        }
    }

    private static void call(Method method, Object handler, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
